/*
 * Starts a UDP server on a loopback socket with a pooled thread class. The test then checks that
 * each reply echoes a datagram behind a fixed header. createSocket publishes its socket through a
 * static volatile field, which the test polls before it sends.
 */
package cota.networking;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

public class UDPServerTest
  {
  /**
   * Written by the server's thread in createSocket and read by the test, hence volatile.
   */
  static volatile DatagramSocket serverSocket = null;

  public static class PacketThread extends UDPServerThread
    {
    public PacketThread()
      {
      // Gives each pooled thread a 512-byte packet to receive into.
      dp = new DatagramPacket( new byte[ 512], 512);
      }
    }

  @Test
  public void repliesToDatagrams() throws Throwable
    {
    UDPServer server = new UDPServer( "udp", 0) {
      public DatagramSocket createSocket( int port) throws Throwable
        {
        serverSocket = new DatagramSocket( 0, InetAddress.getLoopbackAddress());
        return( serverSocket);
        }

      // Replies with 0x1234, the datagram's length and its bytes.
      public void handleRequest( DatagramSocket s, byte[] buffer, UDPServerThread t) throws Throwable
        {
        t.write16Bits( 0x1234);
        t.write32Bits( t.dp.getLength());
        t.writeBytes( Arrays.copyOf( t.dp.getData(), t.dp.getLength()));
        s.send( new DatagramPacket( buffer, t.c, t.dp.getSocketAddress()));
        }
      };
    server.setThreadClass( PacketThread.class.getName());
    server.start();
    // Waits up to about 10 s for the server thread to create its socket.
    for( int i=0; serverSocket == null && i < 1000; i++)
      Thread.sleep( 10);

    DatagramSocket client = new DatagramSocket( 0, InetAddress.getLoopbackAddress());
    client.setSoTimeout( 30000);
    // The second reply starts again at offset 0 of a pooled thread's buffer.
    for( String s : new String[] { "hello", "hi"}) {
      client.send( new DatagramPacket( s.getBytes(), s.length(), serverSocket.getLocalSocketAddress()));
      DatagramPacket reply = new DatagramPacket( new byte[ 512], 512);
      client.receive( reply);
      // Reply layout: 0x12 0x34, the length as four big-endian bytes, then the data; "hello" gives
      // 12 34 00 00 00 05 followed by its 5 bytes. Lengths under 256 leave bytes 2 to 4 zero.
      byte[] expected = new byte[ 6 + s.length()];
      expected[ 0] = 0x12;
      expected[ 1] = 0x34;
      expected[ 5] = (byte) s.length();
      System.arraycopy( s.getBytes(), 0, expected, 6, s.length());
      Assert.assertArrayEquals( expected, Arrays.copyOf( reply.getData(), reply.getLength()));
      }
    client.close();
    }
  }
