/*
 * Tests StringUtils' case-sensitive and case-insensitive searches over character arrays in both
 * directions, its substring, split, price formatting and hex conversion, and Hashtable_so's put,
 * get, remove and size across 100 keys.
 */
package cota.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class StringUtilsTest
{
   @Test
   public void findsForwardsBackwardsWithAndWithoutCase()
   {
      // The two tags differ only in case: "<Form" starts at index 0 and "<FORM" at 13, so "FORM"
      // begins at 14.
      char[] chars = "<Form name=a><FORM name=b>".toCharArray();
      assertEquals(-1, StringUtils.findWithCase(chars, "form", 0));
      assertEquals(1, StringUtils.findWithCase(chars, "Form", 0));
      // Starting at 2 skips the "Form" at 1, so the case-insensitive match is the second tag.
      assertEquals(14, StringUtils.findWithoutCase(chars, "form", 2));
      assertEquals(-1, StringUtils.findWithoutCase(chars, "select", 0));
      assertEquals(13, StringUtils.findWithoutCaseBackwards(chars, "<", 20));
      assertEquals(0, StringUtils.findWithoutCaseBackwards(chars, "<", 12));
      assertEquals(-1, StringUtils.findWithoutCaseBackwards("abc", "x", 2));
      // Positions 6 to 10 give the four letters "name", so the end index is exclusive.
      assertEquals("name", new String(StringUtils.substring(chars, 6, 10)));
      // The empty field between the two commas counts, giving three parts.
      assertEquals(3, StringUtils.split("a,,b", ',').size());
      assertEquals("12.50", StringUtils.formatPrice(12.5));
   }

   @Test
   public void hexGoesBothWays()
   {
      byte[] bytes = {0, 15, -1, 127, -128};
      assertEquals("000fff7f80", StringUtils.bytesToHexString(bytes));
      assertArrayEquals(bytes, StringUtils.hexStringToBytes("000fff7f80"));
   }

   @Test
   public void hashtableKeepsEntriesThroughGrowthAndRemove()
   {
      Hashtable_so h = new Hashtable_so();
      for (int i = 0; i < 100; i++)
         h.put("k" + i, i);
      // Putting an existing key replaces its value, so the size stays 100.
      h.put("k5", "five");
      assertEquals(100, h.size);
      assertEquals("five", h.remove("k5"));
      assertNull(h.remove("k5"));
      assertEquals(99, h.size);
      assertEquals(99, h.returnArrayOfEntries().length);
      for (int i = 0; i < 100; i++)
         assertEquals(i == 5 ? null : (Object)i, h.get("k" + i));
   }
}
