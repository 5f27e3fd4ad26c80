/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding. encrypt's output is
 * the IV followed by the ciphertext, and decrypt expects exactly that layout.
 */
package cota.crypto;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES keyed by a Key's bytes, through javax.crypto. Each encryption starts with its own random
 * 16-byte IV, which decrypt reads back.
 */
public class Rijndael {
	static final SecureRandom random = new SecureRandom();
	SecretKeySpec key = null;

	public Rijndael(Key key) {
		this.key = new SecretKeySpec(key.keyBytes, "AES");
	}

	public byte[] encrypt(byte[] bytes) throws Throwable {
		byte[] iv = new byte[16];
		random.nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(bytes);
		// Example: 20 input bytes pad to 32 ciphertext bytes, which gives a 48-byte result.
		byte[] result = new byte[16 + encrypted.length];
		System.arraycopy(iv, 0, result, 0, 16);
		System.arraycopy(encrypted, 0, result, 16, encrypted.length);
		return result;
	}

	public byte[] decrypt(byte[] bytes) throws Throwable {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The first 16 bytes are the IV and the ciphertext starts at offset 16. Input shorter than
		// 16 bytes makes IvParameterSpec throw.
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(bytes, 0, 16));
		return cipher.doFinal(bytes, 16, bytes.length - 16);
	}
}
