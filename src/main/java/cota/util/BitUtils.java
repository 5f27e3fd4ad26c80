package cota.util;

import java.io.IOException;
import java.io.OutputStream;

class BitUtils 
{
	 
	/**
	 * Returns the number of bits required to represent n different items. 
	 * That is, this returns ( log( x, 2 ) + 1 ) if x is not a power of two, 
	 * and log( x, 2 ) if x is a power of two.
	*/
	public static byte BitsNeeded( int n ) 
	{ 
	 	byte ret = 1; 
	 	int n1 = n - 1; 
	 	if( n != 0 ) 
	    {
	 	    while( (n1 >>= 1) != 0 ) 
	    	  ++ret;
	     }
	    else 
	      ret = 0; 
	    	return ret; 
	} 
	 
	/**
	 * Little-endian: 0x1234 writes 0x34 then 0x12.
	 */
	public static void WriteWord( OutputStream output, short w ) throws IOException
	{
		output.write( w & 0xff ); 
		output.write( (w>>8) & 0xff ); 
	} 
 
	static void WriteString( OutputStream output, String string ) throws IOException 
	{
		// Keeps only the low 8 bits of each char.
		for( int loop = 0; loop < string.length(); loop++ ) 
		     output.write( (byte)string.charAt( loop ) ); 
	} 
}
