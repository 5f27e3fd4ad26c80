/*
 * Reports each distinct error message once: it prints the message framed by hash lines with
 * MapServer.myIP appended, prints any exception, and emails the text and the exception text
 * through AmazonAWS. Messages arriving within sixty seconds of startupTime are dropped without
 * being recorded, so they can still be reported later.
 */
package cota.util;

import cota.ganesha.MapServer;
import cota.networking.AmazonAWS;

public class ErrorHandler
{
    static Hashtable_so reported = new Hashtable_so();

    public static long startupTime = 0;

    /**
     * A startupTime of 1 is already far past the sixty-second window, so reports go out at once,
     * and init keeps it because init only overwrites 0.
     */
    public static void show()  {   startupTime = 1L;  }

    public static void init()
    {
        if ( startupTime == 0L)  {  startupTime = System.currentTimeMillis();            }
    }

    public static void error(String error, Throwable theX)
    {
        // dont allow too many too soon after startup
        if (System.currentTimeMillis() - startupTime >= 60000L && reported.get(error) == null)
        {
            // The key is recorded before the origin suffix is added, so duplicates are matched on
            // the bare message.
            reported.put(error, "");

            error += "\nOriginating from: " + MapServer.myIP;

            System.out.println("################################################");
            System.out.println(error);
            System.out.println("################################################");

            if (theX != null)   Util.printX(theX);

            try
            {
                if (theX != null)    AmazonAWS.sendEmail("robot@mail.example", "alerts@mail.example", "CODEX ERROR", error + "\n\n\n" + Util.getExceptionText(theX));
                else                 AmazonAWS.sendEmail("robot@mail.example", "alerts@mail.example", "CODEX ERROR", error);
            }
            catch (Throwable t)     {  Util.printX(t);  }
        }
    }
    public static void error(String error)   {   error(error, null);  }
}
