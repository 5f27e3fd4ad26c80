package cota.crypto;

import cota.util.StringUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * SHA-1 digests through java.security.MessageDigest.
 */
public class SHA {
	/**
	 * Shared between calls, so one instance should not hash on two threads at once.
	 */
	byte[] digest = null;

	public void encodeString(String s) {
		try {
			digest = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
		}
		catch (Throwable t) {
			// Every Java platform provides SHA-1, so this is not expected to happen.
			throw new RuntimeException(t);
		}
	}

	// the 20 digest bytes of the last string encoded
	public byte[] returnDigest() {
		return digest;
	}

	public String returnHexDigest(String s) {
		encodeString(s);
		return StringUtils.bytesToHexString(digest);
	}
}
