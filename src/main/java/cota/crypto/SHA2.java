/*
 * Computes a SHA-256 digest. preprocess pads a message to whole 64-byte chunks and appends its bit
 * length. encodeBytes then calls breakChunk for each chunk, which loads sixteen big-endian words,
 * and processChunk, which expands them and folds 64 rounds into the state. returnDigest renders
 * the eight state words as hex. encodeBytes needs preprocessed input, and it allocates its own
 * arrays, so calls share no state.
 */
package cota.crypto;

import cota.util.StringUtils;
import cota.util.Util;

/**
 * SHA-256 hash implementation.
 *
 */
public class SHA2{
  /**
   * Unused.
   */
  static final boolean debug=false;
  /**
   * Starting state for each digest; encodeBytes copies it into a fresh array, so this array is
   * only read.
   */
  static int H0[]={0x6A09E667,0xBB67AE85,0x3C6EF372,0xA54FF53A,0x510E527F,0x9B05688C,0x1F83D9AB,0x5BE0CD19};
  /**
   * One constant per round, added in round i of processChunk.
   */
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
   * Preprocess bytes to hash.
   *
   * @param message byte array to preprocess
   * @return byte[]
   */        
   public static byte[] preprocess(byte[] message){
      // Padding reaches 56 bytes past a multiple of 64, leaving eight for the length, and numToAdd
      // includes the 0x80 marker byte. Examples: 3 bytes adds 53 for a 64-byte result; 60 bytes
      // adds 60 for 128; an empty message adds 56 for 64.
      int n=message.length%64,
          numToAdd;
      if(n<56)numToAdd=56-n;
      else numToAdd=120-n;
      
      byte[] bytes=new byte[message.length+numToAdd+8];
      for(int i=0;i<message.length;i++)bytes[i]=message[i];

      // The remaining padding bytes are already zero from the allocation.
      bytes[message.length]=(byte)0x80;

      long length=message.length<<3;

      // add on the length
      int index=bytes.length-8;
      // Bit count goes big-endian into the last eight bytes, e.g. 3 bytes gives 24 bits and a
      // final byte of 0x18.
      bytes[index++]=(byte)((length>>56)&0xFFL);
      bytes[index++]=(byte)((length>>48)&0xFFL);
      bytes[index++]=(byte)((length>>40)&0xFFL);
      bytes[index++]=(byte)((length>>32)&0xFFL);
      bytes[index++]=(byte)((length>>24)&0xFFL);
      bytes[index++]=(byte)((length>>16)&0xFFL);
      bytes[index++]=(byte)((length>>8)&0xFFL);
      bytes[index++]=(byte)((length)&0xFFL);
      return bytes;
   }


   /**
    * >>> fills with zeros while the left shift moves the low bits to the top, so or-ing them
    * rotates the unsigned word.
    */
   public static int rightRotate(int theNumber,int bitsToShift){
      return (theNumber>>>bitsToShift)|(theNumber<<(32-bitsToShift));
   }


   /**
    * Expects w[0..15] filled by breakChunk for this chunk; bytes is not read. The result is added
    * into H in place, so chunks must be processed in order.
    */
   public void processChunk(byte[] bytes,int[] H,int[] w){
      // Entries 16..63 left from the previous chunk are overwritten here before any round reads
      // them.
      for(int i=16;i<64;i++){
         int s0=rightRotate(w[i-15],7)^rightRotate(w[i-15],18)^(w[i-15]>>>3);
         int s1=rightRotate(w[i-2],17)^rightRotate(w[i-2],19)^(w[i-2]>>>10);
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
         int s1=rightRotate(e,6)^rightRotate(e,11)^rightRotate(e,25);
         int ch=(e&f)^((~e)&g);
         int temp=h+s1+ch+k[i]+w[i];
         // d takes temp before the shift below, so the new e is the old d plus temp.
         d+=temp;
         int s0=rightRotate(a,2)^rightRotate(a,13)^rightRotate(a,22);
         int maj=((b^c)&a)^(b&c);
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

      // int wraparound makes these additions mod 2^32.
      H[0]+=a;
      H[1]+=b;
      H[2]+=c;
      H[3]+=d;
      H[4]+=e;
      H[5]+=f;
      H[6]+=g;
      H[7]+=h;
   }

   public void breakChunk(byte[] bytes,int[] w,int chunkNum){
      int offset=chunkNum<<6;
      for(int i=0;i<16;i++){ // 4*16=64
         // Masks drop the sign extension of negative bytes, e.g. byte 0x80 would otherwise set
         // every high bit of w4.
         int w1=(bytes[offset]<<24)&0xFF000000,
             w2=(bytes[offset+1]<<16)&0x00FF0000,
             w3=(bytes[offset+2]<<8)&0x0000FF00,
             w4=(bytes[offset+3])&0xFF;
         w[i]=w1+w2+w3+w4;
         offset+=4;
      }
   }

   /**
    * Integer.toHexString prints negatives as unsigned, so every int yields at most eight digits,
    * padded here to exactly eight, e.g. 0x1f becomes 0000001f.
    */
   public static String returnHexString(int n){
      String pad="00000000";
      String theString=Integer.toHexString(n);
      theString=theString.toLowerCase();
      return pad.substring(0,8-theString.length())+theString;
   }

   public int[] encodeBytes(byte[] bytes){
      int[] H=new int[8];
      for(int i=0;i<8;i++)H[i]=H0[i];
      int[] w=new int[64];
      // Chunk count is length/64, so a tail shorter than 64 bytes is not hashed.
      int numChunks=bytes.length>>6;
      for(int i=0;i<numChunks;i++){
         breakChunk(bytes,w,i);
         processChunk(bytes,H,w);
      }
      return H;
   }

   public static String returnDigest(int[] H){
      return returnHexString(H[0])+returnHexString(H[1])+returnHexString(H[2])+returnHexString(H[3])+
             returnHexString(H[4])+returnHexString(H[5])+returnHexString(H[6])+returnHexString(H[7]);
   }

   public String returnHexDigest(String theString){
      // This getBytes overload keeps only the low 8 bits of each char.
      byte[] bytes=new byte[theString.length()];
      theString.getBytes(0,bytes.length,bytes,0);
      bytes=preprocess(bytes);

      int[] H=encodeBytes(bytes);

      return returnHexString(H[0])+returnHexString(H[1])+returnHexString(H[2])+returnHexString(H[3])+
             returnHexString(H[4])+returnHexString(H[5])+returnHexString(H[6])+returnHexString(H[7]);

   }

   /**
    * Hashes the preprocessed first argument 10,000,000 times, prints the first digest and then
    * n/elapsed/1024 per second; any Throwable, including a missing argument, goes to Util.printX.
    */
   public static void main(String[] args){
      try{
         SHA2 se=new SHA2();

         long start=System.currentTimeMillis();
         byte[] bytes=new byte[args[0].length()];
         args[0].getBytes(0,bytes.length,bytes,0);
         bytes=preprocess(bytes);
         int n=10000000;
         for(int i=0;i<n;i++){
           int[] H=se.encodeBytes(bytes);
   
           if(i==0){
              System.out.println(returnDigest(H));
           }
         }
         long elapsed=(System.currentTimeMillis()-start)/1000;
         System.out.println(StringUtils.formatPrice(n/elapsed/1024)+" KHash/s");
      }catch(Throwable x){Util.printX("",x);}
   }
}
