package cota.crypto;

import java.nio.charset.Charset;

public class Murmur {
    /**
     * hash(String) appends this, so a string and its raw UTF-8 bytes hash differently.
     */
    public static final String salt = "%!%$";

	private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
	
	// this functions computes 32-bit murmur hash from given character data
	public static int hash(String ascii,int seed) {
		byte[] byteArray = (ascii+salt).getBytes(UTF8_CHARSET);
		return hash(byteArray,seed);
	}
	
	
	// this functions computes 32-bit murmur hash from given data
	public static int hash(byte[] data,int seed) {
		int m = 0x5bd1e995;
		int r = 24;
		int len = data.length; // fill the hash with seed and length of bytes
		int h = seed^len;
		int i=0;
		// Bytes are read little-endian, so {1,0,0,0} gives k = 1.
		for (;len>=4;i+=4,len-=4) { // mix by 4 bytes at a time
			int k = data[i+0]&0xff;
			k |= (data[i+1]&0xff) << 8;
			k |= (data[i+2]&0xff) << 16;
			k |= (data[i+3]&0xff) << 24;
			k *= m;
			k ^= k>>>r;
			k *= m;
			h *= m;
			h ^= k;
		}
		// mix remaining bytes
		switch (len) {
		// The fall-through is intended: three leftover bytes also run cases 2 and 1.
		case 3:
			h ^= (data[i+2]&0xff) << 16;
		case 2:
			h ^= (data[i+1]&0xff) << 8;
		case 1:
			h ^= data[i+0]&0xff;
			h *= m;
		}
		h ^= h>>>13;
		h *= m;
		h ^= h>>>15;
		// Negatives map to -1..MAX_VALUE-1. The result is therefore non-negative, except
		// Integer.MIN_VALUE, which becomes -1.
		if (h<0) {
			h = h+Integer.MAX_VALUE;
		}
		return h;
	}
	
	
	// this functions computes 32-bit murmur hash from given data
	public static int hash(long data64,int seed) {
		// This matches hash(byte[]) on the value's 8 big-endian bytes, as ByteBuffer.putLong
		// writes them. No salt is added.
		int m = 0x5bd1e995;
		int r = 24;
		int len = 8;
		int h = seed^len;
		int k = 0;
		
		// first do high 4 bytes
		int k3 = (int)((data64>>>56) & 0xff);
		int k2 = (int)((data64>>>48) & 0xff);
		int k1 = (int)((data64>>>40) & 0xff);
		int k0 = (int)((data64>>>32) & 0xff);
		k = k3;
		k |= k2<<8;
		k |= k1<<16;
		k |= k0<<24;
		k *= m;
		k ^= k>>>r;
		k *= m;
		h *= m;
		h ^= k;
		
		// then do low 4 bytes
		k3 = (int)((data64>>>24) & 0xff);
		k2 = (int)((data64>>>16) & 0xff);
		k1 = (int)((data64>>>8) & 0xff);
		k0 = (int)(data64 & 0xff);
		k = k3;
		k &= 0xff;
		k |= (k2<<8);
		k |= (k1<<16);
		k |= (k0<<24);
		k *= m;
		k ^= k>>>r;
		k *= m;
		h *= m;
		h ^= k;
		
		h ^= h>>>13;
		h *= m;
		h ^= h>>>15;
		if (h<0) {
			h = h+Integer.MAX_VALUE;
		}
		return h;
	}
	// hashes with seed 0
	public static int hash(long data64) {
		return hash(data64,0);
	}
}
