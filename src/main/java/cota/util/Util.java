package cota.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Util
{
   public static void printX(Throwable theX)
   {
      printX("", theX);
   }

   public static void printX(String message, Throwable theX)
   {
      System.out.println(message + " " + theX);
      System.out.println(getExceptionText(theX));
   }

   public static void print(String s)
   {
      System.out.println(s);
   }

   public static void printPlain(String s)
   {
      System.out.print(s);
   }

   public static String getExceptionText(Throwable theX)
   {
      StringWriter sw = new StringWriter();
      // A null throwable gives empty text rather than a NullPointerException.
      if (theX != null)
         theX.printStackTrace(new PrintWriter(sw));
      return sw.toString();
   }

   /**
    * The bytes the JVM can still allocate: what is free now plus what the heap may still grow by.
    */
   public static long getAvailableMemory()
   {
      Runtime r = Runtime.getRuntime();
      // Example: max 256 MB, total 100 MB and free 30 MB give 186 MB.
      return r.maxMemory() - r.totalMemory() + r.freeMemory();
   }
}
