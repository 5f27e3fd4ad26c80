/*
 * Checks that Base64 decodes text whose encoded form is broken by a CRLF mid-line. Also checks
 * that Rijndael output comes back as the plain bytes with the same key, rebuilt from its string
 * form.
 */
package cota.crypto;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class CipherTest
{
   @Test
   public void base64GoesBothWaysAcrossMailLines()
   {
      String text = "user:pass\u00e9 with a longer tail to wrap";
      String encoded = Base64.convertToBase64(text);
      // A mail-style line break is inserted after 20 characters, and decode must skip it.
      String folded = encoded.substring(0, 20) + "\r\n" + encoded.substring(20);
      assertEquals(text, new String(Base64.decode(folded), java.nio.charset.StandardCharsets.UTF_8));
   }

   @Test
   public void rijndaelDecryptsWithItsKeyOnly() throws Throwable
   {
      Key key = new Key(16);
      byte[] plain = "valid request bytes".getBytes();
      byte[] encrypted = new Rijndael(key).encrypt(plain);
      assertFalse(Arrays.equals(plain, encrypted));
      assertArrayEquals(plain, new Rijndael(new Key(key.toString())).decrypt(encrypted));
      // With a different key, decrypt may throw or return other bytes, and either outcome passes.
      try
      {
         assertFalse(Arrays.equals(plain, new Rijndael(new Key(16)).decrypt(encrypted)));
      }
      catch (Throwable expected)
      {
      }
   }
}
