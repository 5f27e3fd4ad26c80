/*
 * Holds raw key bytes, built from a hex string or from SecureRandom, and prints them back as
 * lowercase hex, two digits per byte.
 */
package cota.crypto;

import cota.util.Util;

import java.security.SecureRandom;

public class Key {
	public byte[] keyBytes = null;

	private static final SecureRandom random = new SecureRandom();
	
	
	public Key(byte[] bytes) {
		keyBytes = bytes;
	}
	
	// constructor from a hex string
	public Key(String phrase) {
		// Pairs of hex digits become bytes after an optional 0x prefix; an odd trailing digit is
		// dropped, e.g. "0x0aff" gives 0x0a and 0xff.
		if (phrase.startsWith("0x")) phrase = phrase.substring(2,phrase.length());
		int n = phrase.length();
		keyBytes = new byte[n/2];
		for (int i=0;i<keyBytes.length;i++) {
			String block = phrase.substring(i*2,i*2+2);
			keyBytes[i] = (byte)Integer.parseInt(block,16);
		}
	}
	
	public Key(int numBytes) {
		keyBytes = new byte[numBytes];
		for (int i=0;i<numBytes;i++) {
			keyBytes[i] = (byte)random.nextInt(0x100);
		}
		// Bytes are signed, so this repeats until the first byte is between 0x10 and 0x7f, giving
		// a nonzero leading hex digit.
		while (keyBytes[0]<0x10) {
			keyBytes[0] = (byte)random.nextInt(0x100);  // just make sure the MSB is at least 10 (16+) hex
		}
	}
	
	@Override
	public String toString() {
		String ret = null;
		byte[] bytes = new byte[keyBytes.length*2];
		int index = 0;
		for (int i=0;i<keyBytes.length;i++) {
			int b = keyBytes[i];
			// Maps signed bytes to 0..255, e.g. -1 becomes 255 and prints as ff.
			if (b<0) b = b+256;
			int c = b>>4;  
			if (c>9) bytes[index++] = (byte)(c-10+'a');
			else bytes[index++] = (byte)(c+'0');
			c = b&0x0f;
			if (c>9) bytes[index++] = (byte)(c-10+'a');
			else bytes[index++] = (byte)(c+'0');
		}
		try {ret=new String(bytes,0,index,"US-ASCII");} catch (Throwable t) {Util.printX(t);}
		return ret;
	}
	
	public static void main(String[] args) {
		try {
			// args[0] is the number of bytes to generate.
			Key k = new Key(Integer.parseInt(args[0]));
			System.out.println(k.toString());
		}
		catch (Throwable t) {Util.printX(t);}
	}
}
