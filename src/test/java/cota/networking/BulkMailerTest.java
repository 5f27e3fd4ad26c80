/*
 * Runs BulkMailer as a separate program against a temporary folder and checks the mail files left
 * in its outbox. Each message in mail_to_send goes once to each listed subscriber except those in
 * unsubscribers. A second run mails only the subscribers from files newer than those already
 * handled. The second test checks that an unsubscribe made through one BulkMailer is merged into
 * the unsubscribers file by the next one built, and that pending_unsubscribers is then empty.
 */
package cota.networking;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BulkMailerTest
  {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  File dir;

  void write( String name, String text) throws Throwable
    {
    Files.write( new File( dir, name).toPath(), text.getBytes());
    }

  /**
   * Runs the program in the folder above pontiflex/ and returns what it printed.
   */
  String run() throws Throwable
    {
    File log = new File( tmp.getRoot(), "log");
    // The outbox path is relative to the working directory, the temp root, which is also the
    // folder above pontiflex/ where the program looks.
    Process p = new ProcessBuilder( System.getProperty( "java.home") + "/bin/java", "-Daws.outbox=outbox", "-Daws.dailyQuota=86400000",
      "-cp", System.getProperty( "java.class.path"), "cota.networking.BulkMailer").directory( tmp.getRoot())
      .redirectErrorStream( true).redirectOutput( log).start();
    // Fails if the program has not exited within two minutes.
    Assert.assertTrue( p.waitFor( 120, TimeUnit.SECONDS));
    return( new String( Files.readAllBytes( log.toPath())));
    }

  List<String> outbox() throws Throwable
    {
    List<String> mails = new ArrayList<>();
    // listFiles gives no fixed order, so both this list and the expected one are sorted before
    // they are compared.
    for( File f : new File( tmp.getRoot(), "outbox").listFiles())
      mails.add( new String( Files.readAllBytes( f.toPath())));
    Collections.sort( mails);
    return( mails);
    }

  static List<String> mails( String... users)
    {
    List<String> mails = new ArrayList<>();
    for( String user : users)
      for( String n : new String[] { "one", "two"})
        mails.add( "From: support@mailer.example\r\nTo: " + user + "@example.net\r\nSubject: Subject " + n + "\r\n\r\nBody " + n
          + "\n\n\n-----------\nto unsubscribe: http://mailer.example/unsubscribe.htm?email=" + user + "%40example.net\n");
    Collections.sort( mails);
    return( mails);
    }

  @Test
  public void sendsEachMailOnce() throws Throwable
    {
    dir = tmp.newFolder( "pontiflex");
    for( String d : new String[] { "mail_to_send", "mail_progress", "subscribers", "pending_unsubscribers"})
      new File( dir, d).mkdir();
    write( "mail_to_send/one", "Subject one\nBody one\n");
    write( "mail_to_send/two", "Subject two\nBody two\n");
    // Named so that this folder lists the newer file first.
    write( "subscribers/1700000200000", "timestamp,email,zip\n1700000190000,cid@example.net,10003\n1700000195000,dee@example.net,10004\n");
    write( "subscribers/1700000100000", "timestamp,email,zip\n1700000090000,ann@example.net,10001\n1700000095000,bob@example.net,10002\n");
    // A subscribers file with only its header line adds nobody.
    write( "subscribers/1700000150000", "timestamp,email,zip\n");
    // The unsubscribed address gets nothing here, and nothing in the second run either, where it
    // shows up again.
    write( "unsubscribers", "bob@example.net\n");
    Assert.assertTrue( run().contains( "FINISHED SENDING ALL MAILS"));
    // Two messages each for the three remaining subscribers, six files in all.
    Assert.assertEquals( mails( "ann", "cid", "dee"), outbox());

    // The next run starts after the files already mailed, with one written a millisecond after the last.
    write( "subscribers/1700000200001", "timestamp,email,zip\n1700000290000,eve@example.net,10005\n1700000295000,bob@example.net,10002\n");
    Assert.assertTrue( run().contains( "FINISHED SENDING ALL MAILS"));
    // The earlier mails are not sent again. Only the new file's remaining subscriber is added.
    Assert.assertEquals( mails( "ann", "cid", "dee", "eve"), outbox());
    }

  @Test
  public void unsubscribeLastsToNextStart() throws Throwable
    {
    dir = tmp.getRoot();
    new File( dir, "mail_to_send").mkdir();
    new File( dir, "pending_unsubscribers").mkdir();
    write( "unsubscribers", "bob@example.net\n");
    new BulkMailer( dir.getPath()).unsubscribe( "ann@example.net");
    // Building a second BulkMailer is what merges the pending unsubscribe into the file.
    new BulkMailer( dir.getPath());
    // Both addresses end up in the file, each ending in CRLF, with the new one first.
    Assert.assertEquals( "ann@example.net\r\nbob@example.net\r\n", new String( Files.readAllBytes( new File( dir, "unsubscribers").toPath())));
    Assert.assertEquals( 0, new File( dir, "pending_unsubscribers").list().length);
    }
  }
