/*
 * Computes a SHA-256 digest, doing bitwise xor and and through two 65536-entry byte tables and
 * doing shifts by dividing and multiplying with the twoN powers of two. preprocess pads the
 * message, and encodeBytes walks its 64-byte chunks. For each chunk, breakChunk loads sixteen
 * big-endian words and processChunk expands them and runs 64 rounds on the state array H. xor and
 * and split each operand into four unsigned bytes, look up each byte pair and rebuild the word.
 * The static initializer fills the tables when the class loads, before any method can use them.
 */
package cota.crypto;

import cota.util.StringUtils;
import cota.util.Util;

/**
 * SHA-256 implementation that does xor and and through byte lookup tables.
 *
 */
public class SHA2B{
   static final boolean debug=false;

   /**
    * twoN holds 2 to the power N, with larger values built up from 2048; the largest, two30, still
    * fits in a positive int.
    */
   static final int two0=1,two1=2,two2=4,two3=8,two4=16,two5=32,
         two6=64,two7=128,two8=256,two9=512,two10=1024,two11=2048,two12=2048*2,
         two13=2048*2*2,two14=2048*2*2*2,two15=2048*2*2*2*2,two16=2048*2*2*2*2*2,
         two17=2048*2*2*2*2*2*2,two18=2048*2*2*2*2*2*2*2,
         two19=2048*2*2*2*2*2*2*2*2,
         two20=2048*2*2*2*2*2*2*2*2*2,
         two21=2048*2*2*2*2*2*2*2*2*2*2,
         two22=2048*2*2*2*2*2*2*2*2*2*2*2,
         two23=2048*2*2*2*2*2*2*2*2*2*2*2*2,
         two24=2048*2*2*2*2*2*2*2*2*2*2*2*2*2,
         two25=2048*2*2*2*2*2*2*2*2*2*2*2*2*2*2,
         two26=2048*2*2*2*2*2*2*2*2*2*2*2*2*2*2*2,
         two27=2048*2*2*2*2*2*2*2*2*2*2*2*2*2*2*2*2,
         two28=2048*2*2*2*2*2*2*2*2*2*2*2*2*2*2*2*2*2,
         two29=2048*2*2*2*2*2*2*2*2*2*2*2*2*2*2*2*2*2*2,
         two30=2048*2*2*2*2*2*2*2*2*2*2*2*2*2*2*2*2*2*2*2;

   // H denotes the beginning 32 bits of the fractional part of the square roots of the first 8 primes
   static int H0[]={0x6A09E667,0xBB67AE85,0x3C6EF372,0xA54FF53A,0x510E527F,0x9B05688C,0x1F83D9AB,0x5BE0CD19};

   // k are the first 32 bits of the fractional part of the cube root of the first 64 primes
   static int k[]=
        { 0x428a2f98,0x71374491,0xb5c0fbcf,0xe9b5dba5,0x3956c25b,0x59f111f1,0x923f82a4,0xab1c5ed5,
	            0xd807aa98,0x12835b01,0x243185be,0x550c7dc3,0x72be5d74,0x80deb1fe,0x9bdc06a7,0xc19bf174,
	            0xe49b69c1,0xefbe4786,0x0fc19dc6,0x240ca1cc,0x2de92c6f,0x4a7484aa,0x5cb0a9dc,0x76f988da,
	            0x983e5152,0xa831c66d,0xb00327c8,0xbf597fc7,0xc6e00bf3,0xd5a79147,0x06ca6351,0x14292967,
	            0x27b70a85,0x2e1b2138,0x4d2c6dfc,0x53380d13,0x650a7354,0x766a0abb,0x81c2c92e,0x92722c85,
	            0xa2bfe8a1,0xa81a664b,0xc24b8b70,0xc76c51a3,0xd192e819,0xd6990624,0xf40e3585,0x106aa070,
	            0x19a4c116,0x1e376c08,0x2748774c,0x34b0bcb5,0x391c0cb3,0x4ed8aa4a,0x5b9cca4f,0x682e6ff3,
	            0x748f82ee,0x78a5636f,0x84c87814,0x8cc70208,0x90befffa,0xa4506ceb,0xbef9a3f7,0xc67178f2
   };

   /**
    * Each table holds the result for bytes x and y at y*256+x; xor and and index with the first
    * operand times 256, which gives the same value because both operations are symmetric.
    */
   static byte xorTable[]=null,andTable[]=null;
   static{
     xorTable=new byte[256*256];
     andTable=new byte[256*256];
     for(int x=0;x<256;x++){
        for(int y=0;y<256;y++){
           byte xbyte=(byte)x,ybyte=(byte)y;
           xorTable[y*256+x]=(byte)(xbyte^ybyte);
           andTable[y*256+x]=(byte)(xbyte&ybyte);
        }
     }
   } // static
        

   /**
   * Preprocess bytes to hash.
   *
   * @param message byte array to preprocess
   * @return byte[]
   */        
   public static byte[] preprocess(byte[] message){
      // Subtracting d*64 leaves length mod 64, so 56 or more leftover bytes spill the padding into
      // one extra chunk.
      int d=message.length/64,
          n=message.length-d*64,
          numToAdd;
      if(n<56)numToAdd=56-n;
      else numToAdd=120-n;
      
      byte[] bytes=new byte[message.length+numToAdd+8];
      for(int i=0;i<message.length;i++)bytes[i]=message[i];

      // include the 1 bit (end of prev message)
      bytes[message.length]=(byte)0x80;

      long length0=message.length*8;

      // append the length
      int index=bytes.length-8;

      // The upper four length bytes are written as zero, so only the low 32 bits of the bit count
      // are stored.
      bytes[index++]=0;
      bytes[index++]=0;
      bytes[index++]=0;
      bytes[index++]=0;
      length0=length0&0xffffffffL;

      // Dividing by 2^24, 2^16 and 2^8, then casting to byte, keeps bits 31-24, 23-16, 15-8 and
      // 7-0 in big-endian order, e.g. 100 bytes gives 800 bits and bytes 0,0,3,32.
      byte b1=(byte)(length0/(two24)),
           b2=(byte)(length0/(two16)),
           b3=(byte)(length0/(two8)),
           b4=(byte)(length0);

      bytes[index++]=b1;
      bytes[index++]=b2;
      bytes[index++]=b3;
      bytes[index++]=b4;

      return bytes;
   }


   /**
    * Handles only the ten rotation amounts that processChunk uses; any other amount prints a
    * message and returns 0.
    */
   public static int rightRotate(int theNumber,int bitsToShift){
      // rotation by division and multiplication, only for the shifts SHA-256 uses
      long theNumber1=((long)theNumber)&0xffffffffL;
      int temp;
      switch(bitsToShift){
         // Dividing the unsigned long by 2^n shifts right with zero fill. Multiplying the int by
         // 2^(32-n) overflows, leaving only its low n bits at the top. The two parts use disjoint
         // bits, so adding equals or-ing; e.g. n=2, x=1 gives 0 + 2^30 = 0x40000000.
         case 2:temp=(int)(theNumber1/(two2))+two30*theNumber;break;
         case 6:temp=(int)(theNumber1/two6)+two26*theNumber;break;
         case 7:temp=(int)(theNumber1/(two7))+two25*theNumber;break;
         case 11:temp=(int)(theNumber1/two11)+two21*theNumber;break;
         case 13:temp=(int)(theNumber1/two13)+two19*theNumber;break;
         case 17:temp=(int)(theNumber1/two17)+two15*theNumber;break;
         case 18:temp=(int)(theNumber1/two18)+two14*theNumber;break;
         case 19:temp=(int)(theNumber1/(two19))+two13*theNumber;break;
         case 22:temp=(int)(theNumber1/two22)+theNumber*two10;break;
         case 25:temp=(int)(theNumber1/two25)+theNumber*two7;break;
         default:{
            System.out.println("Rotation not found: "+bitsToShift);
            temp=0;
         }
      }

      return temp;
   }


    /**
     * Splits both operands into four unsigned bytes, most significant first, looks up each pair in
     * xorTable and recombines them with the same weights.
     */
    public static int xor(int xi,int yi){
       // Masking to an unsigned long keeps the divisions below from rounding negative values
       // toward zero.
       long x=((long)xi)&0xffffffffL;
       long y=((long)yi)&0xffffffffL;

      // The byte cast keeps the low 8 bits of the quotient, and adding 256 maps negatives into
      // 0..255; e.g. 0xFF000001 divided by 2^24 is 255, cast to -1, then corrected to 255.
      int x1=(byte)(x/(two24));
      if(x1<0)x1+=256;
      int x2=(byte)(x/(two16));
      if(x2<0)x2+=256;
      int x3=(byte)(x/(two8));
      if(x3<0)x3+=256;
      int x4=(byte)x;
      if(x4<0)x4+=256;
      int y1=(byte)(y/(two24));
      if(y1<0)y1+=256;
      int y2=(byte)(y/(two16));
      if(y2<0)y2+=256;
      int y3=(byte)(y/(two8));
      if(y3<0)y3+=256;
      int y4=(byte)y;
      if(y4<0)y4+=256;

      // Table bytes above 127 come back negative and are corrected the same way before weighting.
      int z1=xorTable[x1*256+y1];
      if(z1<0)z1+=256;
      int z2=xorTable[x2*256+y2];
      if(z2<0)z2+=256;
      int z3=xorTable[x3*256+y3];
      if(z3<0)z3+=256;
      int z4=xorTable[x4*256+y4];
      if(z4<0)z4+=256;

      // When z1 is 128 or more the int product wraps, which sets the sign bit the result needs.
      return z1*two24+z2*two16+z3*two8+z4;
   }

    /**
     * Same byte decomposition as xor, reading andTable instead.
     */
    public static int and(int xi,int yi){
       long x=((long)xi)&0xffffffffL;
       long y=((long)yi)&0xffffffffL;

      int x1=(byte)((x)/(two24));
      if(x1<0)x1+=256;
      int x2=(byte)((x)/(two16));
      if(x2<0)x2+=256;
      int x3=(byte)((x)/(two8));
      if(x3<0)x3+=256;
      int x4=(byte)x;
      if(x4<0)x4+=256;
      int y1=(byte)((y)/(two24));
      if(y1<0)y1+=256;
      int y2=(byte)((y)/(two16));
      if(y2<0)y2+=256;
      int y3=(byte)((y)/(two8));
      if(y3<0)y3+=256;
      int y4=(byte)y;
      if(y4<0)y4+=256;

      int z1=andTable[x1*256+y1];
      if(z1<0)z1+=256;
      int z2=andTable[x2*256+y2];
      if(z2<0)z2+=256;
      int z3=andTable[x3*256+y3];
      if(z3<0)z3+=256;
      int z4=andTable[x4*256+y4];
      if(z4<0)z4+=256;

      return z1*two24+z2*two16+z3*two8+z4;
   }

   /**
    * Expects w[0..15] from breakChunk; bytes is not read. H is updated in place, so chunks must
    * arrive in order.
    */
   public void processChunk(byte[] bytes,int[] H,int[] w){
      for(int i=16;i<64;i++){
         int s0=xor(rightRotate(w[i-15],7),rightRotate(w[i-15],18));
         // Unsigned division by two3 and two10 gives the logical right shifts by 3 and 10.
         s0=xor(s0,(int)((((long)w[i-15])&0xffffffffL)/two3));
         int s1=xor(rightRotate(w[i-2],17),rightRotate(w[i-2],19));
         s1=xor(s1,(int)((((long)w[i-2])&0xffffffffL)/(two10)));
         w[i]=w[i-16]+s0+w[i-7]+s1;
      }
    
      int a=H[0];
      int b=H[1];
      int c=H[2];
      int d=H[3];
      int e=H[4];
      int f=H[5];
      int g=H[6];
      int h=H[7];


      for(int i=0;i<64;i++){
         int s1=xor(rightRotate(e,6),rightRotate(e,11));
         s1=xor(s1,rightRotate(e,25));
         // (-1)-e equals the two's complement ~e, so ch takes f's bit where e has a 1 and g's bit
         // where e has a 0.
         int ch=xor(and(e,f),and((-1)-(e),g));
         // Sums use plain int addition, which wraps mod 2^32 without tables.
         int temp=h+s1+ch+k[i]+w[i];
         d+=temp;
         int s0=xor(rightRotate(a,2),rightRotate(a,13));
         s0=xor(s0,rightRotate(a,22));
         // Sets each bit that is set in at least two of a, b and c.
         int maj=xor(and(a,xor(b,c)),and(b,c));
         temp+=s0+maj;

         h=g;
         g=f;
         f=e;
         e=d;
         d=c;
         c=b;
         b=a;
         a=temp;
      }

      H[0]+=a;
      H[1]+=b;
      H[2]+=c;
      H[3]+=d;
      H[4]+=e;
      H[5]+=f;
      H[6]+=g;
      H[7]+=h;
   }

   /**
    * Builds each word big-endian from four bytes, adding 256 to negative bytes so each lies in
    * 0..255 before weighting.
    */
   public void breakChunk(byte[] bytes,int[] w,int chunkNum){
      int offset=chunkNum<<6;
      for(int i=0;i<16;i++){ // 4*16=64
         int w1=bytes[offset];
         if(w1<0)w1=w1+256;
         int w2=bytes[offset+1];
         if(w2<0)w2=w2+256;
         int w3=bytes[offset+2];
         if(w3<0)w3=w3+256;
         int w4=bytes[offset+3];
         if(w4<0)w4=w4+256;
         w[i]=w1*two24+w2*two16+w3*(two8)+w4;
         offset+=4;
      }
   }

   /**
    * Pads Integer.toHexString output to eight digits; negative words print as their unsigned
    * value.
    */
   public static String returnHexString(int n){
      String pad="00000000";
      String theString=Integer.toHexString(n);
      theString=theString.toLowerCase();
      return pad.substring(0,8-theString.length())+theString;
   }

   /**
   * Create a digest for the byte array.
   *
   * @param bytes Byte array to hash - the length should be a multiple of 64)
   * @return int[] - The hash (beginning of the array is the beginning of the hashcode - use returnHexString 
   * to process).
   */
   public int[] encodeBytes(byte[] bytes){
      // A fresh state for each call leaves the static H0 unchanged and keeps calls independent.
      int[] H=new int[8];
      for(int i=0;i<8;i++)H[i]=H0[i];
      int[] w=new int[64];
      // Bytes past the last full chunk are ignored, so the input must come from preprocess.
      int numChunks=bytes.length>>6;
      for(int i=0;i<numChunks;i++){
         breakChunk(bytes,w,i);
         processChunk(bytes,H,w);
      }
      return H;
   }


   /**
   * Return a hexadecimal String representing the digest int array.
   *
   **/
   public static String returnDigest(int[] H){
      return returnHexString(H[0])+returnHexString(H[1])+returnHexString(H[2])+returnHexString(H[3])+
             returnHexString(H[4])+returnHexString(H[5])+returnHexString(H[6])+returnHexString(H[7]);
   }

   /**
   *  Return a hexadecimal String representing a digest for the input string.
   *
   * @param theString The string to hash
   * @return String
   */
   public String returnHexDigest(String theString){
      byte[] bytes=new byte[theString.length()];
      // This getBytes overload keeps only the low 8 bits of each char.
      theString.getBytes(0,bytes.length,bytes,0);
      bytes=preprocess(bytes);
      int[] H=encodeBytes(bytes);

      return returnHexString(H[0])+returnHexString(H[1])+returnHexString(H[2])+returnHexString(H[3])+
             returnHexString(H[4])+returnHexString(H[5])+returnHexString(H[6])+returnHexString(H[7]);
   }


   /*************************************
   * Test method for class.  Prints the digest of the first argument and the hashing performance.
   *
   * @param args String[] - the digest for the first arg is printed
   **********************/
   public static void main(String[] args){
      // Any Throwable, including a missing first argument, is passed to Util.printX.
      try{
         System.out.println("K SIZE: "+k.length);
         SHA2B se=new SHA2B();

         long start=System.currentTimeMillis();
         byte[] bytes=new byte[args[0].length()];
         args[0].getBytes(0,bytes.length,bytes,0);
         bytes=preprocess(bytes);
         // The printed rate is n divided by whole elapsed seconds, then by 1024.
         int n=1000000;
         for(int i=0;i<n;i++){
           int[] H=se.encodeBytes(bytes);

           if(i==0){
              System.out.println(returnDigest(H));
           }
         }
         long elapsed=(System.currentTimeMillis()-start)/1000;
         System.out.println(StringUtils.formatPrice(n/elapsed/1024)+" KHash/s");
      }catch(Throwable x){Util.printX("",x);}
   } // main
}
