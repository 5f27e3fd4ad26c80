package cota.io;

import cota.util.Queue;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * The reading twin of OutStream: bytes, lines, Messages and DataObjects from a wrapped
 * InputStream, through a buffer. The end of the stream is thrown as StreamClosedX.
 */
public class InStream
{
   InputStream in = null;
   /**
    * Unread data lives in buffer[position, position + bytesInBuffer).
    */
   byte[] buffer = new byte[8192];
   int position = 0;
   /**
   The number of bytes read into the buffer and not yet taken out of it.
   */
   public int bytesInBuffer = 0;

   public InStream (InputStream in)
   {
      this.in = in;
   }

   public InStream (String fileName) throws Throwable
   {
      this(new FileInputStream(fileName));
   }

   /**
   Reads more bytes into an emptied buffer, or throws StreamClosedX at the end of the stream.
   */
   public void fillBuffer () throws Throwable
   {
      if (bytesInBuffer == 0)
      {
         // An empty buffer restarts at 0, so the next read can use the whole array.
         position = 0;
      }
      // When the unread bytes reach the array's end, they move to the front to make room.
      if (position + bytesInBuffer == buffer.length)
      {
         System.arraycopy(buffer, position, buffer, 0, bytesInBuffer);
         position = 0;
      }
      // Reads only into the free tail. It may get fewer bytes than asked for.
      int n = in.read(buffer, position + bytesInBuffer, buffer.length - position - bytesInBuffer);
      if (n == -1)
      {
         throw new StreamClosedX();
      }
      bytesInBuffer += n;
   }

   public int readByte () throws Throwable
   {
      if (bytesInBuffer == 0)
      {
         fillBuffer();
      }
      bytesInBuffer--;
      // & 255 gives 0..255 instead of a signed byte.
      return buffer[position++] & 255;
   }

   /**
   Fills the whole array.
   */
   public void readBytes (byte[] b) throws Throwable
   {
      int done = 0;
      while (done < b.length)
      {
         if (bytesInBuffer == 0)
         {
            fillBuffer();
         }
         // Takes what the buffer holds and refills as often as needed. If the stream ends midway,
         // it throws StreamClosedX with b partly filled.
         int n = Math.min(bytesInBuffer, b.length - done);
         System.arraycopy(buffer, position, b, done, n);
         position += n;
         bytesInBuffer -= n;
         done += n;
      }
   }

   /**
   Reads a line without its CR/LF. An unterminated last line is returned; after it StreamClosedX.
   */
   public String readLine () throws Throwable
   {
      ByteArrayOutputStream line = new ByteArrayOutputStream();
      boolean any = false;
      while (true)
      {
         int b;
         try
         {
            b = readByte();
         }
         catch (StreamClosedX theX)
         {
            // If the stream ends before any byte is read, there is no line, so it throws.
            // Otherwise the partial line is returned.
            if (!any)
            {
               throw theX;
            }
            break;
         }
         any = true;
         if (b == 10)
         {
            break;
         }
         line.write(b);
      }
      byte[] bytes = line.toByteArray();
      int length = bytes.length;
      // Only a CR right before the end is dropped, so both CRLF and LF endings work.
      if (length > 0 && bytes[length - 1] == 13)
      {
         length--;
      }
      // Decoded with the platform's default charset.
      return new String(bytes, 0, length);
   }

   /**
   Every remaining line, blank ones kept.
   */
   public Queue readLines () throws Throwable
   {
      Queue lines = new Queue();
      try
      {
         while (true)
         {
            // Ends only through StreamClosedX. Other errors propagate.
            lines.addObject(readLine());
         }
      }
      catch (StreamClosedX theX)
      {
         return lines;
      }
   }

   /**
   The lines up to the blank line that ends an HTTP header.
   */
   public Queue extractHeader () throws Throwable
   {
      Queue lines = new Queue();
      String line = readLine();
      // An empty line, including a bare CRLF, ends the header. The end of the stream before it
      // throws StreamClosedX.
      while (line.length() > 0)
      {
         lines.addObject(line);
         line = readLine();
      }
      return lines;
   }

   /**
   Reads what OutStream.writeMessage wrote: a 4-byte count and that many bytes.
   */
   public Message readMessage () throws Throwable
   {
      // Java evaluates operands left to right, so the bytes are read in order. The count is
      // big-endian: 0 0 1 4 gives 260.
      int length = (readByte() << 24) | (readByte() << 16) | (readByte() << 8) | readByte();
      byte[] bytes = new byte[length];
      readBytes(bytes);
      return new Message(bytes);
   }

   /**
   Reads the rest of the stream as a JSON object.
   */
   public DataObject readDataObject () throws Throwable
   {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try
      {
         while (true)
         {
            // Bytes already buffered come first, then each refill is drained until the stream
            // ends.
            bytes.write(buffer, position, bytesInBuffer);
            // Marks the buffer empty so fillBuffer starts again at 0.
            bytesInBuffer = 0;
            fillBuffer();
         }
      }
      catch (StreamClosedX theX)
      {
         return DataObject.parse(new String(bytes.toByteArray(), "UTF-8"));
      }
   }

   public void close () throws Throwable
   {
      in.close();
   }
}
