/*
 * Writes a DataObject to the wrapped stream as a single JSON object. It walks the names in
 * first-put order and looks up each value, so DataObject.parse can read the text back.
 */
package cota.io;

import java.io.OutputStream;

/**
 * OutStream_noBuffer under the name its callers use, with writeDataObject written out.
 */
public class OutStream extends OutStream_noBuffer
{
   public OutStream (OutputStream out)
   {
      super(out);
   }

   /**
   Writes the DataObject as a flat JSON object.
   */
   @Override
   public void writeDataObject (DataObject d) throws Throwable
   {
      writeByte('{');
      for (int i = 0; i < d.names.size(); i++)
      {
         String name = (String)d.names.elementAt(i);
         Object value = d.values.get(name);
         if (i > 0)
         {
            writeByte(',');
         }
         writeByte('"');
         writeJSONStringUTF8(name);
         writePlainString("\":");
         // byte[] values become quoted Base64 text, which getOptionalRawBytes decodes back.
         if (value instanceof String || value instanceof byte[])
         {
            writeByte('"');
            writeJSONStringUTF8(value instanceof String ? (String)value : java.util.Base64.getEncoder().encodeToString((byte[])value));
            writeByte('"');
         }
         else
         {
            // Numbers and booleans are written bare, so Long 42 is written as 42.
            writePlainString(String.valueOf(value));
         }
      }
      writeByte('}');
   }
}
