/*
 * STAND-IN for Amazon's mail-sending service, which can't be had here. sendEmail writes each
 * mail as one file (From, To, Subject, a blank line, the body) into the folder named by the
 * system property aws.outbox (default outbox); getDailyQuota returns the system property
 * aws.dailyQuota (default 200).
 */
package cota.networking;

import cota.io.OutStream;

import java.io.File;
import java.io.FileOutputStream;

public class AmazonAWS
  {
  static int count = 0;

  public static synchronized void sendEmail( String from, String to, String subject, String body) throws Throwable
    {
    File outbox = new File( System.getProperty( "aws.outbox", "outbox"));
    outbox.mkdirs();
    File f = new File( outbox, System.currentTimeMillis() + "-" + (count++));
    OutStream out = new OutStream( new FileOutputStream( f));
    out.writeLine( "From: " + from);
    out.writeLine( "To: " + to);
    out.writeLine( "Subject: " + subject);
    out.writeLine( "");
    out.writePlainString( body);
    out.close();
    }

  public static double getDailyQuota() throws Throwable
    {
    return Double.parseDouble( System.getProperty( "aws.dailyQuota", "200"));
    }
  }
