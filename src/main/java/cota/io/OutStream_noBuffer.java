package cota.io;

import cota.util.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
A class for streaming bytes out from a computer. It is used by the various network objects. Output goes through a BufferedOutputStream, and all close calls also involve the corresponding close of the underlying wrapped OutputStream.
 *
*/
public class OutStream_noBuffer
{
   /**
   The number of streams created and not yet closed
   */
   static int numOpen = 0;
   Socket socket = null;
   BufferedOutputStream out = null;
   /**
   Whether or not the stream has been closed
   */
   boolean closed = false;
   /**
   Whether to print the written text to the console, marked with "O".
   */
   public boolean debug = false;
   /**
   Creates a new OutStream_noBuffer which is associated with nothing.
   */
   public OutStream_noBuffer ()
   {
      // No stream is wrapped, so writes and flush fail until reassign is called.
      numOpen++;
   }
   /**
   Creates a new OutStream_noBuffer which writes out to a file
   *@param f The file to be written out to
   *@exception Throwable If the file cannot be found
   */
   public OutStream_noBuffer (File f) throws Throwable
   {
      out=new BufferedOutputStream(new FileOutputStream(f));
      numOpen++;
   }
   /**
   Creates a new OutStream_noBuffer which writes out to a wrapped OutputStream object
   *@param out The OutputStream object to which this will write out to.
   */
   public OutStream_noBuffer (OutputStream out)
   {
      numOpen++;
      this.out=new BufferedOutputStream(out);
   }
   /**
   Creates a new OutStream_noBuffer which writes out to a file
   *@param fileName The name of the file
   *@exception Throwable If the file cannot be found
   */
   public OutStream_noBuffer (String fileName) throws Throwable
   {
      out=new BufferedOutputStream(new FileOutputStream(fileName));
      numOpen++;
   }
   /**
   Closes the OutStream_noBuffer, and the wrapped OutputStream object. This will do nothing if the stream is already closed.
   */
   public void close () throws Throwable
   {
      // Repeat calls are no-ops, so numOpen is decremented only once per open.
      if (!closed)
      {
         numOpen--;
         // Marked closed before any I/O, so a failure below still leaves the object closed.
         closed = true;
         // Each step is caught separately, so a failed flush still lets the stream and socket
         // close. With no wrapped stream, flush throws and the error is only printed.
         try
         {
            // Flushes explicitly before closing, so buffered bytes are pushed out first.
            flush();
         }
         catch (Throwable theX)
         {
            Util.printX(theX);
         }
         try
         {
            if (out!=null)
            {
               out.close();
            }
            // Cleared so that later writes fail instead of reaching a closed stream.
            out=null;
         }
         catch (Throwable theX)
         {
            Util.printX(theX);
         }
         try
         {
            if (socket!=null)
            {
               socket.close();
            }
         }
         catch (Throwable theX)
         {
            Util.printX(theX);
         }
      }
   }
   /**
   Reassigns the wrapped stream to a different OutputStream object.
   */
   public void reassign (OutputStream out)
   {
      // Replaces the stream without closing the old one.
      this.out=new BufferedOutputStream(out);
      // Counts as a new open only after a close, and clearing closed lets the next close decrement again.
      if (closed) numOpen++;
      closed = false;
   }
   /**
   Flushes the most recently written data through to its destination.
   */
   public void flush () throws Throwable
   {
      out.flush();
   }
   /**
   Writes out length bytes of the byte array, starting at offset, in the order in which they appear.
   *@param b The array from which the bytes will be written.
   *@param offset The index of the first byte to write.
   *@param length How many bytes to write.
   */
   public void writeBytes (byte [] b, int offset, int length) throws Throwable
   {
      out.write(b, offset, length);
   }
   /**
   Writes out all of the bytes in the byte array in the order in which they appear.
   *@param b The array from which the bytes will be written.
   */
   public void writeBytes (byte [] b) throws Throwable
   {
      writeBytes(b, 0, b.length);
   }
   /**
   Writes out a given byte. It ignores the 3 high order bytes.
   *@param n The byte to be written.
   */
   public void writeByte (int n) throws Throwable
   {
      // Only the low 8 bits are kept. Example: 300 is written as 44.
      out.write((byte)(n & 255));
   }
   /**
   Takes the lower 2 bytes of the given int, and writes them out in high order byte to low order byte order.
   *@param n The int which contains the 2 bytes to be written.
   */
   public void write2Bytes (int n) throws Throwable
   {
      // Big-endian. Example: 0x1234 gives 0x12 then 0x34. Bits above 16 are dropped.
      out.write((byte)((n >> 8) & 255));
      out.write((byte)(n & 255));
   }
   /**
   Takes the lower 3 bytes of the given int, and writes them out in high order byte to low order byte order.
   *@param n The int which contains the 3 bytes to be written.
   */
   public void write3Bytes (int n) throws Throwable
   {
      // Big-endian 24-bit value. Bits above 24 are dropped.
      out.write((byte)((n >> 16) & 255));
      out.write((byte)((n >> 8) & 255));
      out.write((byte)(n & 255));
   }
   /**
   Takes all 4 of the bytes of the given int, and writes them out in high order byte to low order byte order.
   *@param n The int whose bytes are to be written.
   */
   public void write4Bytes (int n) throws Throwable
   {
      // Big-endian. Example: 0x01020304 gives 01 02 03 04.
      out.write((byte)((n >> 24) & 255));
      out.write((byte)((n >> 16) & 255));
      out.write((byte)((n >> 8) & 255));
      out.write((byte)(n & 255));
   }
   /**
   Takes all 8 of the bytes of the given long, and writes them out in high order byte to low order byte order.
   *@param n The long whose bytes are to be written.
   */
   public void write8Bytes (long n) throws Throwable
   {
      // Big-endian, most significant byte first, matching write4Bytes.
      out.write((byte)((n >> 56) & 255));
      out.write((byte)((n >> 48) & 255));
      out.write((byte)((n >> 40) & 255));
      out.write((byte)((n >> 32) & 255));
      out.write((byte)((n >> 24) & 255));
      out.write((byte)((n >> 16) & 255));
      out.write((byte)((n >> 8) & 255));
      out.write((byte)(n & 255));
   }
   /**
   Writes out an 8 byte double.
   *@param n The double to be written.
   */
   public void writeDouble (double n) throws Throwable
   {
      // Sends the raw IEEE 754 bit pattern through write8Bytes, so a reader must rebuild it with
      // longBitsToDouble.
      write8Bytes(Double.doubleToLongBits(n));
   }
   /**

   Writes the bytes of the given string in the same order as its characters appear, optionally preceded by the length of the string in 3 bytes.
   *@param s The string to be written.
   *@param writeLength If true, write the length of the string first (using write3Bytes), which is followed by the characters. If false, just write the characters contained in the string with no length.
   *@see #writeString
   */
   public void writeString0 (String s, boolean writeLength) throws Throwable
   {
      // The prefix counts chars, not encoded bytes. It matches the byte count only when each char
      // turns into one byte in the platform default charset that getBytes uses. Lengths above
      // 16777215 lose their high bits in the 3-byte field.
      int length = s.length();
      if (writeLength)
      {
         write3Bytes(length);
      }
      // Uses the platform default charset, not necessarily UTF-8.
      byte [] b = s.getBytes();
      writeBytes(b);
   }
   /**

   Writes the length of the given string in 3 bytes, which is followed by a series of bytes for each character that are in the same order as the characters of the string appear.
   *@param s The string to be written.
   */
   public void writeString (String s) throws Throwable
   {
      writeString0(s, true);
   }
   /**

   Writes a series of bytes for each character of the given string, in the same order as the characters appear, with no length before them.
   *@param s The string to be written.
   */
   public void writePlainString (String s) throws Throwable
   {
      if (debug)
      {
         System.out.println(Thread.currentThread()+"O:::"+s);
      }
      writeString0(s, false);
   }
   /**
   Writes out a line with a carriage return and linefeed after it.
   *@param s The string to be written.
   */
   public void writeLine (String s) throws Throwable
   {
      if (debug)
      {
         System.out.println(Thread.currentThread()+"O:::"+s+"#");
      }
      writePlainString(s);
      // 13 and 10 are the carriage return and line feed ending the line.
      writeByte(13);
      writeByte(10);
   }
   /**
   Write the given number of bytes from the stream to this stream.
   *@param s The stream from which to read the bytes.
   *@param length How many bytes to read from the stream.
   */
   public void writeStream (InStream s, int length) throws Throwable
   {
      // Allocates a fresh array of the requested size on every call.
      byte b [] = new byte[length];
      s.readBytes(b);
      writeBytes(b);
   }
   /**
   Fully transfers all of the bytes from the given stream to this stream until the end of the given stream is reached (StreamClosedX), then closes the given stream and flushes this one.
   *@param s The stream from which to read the bytes.
   */
   public void fullyTransfer (InStream s) throws Throwable
   {
      while (true)
      {
         try
         {
            // Writes what is already buffered before refilling, so no bytes read ahead are lost.
            int available = s.bytesInBuffer;
            if (available > 0)
            {
               writeStream(s, available);
            }
            // The loop ends only when StreamClosedX is thrown here or in the read. Any other
            // exception propagates without closing either stream.
            s.fillBuffer();
         }
         catch (StreamClosedX theX)
         {
            s.close();
            // Flushes once at the end rather than per chunk.
            flush();
            break;
         }
      }
   }
   /**
   Converts a value from 0 to 15 into its uppercase hex digit character.
   */
   public char convertToHex (int h)
   {
      // Expects 0..15. 0..9 map from 48 ('0') and 10..15 map from 65 ('A'), so 11 becomes 'B'.
      if (h <= 9)
      {
         return (char)(h + 48);
      }
      else
      {
         return (char)((h - 10) + 65);
      }
   }
   /**
   Writes the unicode escape characters used in a JSON string. The unicode character is separated into 4 hex digits (0-15), each of which is then represented in "ASCII" (UTF-8 style)
   *@param ch The 16 bit character to be written.
   */
   public void writeUnicodeEscape (char ch) throws Throwable
   {
      int i = ch;
      int i1 = (i >> 12) & 15;
      int i2 = (i >> 8) & 15;
      int i3 = (i >> 4) & 15;
      int i4 = i & 15;
      // 92 is the backslash and 117 is 'u'.
      writeByte(92);
      writeByte(117);
      writeByte(convertToHex(i1));
      writeByte(convertToHex(i2));
      writeByte(convertToHex(i3));
      writeByte(convertToHex(i4));
   }
   /**
   Like writeUnicodeEscape, but with the backslash itself escaped.
   *@param ch The 16 bit character to be written.
   */
   public void writeDBUnicodeEscape (char ch) throws Throwable
   {
      int i = ch;
      int i1 = (i >> 12) & 15;
      int i2 = (i >> 8) & 15;
      int i3 = (i >> 4) & 15;
      int i4 = i & 15;
      writeByte(92);
      writeByte(92);
      writeByte(117);
      writeByte(convertToHex(i1));
      writeByte(convertToHex(i2));
      writeByte(convertToHex(i3));
      writeByte(convertToHex(i4));
   }
   /**
   Writes the given character into the stream in "UTF-8" style format.
   *@param c The 16 bit character to be written.
   */
   public void writeUTF8Char (char c) throws Throwable
   {
      // Values up to 127 go out as one byte unchanged, matching ASCII.
      if (c <= 127)
      {
         writeByte(c);
      }
      else if (c <= 2047)
      {
         // Two-byte form for 128..2047. Example: 233 gives xs=3 and zs=41, written as 195 (192|3)
         // then 169 (128|41).
         int xs = c >> 6;
         int zs = c & 63;
         writeByte(192 | xs);
         writeByte(128 | zs);
      }
      else if (c <= 65535)
      {
         // Three-byte form. A Java char tops out at 65535, so every char above 2047 is handled
         // here. Each surrogate half of a pair is encoded on its own.
         int ws = c >> 12;
         int xs = (c >> 6) & 63;
         int zs = c & 63;
         writeByte(224 | ws);
         writeByte(128 | xs);
         writeByte(128 | zs);
      }
      else
      {
         int vvv = c >> 18;
         int ws = (c >> 12) & 63;
         int xs = (c >> 6) & 63;
         int zs = c & 63;
         writeByte(240 | vvv);
         writeByte(128 | ws);
         writeByte(128 | xs);
         writeByte(128 | zs);
      }
   }
   /**
   Writes the given string into the stream in a JSON escaped "UTF-8" style format.
   *@param s The string to be written.
   */
   public void writeJSONStringUTF8 (String s) throws Throwable
   {
      char [] ca = s.toCharArray();
      int l = ca.length;
      for (int i = 0; i < l; i++)
      {
         char c = ca[i];
         boolean processed = false;
         // The checks run in sequence. The processed flag ensures each char produces exactly one
         // escape form.
         if (c == '"')
         {
            writeByte('\\');
            writeByte('\"');
            processed = true;
         }
         if (processed==false&&c=='\\')
         {
            writeByte('\\');
            writeByte('\\');
            processed = true;
         }
         if (processed==false&&c=='/')
         {
            writeByte('\\');
            writeByte('/');
            processed = true;
         }
         if (processed==false&&c=='\b')
         {
            writeByte('\\');
            writeByte('b');
            processed = true;
         }
         if (processed==false&&c=='\n')
         {
            writeByte('\\');
            writeByte('n');
            processed = true;
         }
         if (processed==false&&c=='\r')
         {
            writeByte('\\');
            writeByte('r');
            processed = true;
         }
         if (processed==false&&c=='\t')
         {
            writeByte('\\');
            writeByte('t');
            processed = true;
         }
         if (processed==false&&((c<32)||(c>=127)&&(c<=159)))
         {
            writeUnicodeEscape(c);
            processed = true;
         }
         // Plain ASCII that needed no escaping is written as a single byte. Everything above 159
         // falls through to the multi-byte encoder.
         if (processed==false&&c<=127)
         {
            writeByte(c);
            processed = true;
         }
         if (processed==false)
         {
            writeUTF8Char(c);
         }
      }
   }
   /**
   Writes the given string into the stream in a JSON escaped "UTF-8" style format for embedding in a database string literal: single quotes are doubled and the JSON escape backslashes are themselves escaped.
   *@param s The string to be written.
   */
   public void writeJSONDBStringUTF8 (String s) throws Throwable
   {
      char [] ca = s.toCharArray();
      int l = ca.length;
      for (int i = 0; i < l; i++)
      {
         char c = ca[i];
         boolean processed = false;
         // A single quote is doubled for the string literal. No JSON escape applies to it, so the
         // missing processed guard on the next check has no effect.
         if (c == '\'')
         {
            writeByte('\'');
            writeByte('\'');
            processed = true;
         }
         if (c == '"')
         {
            // Two layers of escaping. The JSON \" becomes \\\" so that the backslash survives the
            // literal's own unescaping.
            writeByte('\\');
            writeByte('\\');
            writeByte('\\');
            writeByte('\"');
            processed = true;
         }
         if (processed==false&&c=='\\')
         {
            writeByte('\\');
            writeByte('\\');
            writeByte('\\');
            writeByte('\\');
            processed = true;
         }
         if (processed==false&&c=='/')
         {
            writeByte('\\');
            writeByte('\\');
            writeByte('/');
            processed = true;
         }
         if (processed==false&&c=='\b')
         {
            writeByte('\\');
            writeByte('\\');
            writeByte('b');
            processed = true;
         }
         if (processed==false&&c=='\n')
         {
            writeByte('\\');
            writeByte('\\');
            writeByte('n');
            processed = true;
         }
         if (processed==false&&c=='\r')
         {
            writeByte('\\');
            writeByte('\\');
            writeByte('r');
            processed = true;
         }
         if (processed==false&&c=='\t')
         {
            writeByte('\\');
            writeByte('\\');
            writeByte('t');
            processed = true;
         }
         if (processed==false&&((c<32)||(c>=127)&&(c<=159)))
         {
            writeDBUnicodeEscape(c);
            processed = true;
         }
         if (processed==false&&c<=127)
         {
            writeByte(c);
            processed = true;
         }
         if (processed==false)
         {
            writeUTF8Char(c);
         }
      }
   }
   /**
   Does nothing.
   */
   public void writeDataObject (DataObject d) throws Throwable
   {
   }
   /**
   Writes the message's byte count in 4 bytes followed by its bytes; an empty message writes nothing.
   */
   public void writeMessage (Message m) throws Throwable
   {
      // Nothing is written for an empty message, not even a zero length. A reader cannot tell that
      // an empty message was sent.
      int numBytes = m.numBytesWritten();
      if (numBytes!=0)
      {
         write4Bytes(m.numBytesWritten());
         // Writes only the counted bytes, even if the returned array is longer.
         writeBytes(m.returnBytes(), 0, m.numBytesWritten());
      }
   }
   /**
    * Runs only when the collector reclaims the object, so the warning may appear late or not at
    * all. It never closes the stream itself.
    */
   protected void finalize () throws Throwable
   {
      if (closed == false)
      {
         System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!The OutStream_noBuffer was never closed");
      }
   }
   /**
    * Timing harness that needs a listener on local port 9999. It runs two identical rounds of one
    * million small frames, each flushed, and prints the elapsed milliseconds for each round.
    */
   public static void main (String [] args)
   {
      try
      {
         Socket socket = new Socket("127.0.0.1", 9999);
         OutStream_noBuffer out =new OutStream_noBuffer(socket.getOutputStream());
         byte [] bytes = new byte[20];
         long startTime=System.currentTimeMillis();
         for (int i=0;i<1000000;i++)
         {
            out.writeByte(0);
            // Frame layout: one zero byte, a 4-byte zero, a 4-byte length, then the payload.
            out.write4Bytes(0);
            out.write4Bytes(bytes.length);
            out.writeBytes(bytes);
            out.flush();
         }
         long endTime=System.currentTimeMillis();
         System.out.println(endTime-startTime);
         bytes = new byte[20];
         startTime=System.currentTimeMillis();
         for (int i=0;i<1000000;i++)
         {
            out.writeByte(0);
            out.write4Bytes(0);
            out.write4Bytes(bytes.length);
            out.writeBytes(bytes);
            out.flush();
         }
         endTime=System.currentTimeMillis();
         System.out.println(endTime-startTime);
      }
      catch (Throwable theX)
      {
         Util.printX(theX);
      }
   }
}
