/*
 * Runs a UDP service whose datagrams are handled on pooled worker threads. start() builds the
 * ThreadPool from the configured thread class and then a UDPServerLoop, which opens the socket
 * through createSocket and hands each datagram to a worker that calls back into handleRequest.
 */
package cota.networking;

import cota.threads.ThreadPool;
import cota.util.Util;

import java.net.DatagramSocket;

public class UDPServer
{
	public String serverName = null;
	int port = 0;
	String threadClass = "cota.networking.UDPServerThread";
	ThreadPool pool = null;
	boolean debug = false;
	UDPServerLoop serverLoop = null;
	public int socketTimeout = 60000;

	/* Public Access Methods
	** ========================================*/
	public UDPServer( String serverName, int port ) throws Throwable
	{
		this.serverName = serverName;
		this.port = port;
	}

	@Override
	protected void finalize() throws Throwable 
	{
		if( pool == null )
			System.out.println( "UDP Server '" + serverName + "' exiting without ever being started.  Remember to call start()" );
		super.finalize();
	}

	public void setThreadClass( String threadClass )
	{
		this.threadClass = threadClass;
	}

	/**
	 * The pool is created before the loop because the loop's thread reads pool as soon as it
	 * starts; setThreadClass only takes effect if it is called before this.
	 */
	public void start() throws Throwable
	{
		Util.print( "Starting " + serverName + " on port " + port );
		pool  = new ThreadPool( threadClass );
		serverLoop = new UDPServerLoop( this );
	}



	public DatagramSocket createSocket( int port ) throws Throwable
	{
		return( new DatagramSocket( port ) );
	}

	/* Derived Classes should override this method */
	public void handleRequest( DatagramSocket serverSocket, byte[] buffer, UDPServerThread t ) throws Throwable
	{
		throw new Throwable( "handleRequest( serverSocket, buffer, t ) NOT IMPLEMENTED" );
	}
}
