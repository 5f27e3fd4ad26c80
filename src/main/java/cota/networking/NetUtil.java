/*
 * Tears down a connection in a fixed order: output stream first, then input stream, then the
 * socket.
 */
package cota.networking;

import cota.io.InStream;
import cota.io.OutStream;

import java.net.Socket;

public class NetUtil
  {
  /**
   * Closes whichever of the three is not null, ignoring errors.
   */
  public static void closeConnection( Socket s, InStream in, OutStream out)
    {
    // Each close has its own try, so one failure doesn't skip the rest.
    try {
      if( out != null)
        out.close();
      }
    catch( Throwable e) {
      }

    try {
      if( in != null)
        in.close();
      }
    catch( Throwable e) {
      }

    try {
      if( s != null)
        s.close();
      }
    catch( Throwable e) {
      }
    }
  }
