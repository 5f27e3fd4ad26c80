/*
 * Tests a server that answers encrypted requests over loopback. The client sends a plain user name
 * with a request encrypted under that user's key, and reads back an encrypted answer. The static
 * key is shared by the server's returnKey and the client's cipher, and keysAsked counts how often
 * the server asks for it. The test shows that the key is fetched once and reused until removeKey.
 * It also shows that a request under another key gets no "valid" answer and the connection is then
 * closed.
 */
package cota.networking;

import cota.crypto.Key;
import cota.crypto.Rijndael;
import cota.io.InStream;
import cota.io.Message;
import cota.io.OutStream;
import cota.io.StreamClosedX;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Assert;
import org.junit.Test;

public class SecureMessageServerTest
  {
  /**
   * The 16 passed here is also used for the second key at the bogus request; both the server and
   * the client cipher use this instance.
   */
  static Key key = new Key( 16);
  /**
   * Static so that the anonymous server subclass can increment it and the test can read it.
   */
  static int keysAsked = 0;

  /**
   * Sends the user name and the request ("valid", then text) encrypted with aes; returns the
   * encrypted answer.
   */
  static byte[] request( InStream in, OutStream out, String user, Rijndael aes, String text) throws Throwable
    {
    // The encrypted body starts with "valid"; the handler then reads the text as the first
    // remaining string of args.
    Message args = new Message();
    args.writeString( "valid");
    args.writeString( text);
    Message m = new Message();
    m.writeString( user);
    // Only the user name travels in clear, so the server can look up the key before it decrypts.
    m.writeBytes( aes.encrypt( args.returnBytes()));
    out.writeMessage( m);
    out.flush();
    return( in.readMessage().readBytes());
    }

  @Test
  public void answersEncryptedRequests() throws Throwable
    {
    int port = MessageServerTest.startOnLoopback( new SecureMessageServer( "secure", 0) {
      public ServerSocket createSocket( int port) throws Throwable { return( MessageServerTest.loopback()); }

      public Key returnKey( String user) throws Throwable
        {
        keysAsked++;
        return( key);
        }

      public boolean handleRequest( String ip, String user, Message args, Message result) throws Throwable
        {
        result.writeString( user + " " + args.readString());
        return( true);
        }
      });

    Socket s = new Socket( "127.0.0.1", port);
    InStream in = new InStream( s.getInputStream());
    OutStream out = new OutStream( s.getOutputStream());
    Rijndael aes = new Rijndael( key);
    for( int i=1; i <= 3; i++) {
      Message answer = new Message( aes.decrypt( request( in, out, "ann", aes, "hi " + i)));
      Assert.assertEquals( "valid", answer.readString());
      Assert.assertEquals( "ann hi " + i, answer.readString());
      // The key is cached until removeKey.
      Assert.assertEquals( i == 3 ? 2 : 1, keysAsked);
      if( i == 2)
        SecureMessageServer.removeKey( "ann");
      }

    // Encrypted with a separate Key instance rather than the one returnKey hands the server.
    byte[] bogus = request( in, out, "ann", new Rijndael( new Key( 16)), "wrong key");
    String text = null;
    // The answer may fail to decrypt or parse, which leaves text null; either way it must not read
    // as "valid".
    try {
      text = new Message( aes.decrypt( bogus)).readString();
      }
    catch( Throwable expected) {
      }
    Assert.assertNotEquals( "valid", text);
    // After the bad request the server has closed the socket, so reading one byte must raise
    // StreamClosedX.
    try {
      in.readByte();
      Assert.fail( "connection still open");
      }
    catch( StreamClosedX expected) {
      }
    s.close();
    }
  }
