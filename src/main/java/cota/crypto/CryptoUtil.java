package cota.crypto;

public class CryptoUtil {
	// convert string to long using fold-hash
	static long foldHash(String s,int theMax) {
		int n = s.length()/4; // num whole ints
		long sum = 0;
		char[] c;
		
		// Within each group of four, each char is weighted by a further 256, e.g. "AB" folds to 65
		// + 66*256 = 16961.
		for (int i=0;i<n;i++) {
			c = s.substring(i*4,i*4+4).toCharArray();
			long mult = 1;
			for (int j=0;j<c.length;j++) {
				long term = c[j]*mult;
				sum+=term;
				mult = mult*256;
			}
		}
		c = s.substring(n*4).toCharArray();
		long mult = 1;
		for (int i=0;i<c.length;i++) {
			long term = c[i]*mult;
			sum+=term;
			mult = mult*256;
		}
		sum = Math.abs(sum);
		// theMax must be positive; zero throws ArithmeticException.
		sum = sum%theMax; // confine to 0...theMax-1
		return sum;
	}	
}
