/*
 * Generates RSA key pairs from two random primes with public exponent 65537 and applies raw
 * modular exponentiation for the public and private operations. Encryption puts "88" plus 14
 * random hex digits in front of the hex payload, and decryption checks for 88 and strips those 16
 * digits. encryptStringPrivate pairs with decryptHexString, and encryptHexStringPublic pairs with
 * decryptToHexStringWithLocalPrivateKey.
 */
package cota.crypto;

import cota.util.StringUtils;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

public class RSA {

	static Random r = new SecureRandom();
	static final BigInteger e = new BigInteger("65537");
	static final BigInteger ZERO = new BigInteger("0");
	static final BigInteger ONE = new BigInteger("1");
	static final BigInteger TWO = new BigInteger("2");
	static final BigInteger THREE = new BigInteger("3");
	static final BigInteger FOUR = new BigInteger("4");

	BigInteger n = null;
	BigInteger d = null;

	// creating new key
	public RSA(int numBits) {
		// get p
		int size1 = numBits / 2;
		int size2 = size1;
		// The two prime sizes differ by 2*delta bits with delta in 5..9, e.g. 2048 bits and delta
		// 7 gives 1031 and 1017.
		int delta = (int)(r.nextDouble()*5) + 5;
		if (r.nextDouble()>0.5) { 
			size1 += delta;
			size2 -= delta;		
		}
		else {
			size1 -= delta;
			size2 += delta;			
		}
		
		BigInteger p = new BigInteger(size1, r);
		BigInteger p1 = null;
		{
			boolean coprime = false;
			System.out.println("p created");
			// p-1 must share no factor with e, or e would have no inverse for d; otherwise the
			// search continues past p.
			while (!coprime) {
				p = nextPrime(p);
				System.out.println("p primed");
				p1 = p.subtract(ONE);
				if (p1.gcd(e).equals(ONE)) coprime = true;
			}
		}
        
		// get q
		BigInteger q = new BigInteger(size2, r);
		BigInteger q1 = null;
		{
			boolean coprime = false;
			System.out.println("q created");				
			while (!coprime) {
				q = nextPrime(q);
				System.out.println("q primed");
				q1 = q.subtract(ONE);
				if (q1.gcd(e).equals(ONE)) coprime = true;
			}
		}
		
		n = p.multiply(q);
		// d is the inverse of e modulo (p-1)(q-1).
		d = e.modInverse(q1.multiply(p1));
	}

	// public key only
	public RSA(String n) {
		if (n != null) this.n = new BigInteger(n, 16);
	}
	
	// public and private key
	public RSA(String n, String d) {
		if (n != null) this.n = new BigInteger(n, 16);
		if (d != null) this.d = new BigInteger(d, 16);
	}
	
	// private key decryption
	public String decryptToHexStringWithLocalPrivateKey(String S) {
		BigInteger bI = new BigInteger(S, 16);
		BigInteger result = cryptPrivate(bI);
		String resultS = result.toString(16);
		// Because the prefix starts with 8, toString(16) keeps all 16 prefix digits, so a fixed
		// offset removes them.
		if (!resultS.startsWith("88")) throw new IllegalArgumentException("NO RSA MARKER");
		resultS = resultS.substring(16, resultS.length());
		return resultS;
	}
	
	// public key decryption
	public String decryptHexString(String hString) {  
		// remove initial part of decrypted string
		BigInteger bI = new BigInteger(hString, 16);
		BigInteger result = cryptPublic(bI);
		String resultS = result.toString(16);
		if (!resultS.startsWith("88")) throw new IllegalArgumentException("NO RSA MARKER");
		byte[] rawBytes = StringUtils.hexStringToBytes(resultS.substring(16, resultS.length()));
		// Bytes are decoded with the platform default charset, matching getBytes in
		// encryptStringPrivate.
		String msg = new String(rawBytes, 0, rawBytes.length);
		return msg;
	}
	
	// private key encyption
	public String encryptStringPrivate(String S) {
		byte[] rawBytes = S.getBytes();
		String hexS = StringUtils.bytesToHexString(rawBytes);
		// prepend marker and random padding
		Key k = new Key(7);
		hexS = ("88"+k.toString()+hexS);

		// The padded value must stay below n, or the result will not decrypt back to it.
		BigInteger bI = new BigInteger(hexS, 16);
		BigInteger result = cryptPrivate(bI);
		return result.toString(16);
	}
	
	// public key encryption
	public String encryptHexStringPublic(String hexS) {
		// prepend marker and random padding
		Key k = new Key(7);
		hexS = ("88"+k.toString()+hexS);

		BigInteger bI = new BigInteger(hexS, 16);
		BigInteger result = cryptPublic(bI);
		return result.toString(16);
	}

	// next prime (fast)
	public static BigInteger nextPrime(BigInteger bI) {
		// The search always moves forward at least one step, so a prime input is not returned. It
		// walks odd candidates by their last decimal digit and skips those ending in 5; e.g. 20
		// becomes 21, then 23 is tested.
		if (bI.remainder(TWO).equals(ZERO)) bI = bI.add(ONE); // must be odd
		
		// for odd numbers, must end in 1,3,7, or 9
		String s = bI.toString();
		char lastChar = s.charAt(s.length()-1);
		do {
			switch (lastChar) {
				case '1':
					bI = bI.add(TWO);
					lastChar = '3';
					break;
				case '3':
					bI = bI.add(FOUR);
					lastChar = '7';					
					break;
				case '5':
					bI = bI.add(TWO);
					lastChar = '7';					
					break;
				case '7':
					bI = bI.add(TWO);
					lastChar = '9';					
					break;
				case '9':
					bI = bI.add(TWO);
					lastChar = '1';					
					break;
			}
		} while (!bI.isProbablePrime(64));
		return bI;
	}
	
	
	// public key cryptograph
	public BigInteger cryptPublic(BigInteger bI) {
		return bI.modPow(e, n);   
	}
	
	// private key cryptograph
	public BigInteger cryptPrivate(BigInteger bI) {
		return bI.modPow(d, n);
	}

	/**
	 * Prints a new 2048-bit modulus and private exponent in hex.
	 */
	public static void main(String[] args) {
		System.out.println("Creating keys");
		RSA rsa = new RSA(2048);
		System.out.println("public: " + rsa.n.toString(16) + '\n');
		System.out.println("private: " + rsa.d.toString(16) + '\n');
	}
}
