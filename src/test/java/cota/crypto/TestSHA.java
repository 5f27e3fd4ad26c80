/*
 * Checks that one SHA instance returns the same 40-character hex digest for repeated calls on the
 * same string, and that encodeString followed by returnDigest yields a fixed 20-byte array.
 */
package cota.crypto;

import org.junit.Assert;
import org.junit.Test;

/**
 * Unit tests for SHA
 *
 *
 */
public class TestSHA{

   @Test
   public void returnHexDigestTest(){
      SHA sha=new SHA();
      String hexDigest=sha.returnHexDigest("input string");
      Assert.assertEquals("b1a39a26ea62a5c075cd3cb5aa46492c8e1134b7",hexDigest);
      hexDigest=sha.returnHexDigest("input string");
      Assert.assertEquals("b1a39a26ea62a5c075cd3cb5aa46492c8e1134b7",hexDigest);
   }

   @Test
   public void encodeStringTest(){
      SHA sha=new SHA();
      sha.encodeString("abc");
      byte[] digest=sha.returnDigest();
      Assert.assertArrayEquals(new byte[]{-87,-103,62,54,71,6,-127,106,-70,62,37,113,120,80,-62,108,-100,-48,-40,-99},digest);
   }
}
