package cota.networking;

import cota.io.InStream;
import cota.io.OutStream;
import cota.util.Util;

import java.net.ServerSocket;
import java.net.Socket;

/**
 * The TCP twin of UDPServer: start() accepts on a thread of its own, and each connection is
 * served on its own thread by handleRequest, then closed.
 */
public class TCPServer implements Runnable
  {
  /**
   * With useReaper, a connection that sends nothing for this long is closed.
   */
  static final int REAPER_TIMEOUT = 5*60000;

  public String serverName = null;
  int port = 0;
  public boolean useReaper = false;
  ServerSocket serverSocket = null;

  public TCPServer( String serverName, int port) throws Throwable
    {
    this.serverName = serverName;
    this.port = port;
    }

  public void start() throws Throwable
    {
    Util.print( "Starting " + serverName + " on port " + port);
    // Binding happens on the calling thread, so a port already in use throws from start.
    serverSocket = createSocket( port);
    new Thread( this).start();
    }

  /**
   * Overridable so a subclass can bind the socket differently.
   */
  public ServerSocket createSocket( int port) throws Throwable
    {
    return( new ServerSocket( port));
    }

  @Override
  public void run()
    {
    // Loops until the server socket is closed. Accept errors are logged and accepting goes on.
    while( !serverSocket.isClosed()) {
      try {
        Socket s = serverSocket.accept();
        // One thread per connection, so a slow client never holds up accept.
        new Thread( () -> serve( s)).start();
        }
      catch( Throwable theX) {
        Util.printX( "ERROR WITHIN THE TCP SERVER " + serverName, theX);
        }
      }
    }

  void serve( Socket s)
    {
    InStream in = null;
    OutStream out = null;

    try {
      // A read that waits REAPER_TIMEOUT, five minutes, then throws, which ends serve.
      if( useReaper)
        s.setSoTimeout( REAPER_TIMEOUT);

      in = new InStream( s.getInputStream());
      out = new OutStream( s.getOutputStream());
      handleRequest( s, in, out);
      }
    catch( Throwable theX) {
      Util.printX( theX);
      }

    // Reached after success and after failure, so every connection is closed.
    NetUtil.closeConnection( s, in, out);
    }

  /* Derived Classes should override this method */
  public void handleRequest( Socket s, InStream in, OutStream out) throws Throwable
    {
    // The default refuses, so a subclass must override this to serve anything.
    throw new Throwable( "handleRequest( s, in, out) NOT IMPLEMENTED");
    }
  }
