package cota.crypto;

import org.junit.Assert;
import org.junit.Test;

/**
 * Unit tests for Murmur hash method
 *
 *
 */
public class TestMurmur{


   /**
   * Test for Murmur.hash(String v,int seed)
   */
   @Test
   public void hashTest(){
      // Fixed expected values for the string and seed overloads; changing the hash algorithm or
      // string encoding breaks these.
      Assert.assertEquals(2049787148L,Murmur.hash("abc",123));
      Assert.assertEquals(1418692442L,Murmur.hash("abc",1234));
   }

   /**
   * Test for Murmur.hash(byte[] v,int seed)
   */
   @Test
   public void hashTest2(){
      // The byte[] overload hashes the platform-default encoding of these ASCII strings.
      Assert.assertEquals(416012514L,Murmur.hash("input bytes".getBytes(),123));
      Assert.assertEquals(2026557999L,Murmur.hash("input bytes2".getBytes(),123));
   }

   /**
   * Test for Murmur.hash(long v,int seed) and other similar methods
   */
   @Test
   public void hashTest3(){
      Assert.assertEquals(677009186L,Murmur.hash(123L,10));
      Assert.assertEquals(599920313L,Murmur.hash(123L,0));
      // The single-argument overload must match seed 0.
      Assert.assertEquals(599920313L,Murmur.hash(123L));
   }
}
