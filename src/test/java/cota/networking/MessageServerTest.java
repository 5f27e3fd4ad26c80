/*
 * Starts anonymous MessageServers on loopback whose handler answers with the caller's IP and text.
 * Checks one-shot requests through makeRequest, and one long-lived connection that stays open
 * until handleRequest returns false.
 */
package cota.networking;

import cota.io.InStream;
import cota.io.Message;
import cota.io.OutStream;
import cota.io.StreamClosedX;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Assert;
import org.junit.Test;

public class MessageServerTest
  {
  /**
   * Starts the server on a free port of 127.0.0.1 and returns that port.
   */
  static int startOnLoopback( TCPServer server) throws Throwable
    {
    server.start();
    // start must already have bound serverSocket through createSocket, or the port cannot be read
    // here.
    return( server.serverSocket.getLocalPort());
    }

  static ServerSocket loopback() throws Throwable
    {
    return( new ServerSocket( 0, 50, InetAddress.getLoopbackAddress()));
    }

  @Test
  public void answersRequests() throws Throwable
    {
    int port = startOnLoopback( new MessageServer( "echo", 0) {
      public ServerSocket createSocket( int port) throws Throwable { return( loopback()); }

      public boolean handleRequest( String ip, Message args, Message result) throws Throwable
        {
        String s = args.readString();
        // "nothing" leaves the result empty, and at 964 an empty result reaches the client as a
        // single zero byte.
        if( !s.equals( "nothing"))
          result.writeString( ip + " " + s);
        // "bye" still gets its answer, and then false closes the connection.
        return( !s.equals( "bye"));
        }
      });

    Message m = new Message();
    m.writeString( "hello");
    Assert.assertEquals( "127.0.0.1 hello", MessageServer.makeRequest( "127.0.0.1", port, m).readString());
    m = new Message();
    m.writeString( "nothing");
    Assert.assertArrayEquals( new byte[] { 0 }, MessageServer.makeRequest( "127.0.0.1", port, m).returnBytes());

    // One connection is served until handleRequest returns false.
    Socket s = new Socket( "127.0.0.1", port);
    InStream in = new InStream( s.getInputStream());
    OutStream out = new OutStream( s.getOutputStream());
    for( String word : new String[] { "one", "two", "bye"}) {
      m = new Message();
      m.writeString( word);
      out.writeMessage( m);
      out.flush();
      Assert.assertEquals( "127.0.0.1 " + word, in.readMessage().readString());
      }
    try {
      // Once the connection has been ended, a read hits the end of the stream and throws
      // StreamClosedX.
      in.readByte();
      Assert.fail( "connection still open");
      }
    catch( StreamClosedX expected) {
      }
    s.close();
    }
  }
