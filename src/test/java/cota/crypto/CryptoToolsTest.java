package cota.crypto;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;

public class CryptoToolsTest
{
	@Test
	public void keyHexReadsBack()
	{
		Key k = new Key( 16 );
		String hex = k.toString();
		// 16 bytes give 32 hex characters.
		assertEquals( 32, hex.length() );
		assertArrayEquals( k.keyBytes, new Key( hex ).keyBytes );
		// A leading "0x" is accepted.
		assertArrayEquals( k.keyBytes, new Key( "0x" + hex ).keyBytes );
	}

	/* The key goes round as main prints it: n and d in hex. */
	@Test
	public void rsaRoundTripsBothWays()
	{
		RSA made = new RSA( 512 );
		// local holds n and d; remote holds only n, as a peer with the public key would.
		RSA local = new RSA( made.n.toString( 16 ), made.d.toString( 16 ));
		RSA remote = new RSA( made.n.toString( 16 ));
		assertEquals( "hello, rsa", remote.decryptHexString( local.encryptStringPrivate( "hello, rsa" )));
		assertEquals( "0a1b2c3d", local.decryptToHexStringWithLocalPrivateKey( remote.encryptHexStringPublic( "0a1b2c3d" )));
		// A block without the "88" marker is refused both ways.
		BigInteger unmarked = new BigInteger( "77" + new Key( 7 ) + "0a1b2c3d", 16 );
		assertThrows( IllegalArgumentException.class, () -> local.decryptToHexStringWithLocalPrivateKey( remote.cryptPublic( unmarked ).toString( 16 )));
		assertThrows( IllegalArgumentException.class, () -> remote.decryptHexString( local.cryptPrivate( unmarked ).toString( 16 )));
	}

	/* 55 bytes pad into one block, 56 need two; 200 take four. */
	@Test
	public void sha2AndSha2bMatchMessageDigest() throws Throwable
	{
		// 55 + 1 marker byte + 8 length bytes = 64 fits one block. 200 + 9 = 209 rounds up to 256,
		// which is four blocks.
		for( int n : new int[]{ 0, 3, 55, 56, 64, 200 } )
		{
			StringBuilder s = new StringBuilder();
			for( int i = 0; i < n; ++i )
				s.append( (char)( i * 37 % 256 ));
			byte[] digest = MessageDigest.getInstance( "SHA-256" ).digest( s.toString().getBytes( "ISO-8859-1" ));
			// %064x keeps leading zeros.
			String want = String.format( "%064x", new BigInteger( 1, digest ));
			assertEquals( want, new SHA2().returnHexDigest( s.toString() ));
			assertEquals( want, new SHA2B().returnHexDigest( s.toString() ));
		}
	}

	/* "abcd" folds little-endian to 0x64636261, the tail "e" adds 101. */
	@Test
	public void foldHashSumsFourCharWordsModuloMax()
	{
		assertEquals( ( 0x64636261L + 101 ) % 1000, CryptoUtil.foldHash( "abcde", 1000 ));
	}
}
