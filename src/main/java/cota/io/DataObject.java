/*
 * Stores values in a Hashtable_so keyed by name and records each name once in a Queue, so writers
 * can list names in first-put order. ints are stored as Long. parse fills the same two structures
 * through putValue.
 */
package cota.io;

import cota.crypto.Base64;
import cota.util.Hashtable_so;
import cota.util.Queue;
import cota.util.Util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Named values, kept in the order first put. On disk and on the wire it is a flat JSON object:
 * OutStream.writeDataObject writes it and parse reads it back.
 */
public class DataObject
{
   Queue names = new Queue();
   Hashtable_so values = new Hashtable_so();

   void putValue(String name, Object value)
   {
      // Only a name that isn't in the table yet is appended, so putting a name again replaces its
      // value but keeps its place.
      if (values.get(name) == null)
         names.addObject(name);
      values.put(name, value);
   }

   public void put(String name, String value)   { putValue(name, value); }

   public void put(String name, int value)      { putValue(name, Long.valueOf(value)); }

   public void put(String name, long value)     { putValue(name, Long.valueOf(value)); }

   public void put(String name, byte[] value)   { putValue(name, value); }

   public String getOptionalString(String name)
   {
      Object value = values.get(name);
      // Any stored type comes back as text: Long 42 gives "42", and Boolean true gives "true".
      return value == null ? null : String.valueOf(value);
   }

   public String getString(String name) throws Throwable
   {
      String value = getOptionalString(name);
      if (value == null)
         throw new Throwable("NO VALUE FOR " + name);
      return value;
   }

   public long getLong(String name) throws Throwable
   {
      Object value = values.get(name);
      // Parsed integers are Longs and return directly, and a Double is truncated, so 2.9 gives 2.
      // Text such as "12" is parsed instead.
      if (value instanceof Number)
         return ((Number)value).longValue();
      return Long.parseLong(getString(name));
   }

   public int getInt(String name) throws Throwable
   {
      // The cast keeps the low 32 bits, so a stored 4294967297 gives 1.
      return (int)getLong(name);
   }

   public int getInt(String name, int defaultValue)
   {
      try
      {
         return getInt(name);
      }
      catch (Throwable theX)
      {
         return defaultValue;
      }
   }

   /**
    * The bytes put under the name (sent as Base64 text), or null.
    */
   public byte[] getOptionalRawBytes(String name)
   {
      Object value = values.get(name);
      // Text, which is what parse produces, is MIME-decoded. A byte[] that was put is returned as
      // it is, and any other type fails the cast.
      if (value instanceof String)
         return Base64.decode((String)value);
      return (byte[])value;
   }

   @Override
   public String toString()
   {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try
      {
         OutStream out = new OutStream(bytes);
         out.writeDataObject(this);
         out.close();
      }
      catch (Throwable theX)
      {
         Util.printX(theX);
      }
      return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
   }

   /**
    * Reads a flat JSON object: string, number, true/false and null values; spaces and escapes as
    * any JSON writer puts them.
    */
   public static DataObject parse(String json) throws Throwable
   {
      DataObject o = new DataObject();
      // A one-element array, so that the helpers can advance a shared position.
      int[] at = {skipSpaces(json, 0)};
      expect(json, at, '{');
      if (json.charAt(skipSpaces(json, at[0])) == '}')
         return o;
      while (true)
      {
         String name = readJSONString(json, at);
         expect(json, at, ':');
         at[0] = skipSpaces(json, at[0]);
         char c = json.charAt(at[0]);
         if (c == '"')
         {
            o.putValue(name, readJSONString(json, at));
         }
         else
         {
            int end = at[0];
            // An unquoted value runs to the next comma, brace or whitespace, so "12}" yields the
            // word 12.
            while (end < json.length() && ",} \t\r\n".indexOf(json.charAt(end)) == -1)
               end++;
            String word = json.substring(at[0], end);
            at[0] = end;
            // true and false become Boolean and whole numbers become Long. null is skipped, so the
            // name stays unset. Anything else, such as 1.5, goes to Double.valueOf, which throws
            // on text that isn't a number.
            if (word.equals("true") || word.equals("false"))
               o.putValue(name, Boolean.valueOf(word));
            else if (word.matches("-?\\d+"))
               o.putValue(name, Long.valueOf(word));
            else if (!word.equals("null"))
               o.putValue(name, Double.valueOf(word));
         }
         at[0] = skipSpaces(json, at[0]);
         if (json.charAt(at[0]) == '}')
            return o;
         expect(json, at, ',');
      }
   }

   static int skipSpaces(String s, int i)
   {
      while (i < s.length() && Character.isWhitespace(s.charAt(i)))
         i++;
      return i;
   }

   static void expect(String s, int[] at, char c) throws Throwable
   {
      at[0] = skipSpaces(s, at[0]);
      if (at[0] >= s.length() || s.charAt(at[0]) != c)
         throw new Throwable("BAD JSON: '" + c + "' EXPECTED AT " + at[0]);
      at[0]++;
   }

   static String readJSONString(String s, int[] at) throws Throwable
   {
      expect(s, at, '"');
      StringBuffer sb = new StringBuffer();
      int i = at[0];
      // An escaped quote is consumed together with its backslash, so it doesn't end the string.
      while (s.charAt(i) != '"')
      {
         char c = s.charAt(i++);
         if (c == '\\')
         {
            // Escapes other than u and bfnrt, such as \" and \\, keep the character after the
            // backslash.
            c = s.charAt(i++);
            if (c == 'u')
            {
               c = (char)Integer.parseInt(s.substring(i, i + 4), 16);
               i += 4;
            }
            else if ("bfnrt".indexOf(c) != -1)
            {
               c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
            }
         }
         sb.append(c);
      }
      at[0] = i + 1;
      return sb.toString();
   }
}
