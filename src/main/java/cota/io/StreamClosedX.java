package cota.io;

/**
 * Thrown by InStream when its stream has no more bytes.
 */
public class StreamClosedX extends Throwable
{
   /**
    * A checked Throwable, so callers catch it by type to detect the end of the stream.
    */
   public StreamClosedX()
   {
      super("STREAM CLOSED");
   }
}
