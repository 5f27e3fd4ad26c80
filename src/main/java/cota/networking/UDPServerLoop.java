package cota.networking;

import cota.util.Util;

import java.io.InterruptedIOException;
import java.net.DatagramSocket;

/* Thread to simply spawn the server thread */
public class UDPServerLoop implements Runnable 
{
	UDPServer server = null;

	public UDPServerLoop( UDPServer server )
	{
		this.server = server;
		// The constructor starts the receive thread itself; building one is enough to begin
		// serving.
		Thread t = new Thread( this );
		t.start();
	}

	@Override
	public void run()
	{
		DatagramSocket serverSocket;
		try 
		{
			// On failure to open or configure the socket the thread just returns and nothing is
			// served.
			serverSocket = server.createSocket( server.port );
			//receive() gives up after 30 seconds so the loop keeps turning
			serverSocket.setSoTimeout( 30000 );
        } 
		catch( Throwable theX	) 
        {
        	Util.printX( theX );
        	return;
        }

		while( true )
        {
			try
			{
				/* get a reusable connection handler */
				UDPServerThread t = (UDPServerThread)server.pool.getThread();
				// Receives straight into the pooled thread's packet, so dp must be set before the
				// thread is handed out.
				serverSocket.receive( t.dp );

				t.addArg( "ServerSocket", serverSocket );
				t.addArg( "Server", server );
				t.activate();
			}
			catch( InterruptedIOException iioX )
			{
				//not really an exception
			}
			catch( Throwable theX )
			{
				Util.printX( "ERROR WITHIN THE TCP SERVER " + server.serverName, theX );
			}
        }
    }
}
