/*
 * Exchanges Message objects over TCP. makeRequest is the client side: it opens one socket per
 * request, writes one message and reads one reply. On the server side, each connection reads
 * messages in a loop and hands them to the three-argument handleRequest for subclasses to
 * override, and the connection stays open while that method returns true.
 */
package cota.networking;

import cota.io.InStream;
import cota.io.Message;
import cota.io.OutStream;
import cota.util.Util;

import java.net.InetAddress;
import java.net.Socket;

public class MessageServer extends TCPServer
  {
  public MessageServer( String name, int port) throws Throwable {
    super( name, port);
    useReaper = true;
    }
    
  /**
   * Returns null after printing any failure; finally closes each resource in its own try, so a
   * null stream left by a failed connect does not keep the others from closing.
   */
  public static Message makeRequest( String ip, int port, Message m)
    {
    Socket s = null;
    InStream in = null;
    OutStream out = null;
    
    try {
      s = new Socket( ip, port);
      in = new InStream( s.getInputStream());
      out = new OutStream( s.getOutputStream());
      
      out.writeMessage( m);
      out.flush();
      
      Message response = in.readMessage();
      return response;
      }
    catch( Throwable theX) {
      Util.printX( theX);
      }
    finally {  
      try {
        out.close();
        }
      catch( Throwable e) {
        }  
        
      try {  
        in.close();
        }
      catch( Throwable e) {
        }  
        
      try {  
        s.close();
        }
      catch( Throwable e) {
        }    
      }
      
    return null;
    }
  
  public boolean handleRequest( String ip, Message args, Message result) throws Throwable 
    {
    throw new Throwable( "handleRequest( args, result) NOT IMPLEMENTED");
    }
    
  public void disconnectUser( int streamID)
    {
    }
    
  @Override
  public void handleRequest( Socket s, InStream in, OutStream out) throws Throwable 
    {
    boolean keepOpen = true;
    
    while( keepOpen) {
      try {  
        InetAddress address = s.getInetAddress();
        String ip = address.getHostAddress();    
        Message args = in.readMessage();
        Message result = new Message();    
        keepOpen = handleRequest( ip, args, result);
        
        // A reply with nothing written gets a single zero byte, so each reply sent carries at
        // least one byte.
        if( result.index == 0) 
          result.writeByte( 0);
          
        out.writeMessage( result);
        out.flush();
        }
      catch( Throwable theX) {
        Util.printX( theX);
        // Any failure, including a read on a closed connection, ends the loop; disconnectUser
        // receives the output stream's hashCode as the stream id and does nothing unless
        // overridden.
        disconnectUser( out.hashCode());
        keepOpen = false;
        }
      }  
    } 
  }
