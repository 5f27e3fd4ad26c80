/*
 * A pooled worker that serves one datagram per activation and gives handleRequest a 512-byte reply
 * buffer with a write cursor c. performTask rewinds c to zero, then handleRequest fills the buffer
 * through the big-endian write helpers. The read helpers always throw.
 */
package cota.networking;

import cota.threads.ReusableThread;
import cota.util.Hashtable_so;
import cota.util.Util;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Vector;

public abstract class UDPServerThread extends ReusableThread
{
	public byte[] buffer = new byte[ 512 ];
	public int c = 0;
	public Vector v = null;

	/**
	 * UDPServerLoop receives each datagram straight into dp, so it must hold a packet before this
	 * thread is handed out.
	 */
	public DatagramPacket dp = null;


	/* Byte Extraction Methods
	** ==============================================*/
	public void skip( int length )
	{
		c += length;
	}



	/* BYTE READING METHODS - Never handled correctly */
	public int read8Bits() throws Throwable
	{
		throw( new Throwable( "BROKEN BYTE HANDLING!!!" ));
	}

	public int read16Bits() throws Throwable
	{
		throw( new Throwable( "BROKEN BYTE HANDLING!!!" ));
	}


	public int read32Bits() throws Throwable
	{
        throw( new Throwable( "BROKEN BYTE HANDLING!!!" ));
	}




	/* BYTE WRITING */
	public void write16Bits( int n )
	{
		// Most significant byte first: 0x1234 writes 0x12 then 0x34 and advances c by 2; writing
		// past the 512 bytes throws ArrayIndexOutOfBoundsException.
		buffer[ c++ ] = (byte)(( n >> 8 ) & 0x000000ff);
		buffer[ c++ ] = (byte)(n & 0x000000ff);
	}

	public void write32Bits( int n )
	{
		buffer[ c++ ] = (byte)(( n >> 24 ) & 0x000000ff);
		buffer[ c++ ] = (byte)(( n >> 16 ) & 0x000000ff);
		buffer[ c++ ] = (byte)(( n >> 8 ) & 0x000000ff);
		buffer[ c++ ] = (byte)( n & 0x000000ff);
	}


	/* Blind byte array dump at current offset.
	** note- Dont forget to write the array size if its variable!
	*/
	public void writeBytes( byte[] bytes )
	{
		for( int i = 0; i < bytes.length; ++i )
		{
			buffer[ c++ ] = bytes[i];
		}
	}


	/* Main Thread Calls this */
	public void performTask( Hashtable_so threadArgs )
		throws Throwable
    {
		DatagramSocket serverSocket = (DatagramSocket)threadArgs.get( "ServerSocket" );
		UDPServer server = (UDPServer)threadArgs.get( "Server" );

		try
		{
		    c = 0;
			server.handleRequest( serverSocket, buffer, this );
		}
		catch( Throwable theX )
		{
			// Failures are logged here and do not propagate out of performTask.
			Util.printX( "ReusableUDPThread.performTask", theX );
		}
	}
}
