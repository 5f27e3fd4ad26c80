/*
 * Runs a background thread that sends each queued mail to every address found in the subscriber
 * files, one address per loop pass, and spaces the passes so a day's quota is spread evenly. The
 * constructor loads the unsubscribe list before it starts run. unsubscribe can add addresses later
 * through the shared unsubscribersF table. Each mail has a cursor made of a subscriber file
 * timestamp and a line number, saved to its own progress file after every address, so a restart
 * resumes where the last run stopped. A mail is marked done once a pass finds no subscriber file
 * left at or after its cursor.
 */
package cota.networking;

import cota.io.DataObject;
import cota.io.InStream;
import cota.io.OutStream;
import cota.util.Hashtable_so;
import cota.util.Queue;
import cota.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

// Sends every mail in mail_to_send to all subscribers, one mail at a time, paced by
// the daily sending quota. Progress per mail is kept in mail_progress, and the loop
// ends once all mails have reached all subscribers.
public class BulkMailer implements Runnable
  {
  /**
   * Used as a set, with email strings as keys and empty strings as values; updateUnsubscribers and
   * unsubscribe fill it, and run reads it before every send.
   */
  Hashtable_so unsubscribersF = new Hashtable_so();
  /**
   * Read by run for every send; main assigns it only after the constructor has already started the
   * thread.
   */
  public String from = null;
  File rootDir = null;
  
  /**
   * Unsubscribers are loaded before the thread starts, so run's first check sees them; if
   * updateUnsubscribers throws, for example on a missing unsubscribers file, the constructor
   * throws and no thread is started.
   */
  public BulkMailer( String dir) throws Throwable
    {    
    rootDir = new File( dir);
    updateUnsubscribers();
    Thread t = new Thread( this);
    t.start();
    }
    
  /**
   * Works in two phases. Any error while loading ends run with nothing sent, while an error in the
   * send loop only skips the current pass. Each file in mail_to_send gives a subject from its
   * first line and a body from the rest.
   */
  @Override
  public void run() {
    long milliSecondDelay = 0;
    int numSubscribers = 0;
    boolean[] done;
    String[] subjects;
    String[] bodies;
    DataObject[] configs;
    File[] configFiles;
    Queue subscribers;
    try {
      File dir = new File( rootDir, "mail_to_send");
      // list returns null when the directory is missing, so mails.length then throws and the outer
      // catch ends run.
      String[] mails = dir.list();
      
      if( mails.length == 0) {
        System.out.println( "NO MAIL TO SEND");
        return;
        }

      done = new boolean[ mails.length];
      subjects = new String[ mails.length];
      bodies = new String[ mails.length];
      configs = new DataObject[ mails.length];
      configFiles = new File[ mails.length];
      
      for( int i=0; i < configs.length; i++) {
        File f = new File( dir, mails[i]);
        InStream in = new InStream(new FileInputStream( f));
        Queue lines = in.readLines();
        in.close();
        subjects[i] = (String) lines.elementAt( 0);
        StringBuffer sb = new StringBuffer();
        
        for( int j=1; j < lines.size(); j++) {
          String line = (String) lines.elementAt(j);
          sb.append( line);
          sb.append( "\n");
          }
          
        bodies[i] = sb.toString();        
        // Progress files take the mail file name plus .do; the default last_line of 1 points at
        // the first address, because slot 0 of each users Queue built below holds the file name.
        File progressFile = new File( new File( rootDir, "mail_progress"), mails[i] + ".do");
        configFiles[i] = progressFile;
        
        if( progressFile.exists() == false) {
          configs[i] = new DataObject();
          configs[i].put("last_timestamp", 0);
          configs[i].put("last_line", 1);
          }  
        else {
          InStream progressIn = new InStream( new FileInputStream( progressFile));
          configs[i] = progressIn.readDataObject();
          progressIn.close();
          }
        }

      dir = new File( rootDir, "subscribers");
      // Every name here must parse as a long, or the sort throws and run ends.
      String[] timestampFiles = dir.list();
      // mail_progress skips files up to last_timestamp, so they must come in time order.
      Arrays.sort( timestampFiles, ( a, b) -> Long.compare( Long.parseLong( a), Long.parseLong( b)));
      subscribers = new Queue();
      
      for( int i=0; i < timestampFiles.length; i++) {
        File f = new File( dir, timestampFiles[i]);        
        System.out.println( "Processing: " + f);
        InStream in = new InStream( new FileInputStream( f));
        Queue lines = in.readLines();
        in.close();
        Queue users = new Queue();
        users.addObject( timestampFiles[i]);
        
        for( int j=1; j < lines.size(); j++) {
          String line = (String) lines.elementAt( j);
          
          try {
            int index = line.indexOf( ",");
            index++;
            int index2 = line.indexOf( ",", index);
            String email = line.substring( index, index2);
            users.addObject( email);
            numSubscribers++;
            }
          catch( Throwable e) {
            }  
          }
          
        subscribers.addObject( users);  
        }        
      }
    catch( Throwable e) {
      Util.printX( e);
      return;
      }
      
    // Each subscriber entry is a Queue, with the timestamp file name at position 0 and emails from position 1.    
    System.out.println( "---------------------");
    System.out.println( "NUMBER OF OUTGOING MAILS: " + subjects.length);
    System.out.println( "NUMBER OF SUBSCRIBERS: " + numSubscribers);
    System.out.println( "NUMBER OF UNSUBSCRIBERS: " + unsubscribersF.size);
    System.out.println( "---------------------");  
    int count = 0;
    
    while( true) {
      // The delay is refreshed every 100 passes, including the first; if the quota call fails, the
      // previous delay stays, which on the first pass is 0, so passes then run unthrottled until
      // the next refresh.
      if( (count % 100) == 0) {
        try {
          double dailyQuota = AmazonAWS.getDailyQuota();
          // Spreads a day's seconds over the quota: a quota of 50000 gives 86400 / 50000 = 1.728
          // seconds, so 1728 ms per pass.
          double secondsDelayPerEmail = (24*60*60) / dailyQuota;
          milliSecondDelay = (long) (1000.0*secondsDelayPerEmail);
          System.out.println( "---------------------");  
          System.out.println( "DAILY LIMIT: " + dailyQuota);
          System.out.println( "SECONDS DELAY PER EMAIL: " + secondsDelayPerEmail);
          System.out.println( "---------------------");  
          }
        catch( Throwable e) {
          Util.printX( e);
          }
        }
      
      long startTime = System.currentTimeMillis();

      try {
        boolean foundUnfinished = false;
        // From count modulo the mail count, each done mail advances count and the index, and an
        // unfinished one stops it there; with 3 mails, done = [true, false, true] and count 0, the
        // scan settles on index 1.
        int mailIndex = count % subjects.length;
        
        for( int i=0; i < subjects.length; i++) {
          if( done[ mailIndex] == true) {
            count++;
            mailIndex = count % subjects.length;
            }
          else
            foundUnfinished = true;
          }
          
        if( foundUnfinished == false) {
          System.out.println( "FINISHED SENDING ALL MAILS");
          return;
          }
          
        DataObject config = configs[ mailIndex];
        long lastTimestamp = config.getLong( "last_timestamp");
        int lastLine = config.getInt( "last_line");
        
        System.out.println( "LAST TIMESTAMP: " + lastTimestamp);
        System.out.println( "LAST LINE: " + lastLine);
        boolean sent = false;
        
        // Takes the first subscriber file, in time order, that is at or after the cursor timestamp
        // and has an address, sends to one address, saves the cursor and breaks, so a pass sends
        // at most one mail; with a cursor of 0 no file is skipped.
        for( int i=0; i < subscribers.size(); i++) {
          Queue users = (Queue) subscribers.elementAt( i);
          long timestamp = Long.parseLong((String) users.elementAt(0));
          
          if(( timestamp < lastTimestamp) && (lastTimestamp != 0))
            continue;
          
          // A file with no addresses (only the header) has nothing to send.
          if( users.size() == 1)
            continue;
          
          String email = (String) users.elementAt( lastLine);    
          String subject = subjects[ mailIndex];
          String body = bodies[ mailIndex];
          // The one-argument URLEncoder.encode uses the platform default charset to encode the
          // address.
          body += "\n\n-----------\nto unsubscribe: http://mailer.example/unsubscribe.htm?email=" + URLEncoder.encode( email) + "\n";
          
          if( unsubscribersF.get( email) == null) {
            System.out.println( email);            
            AmazonAWS.sendEmail( from, email, subject, body);
            sent = true;
            }
          else {  
            // An unsubscribed address still counts as handled, so the mail is not marked done and
            // the cursor moves past that address.
            sent = true;
            System.out.println( email + "(UNSUBSCRIBED)");            
            }
            
          lastLine++;
            
          if( lastLine >= users.size()) {
            lastTimestamp = timestamp + 1;
            lastLine = 1;
            }
            
          configs[ mailIndex].put( "last_timestamp", lastTimestamp);
          configs[ mailIndex].put( "last_line", lastLine);
          // The cursor is written to a temporary file and then moved over the real one, so a crash
          // mid-write leaves the old cursor whole; the same temp_config path serves every mail.
          File tempConfig = new File( rootDir, "temp_config");          
          OutStream out = new OutStream( new FileOutputStream( tempConfig));
          out.writeDataObject( configs[ mailIndex]);
          out.close();
          Files.move( tempConfig.toPath(), configFiles[ mailIndex].toPath(), StandardCopyOption.REPLACE_EXISTING);
          break;
          }
          
        // A pass that found no eligible file marks this mail done; run returns on the first pass
        // that finds every mail done.
        if( sent == false) {
          done[ mailIndex] = true;  
          }
        }
      catch( Throwable e) {
        // If a send throws, the cursor is not saved, so the same address is tried again on this
        // mail's next turn.
        Util.printX( e);
        }
        
      count++;
      // Wait out the rest of the per-mail delay.
      
      long elapsed = System.currentTimeMillis() - startTime;
      // Sleeps only for the part of the delay the pass did not use, plus 5 ms; a pass slower than
      // the delay goes on at once.
      long amountToSleep = milliSecondDelay - elapsed;
      
      if( amountToSleep > 0) {
        try {
          Thread.sleep( 5 + amountToSleep);
          }
        catch( Throwable e) {
          Util.printX( e);
          }
        }
      }  
    }
    
  /**
   * Writes the address to a new pending_unsubscribers file named by the current milliseconds,
   * where updateUnsubscribers merges it on the next start, and also adds it to the table so the
   * running loop skips it at once.
   */
  public synchronized void unsubscribe( String email) throws Throwable
    {
    System.out.println( "UNSUBSCRIBING: " + email);
    File dir = new File( rootDir, "pending_unsubscribers");           
    File f = new File( dir, "" + System.currentTimeMillis());
    OutStream out = new OutStream( new FileOutputStream( f));
    out.writeLine( email);
    out.close();
    
    unsubscribersF.put( email, "");
    }

  /**
   * Adds every line of each pending file and every non-empty line of the unsubscribers file to the
   * table and to one list. Pending files are deleted as they are read. The list, duplicates
   * included, is then written to updated_unsubscribers, which replaces unsubscribers. A missing
   * pending directory is allowed, but a missing unsubscribers file throws before anything is
   * written.
   */
  public void updateUnsubscribers() throws Throwable
    {
    Queue allUnsubscribers = new Queue();
    File dir = new File( rootDir, "pending_unsubscribers");               
    String[] files = dir.list();
    
    if( files != null) {    
      for( int i=0; i < files.length; i++) {
        File f = new File( dir, files[i]);
        InStream in = new InStream( new FileInputStream( f));
        Queue lines = in.readLines();
        
        for( int j=0; j < lines.size(); j++) {
          String email = (String) lines.elementAt( j);
          unsubscribersF.put( email, "");
          allUnsubscribers.addObject( email);
          }
          
        in.close();
        f.delete();
        }
      }
      
    File unsubscribers = new File( rootDir, "unsubscribers");  
    InStream in = new InStream( new FileInputStream( unsubscribers));
    Queue lines = in.readLines();
    
    for( int j=0; j < lines.size(); j++) {
      String email = (String) lines.elementAt( j);
      
      if( email.length() > 0) {
        unsubscribersF.put( email, "");
        allUnsubscribers.addObject( email);
        }
      }
      
    in.close();
    File updatedUnsubscribers = new File( rootDir, "updated_unsubscribers");       
    OutStream out = new OutStream( new FileOutputStream( updatedUnsubscribers));
    
    for( int i=0; i < allUnsubscribers.size(); i++) {
      String email = (String) allUnsubscribers.elementAt( i);
      out.writeLine( email);
      }
      
    out.close();
    unsubscribers.delete();
    updatedUnsubscribers.renameTo( unsubscribers);
    }
    
  /**
   * Starts the mailer on a fixed relative directory; the thread it starts keeps the program
   * running after main returns.
   */
  public static void main( String[] args) {
    try {
      BulkMailer bulkMailerF = new BulkMailer( "pontiflex");
      bulkMailerF.from = "support@mailer.example";      
      }
    catch( Throwable theX) {
      Util.printX( theX);
      }
    }
    
  }
