/*
 * Static helpers over strings and char arrays: splitting on one separator into a Queue, literal
 * replacement, keeping only digits, forward and backward substring search with or without case,
 * slicing an array, hex text both ways and two-decimal price text. All searches go through
 * matchesAt, which does the bounds check and the per-character compare. find and the backward
 * search therefore differ only in the order in which they try start positions.
 */
package cota.util;

import java.util.Locale;

public class StringUtils
{
   /**
    * The parts of s between the separators, empty ones kept.
    */
   public static Queue split(String s, char separator)
   {
      Queue q = new Queue();
      int start = 0;
      // Each separator closes the part that began just after the one before it. For example,
      // "a,,b" yields "a", "", "b".
      for (int i = 0; i < s.length(); i++)
      {
         if (s.charAt(i) == separator)
         {
            q.addObject(s.substring(start, i));
            start = i + 1;
         }
      }
      // The tail after the last separator is always added. So "a,b," ends with an empty part, and
      // an empty s gives one empty part.
      q.addObject(s.substring(start));
      return q;
   }

   public static String replace(String s, String what, String with)
   {
      // String.replace swaps every non-overlapping occurrence literally, with no regular
      // expression. For example, replacing "aa" in "aaa" gives one swap, at the left.
      return s.replace(what, with);
   }

   public static String numbersOnly(String s)
   {
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < s.length(); i++)
      {
         char c = s.charAt(i);
         // Only ASCII '0' to '9' are kept, so "(12) 3-4" gives "1234" and digits from other
         // scripts are dropped.
         if (c >= '0' && c <= '9')
            sb.append(c);
      }
      return sb.toString();
   }

   static boolean matchesAt(char[] chars, String s, int at, boolean withCase)
   {
      // This check keeps chars[at + j] in range. An empty s matches at any position from 0 to
      // chars.length.
      if (at < 0 || at + s.length() > chars.length)
         return false;
      for (int j = 0; j < s.length(); j++)
      {
         char a = chars[at + j];
         char b = s.charAt(j);
         // Without case, both characters are lowercased one at a time, so 'A' matches 'a'.
         if (withCase ? a != b : Character.toLowerCase(a) != Character.toLowerCase(b))
            return false;
      }
      return true;
   }

   static int find(char[] chars, String s, int start, boolean withCase)
   {
      // A negative start is clamped to 0. The loop stops once s would run past the end, so with
      // chars of length 5 and s of length 2 the last position tried is 3.
      for (int i = Math.max(start, 0); i + s.length() <= chars.length; i++)
      {
         if (matchesAt(chars, s, i, withCase))
            return i;
      }
      return -1;
   }

   /**
    * The first index at or after start where s stands in chars, else -1.
    */
   public static int findWithCase(char[] chars, String s, int start)
   {
      return find(chars, s, start, true);
   }

   public static int findWithoutCase(char[] chars, String s, int start)
   {
      // This is the same scan as findWithCase, but 'A' and 'a' count as equal.
      return find(chars, s, start, false);
   }

   /**
    * The last index at or before start where s stands in chars, ignoring case, else -1.
    */
   public static int findWithoutCaseBackwards(char[] chars, String s, int start)
   {
      // The first position tried is start, pulled down to the last place where s still fits. For
      // example, with length 10, s of length 3 and start 20, it begins at 7. If s is longer than
      // chars, the start is negative and the result is -1.
      for (int i = Math.min(start, chars.length - s.length()); i >= 0; i--)
      {
         if (matchesAt(chars, s, i, false))
            return i;
      }
      return -1;
   }

   public static int findWithoutCaseBackwards(String text, String s, int start)
   {
      return findWithoutCaseBackwards(text.toCharArray(), s, start);
   }

   public static char[] substring(char[] chars, int start, int end)
   {
      // end is exclusive, so start 2 and end 5 copy three chars. If end is less than start, the
      // array size is negative and Java throws.
      char[] result = new char[end - start];
      System.arraycopy(chars, start, result, 0, end - start);
      return result;
   }

   /**
    * Two lowercase hex digits a byte.
    */
   public static String bytesToHexString(byte[] bytes)
   {
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < bytes.length; i++)
      {
         // The shift sign-extends negative bytes, but masking with 15 keeps only the high four
         // bits. So byte -1 gives "ff" and byte 10 gives "0a".
         sb.append(Character.forDigit((bytes[i] >> 4) & 15, 16));
         sb.append(Character.forDigit(bytes[i] & 15, 16));
      }
      return sb.toString();
   }

   public static byte[] hexStringToBytes(String s)
   {
      // Two characters make one byte, and a trailing odd character is ignored. parseInt gives 0 to
      // 255, and the cast wraps it, so "ff" becomes -1.
      byte[] bytes = new byte[s.length() / 2];
      for (int i = 0; i < bytes.length; i++)
         bytes[i] = (byte)Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
      return bytes;
   }

   /**
    * Two decimals, e.g. 12.5 gives "12.50".
    */
   public static String formatPrice(double d)
   {
      // Locale.US fixes the decimal point as a dot whatever the default locale is. %.2f rounds to
      // two places.
      return String.format(Locale.US, "%.2f", d);
   }
}
