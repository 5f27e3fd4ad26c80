/*
 * Round trips through InStream and OutStream: a DataObject written to a file and read back, with a
 * long above the int range and raw bytes; DataObject.parse on JSON with spacing, escapes and
 * literals; a Message framed on a byte stream; and a header followed by lines.
 */
package cota.io;

import static org.junit.Assert.*;

import cota.util.Queue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StreamsTest
{
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   @Test
   public void dataObjectGoesThroughAFileAndParsesJSONText() throws Throwable
   {
      DataObject o = new DataObject();
      // The value holds quotes, a slash, a backslash, a non-ASCII letter and a newline, so each
      // must survive the writer's escaping.
      o.put("name", "a \"quoted\" /path\\ \u00e9\n");
      o.put("count", 7);
      o.put("big", 12345678901L);
      o.put("bytes", new byte[] {0, -1, 42});
      File f = folder.newFile("o.json");
      OutStream out = new OutStream(new FileOutputStream(f));
      out.writeDataObject(o);
      out.close();

      DataObject back = new InStream(new FileInputStream(f)).readDataObject();
      // Equal toString output shows that every field came back, not just the ones read below.
      assertEquals(o.toString(), back.toString());
      assertEquals("a \"quoted\" /path\\ \u00e9\n", back.getString("name"));
      assertEquals(7, back.getInt("count"));
      // An int value can also be read as a long.
      assertEquals(7L, back.getLong("count"));
      assertEquals(12345678901L, back.getLong("big"));
      assertArrayEquals(new byte[] {0, -1, 42}, back.getOptionalRawBytes("bytes"));
      assertNull(back.getOptionalString("missing"));
      assertNull(back.getOptionalRawBytes("missing"));
      // Missing keys give null or the given default. At 769, getString with no default must throw
      // instead.
      assertEquals(3, back.getInt("missing", 3));
      try
      {
         back.getString("missing");
         fail();
      }
      catch (Throwable expected)
      {
      }

      // The literal true and the number 1.5 come back as their text, and null reads as absent.
      DataObject web = DataObject.parse(" { \"s\" : \"caf\\u00e9\\t\\/x\" ,\n \"n\": -12, \"ok\": true, \"none\": null, \"f\": 1.5 } ");
      assertEquals("caf\u00e9\t/x", web.getString("s"));
      assertEquals(-12, web.getInt("n"));
      assertEquals("true", web.getString("ok"));
      assertNull(web.getOptionalString("none"));
      assertEquals("1.5", web.getString("f"));
   }

   @Test
   public void messageKeepsStringsAndBytesThroughTheWire() throws Throwable
   {
      Message m = new Message();
      m.writeString("h\u00e9llo");
      m.writeBytes(new byte[] {1, 2, 3});
      m.writeByte(9);
      ByteArrayOutputStream wire = new ByteArrayOutputStream();
      OutStream out = new OutStream(wire);
      out.writeMessage(m);
      out.flush();

      Message back = new InStream(new ByteArrayInputStream(wire.toByteArray())).readMessage();
      // Equal byte counts show that the framing kept the Message's length.
      assertEquals(m.numBytesWritten(), back.numBytesWritten());
      assertEquals("h\u00e9llo", back.readString());
      assertArrayEquals(new byte[] {1, 2, 3}, back.readBytes());
      assertArrayEquals(m.returnBytes(), back.returnBytes());
   }

   @Test
   public void linesKeepBlankAndUnterminatedOnes() throws Throwable
   {
      InStream in = new InStream(new ByteArrayInputStream("HTTP/1.0 200 OK\r\nA: b\r\n\r\none\r\n\r\ntwo\nlast".getBytes()));
      Queue header = in.extractHeader();
      // The status line counts as the first header entry, and the blank line ends the header, so
      // "A: b" is the second and last entry.
      assertEquals(2, header.size());
      assertEquals("A: b", header.elementAt(1));
      Queue lines = in.readLines();
      // The blank line is kept as "". "two" ends with LF alone, and "last" has no terminator but
      // is still returned.
      assertEquals(4, lines.size());
      assertEquals("one", lines.elementAt(0));
      assertEquals("", lines.elementAt(1));
      assertEquals("two", lines.elementAt(2));
      assertEquals("last", lines.elementAt(3));
   }
}
