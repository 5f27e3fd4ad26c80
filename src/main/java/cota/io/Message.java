package cota.io;

import java.nio.charset.StandardCharsets;

/**
 * A byte buffer that is sent whole. Strings and byte arrays go in with a 4-byte count before
 * them, so that readString and readBytes give back exactly what was written, in order.
 */
public class Message
{
   /**
    * Written bytes are in [0, index); the rest is spare capacity.
    */
   byte[] bytes;
   /**
   The number of bytes written.
   */
   public int index = 0;
   /**
    * Reading moves on its own from 0, independent of writing.
    */
   int readIndex = 0;

   public Message ()
   {
      bytes = new byte[64];
   }

   /**
   Holds the given bytes as written, to be read from the start.
   */
   public Message (byte[] bytes)
   {
      // Keeps the given array itself, so later changes to it show through.
      this.bytes = bytes;
      index = bytes.length;
   }

   public int numBytesWritten ()
   {
      return index;
   }

   public byte[] returnBytes ()
   {
      byte[] result = new byte[index];
      System.arraycopy(bytes, 0, result, 0, index);
      return result;
   }

   public void writeByte (int n)
   {
      if (index == bytes.length)
      {
         // Grows to twice plus one, so even an empty array can grow: 0, 1, 3, 7.
         byte[] bigger = new byte[bytes.length * 2 + 1];
         System.arraycopy(bytes, 0, bigger, 0, index);
         bytes = bigger;
      }
      // Only the low 8 bits of n are kept.
      bytes[index++] = (byte)n;
   }

   public void writeBytes (byte[] b)
   {
      // The count goes big-endian before the data. For example, 260 is written as 0 0 1 4.
      writeByte(b.length >> 24);
      writeByte(b.length >> 16);
      writeByte(b.length >> 8);
      writeByte(b.length);
      for (int i = 0; i < b.length; i++)
      {
         writeByte(b[i]);
      }
   }

   public void writeString (String s)
   {
      writeBytes(s.getBytes(StandardCharsets.UTF_8));
   }

   public byte[] readBytes () throws Throwable
   {
      if (readIndex + 4 > index)
      {
         throw new Throwable("END OF MESSAGE");
      }
      int length = ((bytes[readIndex] & 255) << 24) | ((bytes[readIndex + 1] & 255) << 16) | ((bytes[readIndex + 2] & 255) << 8) | (bytes[readIndex + 3] & 255);
      readIndex += 4;
      // A negative count, or one running past the written bytes, throws instead of reading beyond
      // index.
      if (length < 0 || readIndex + length > index)
      {
         throw new Throwable("END OF MESSAGE");
      }
      byte[] b = new byte[length];
      System.arraycopy(bytes, readIndex, b, 0, length);
      readIndex += length;
      return b;
   }

   public String readString () throws Throwable
   {
      return new String(readBytes(), StandardCharsets.UTF_8);
   }
}
