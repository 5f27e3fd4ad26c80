/*
 * Runs the mail listener as a separate program in a temporary folder and talks SMTP to it on port
 * 25 of loopback. A multipart mail whose base64 CSV part holds registrations is kept as a
 * subscribers file. A plain mail is kept in incoming_mail but answered with 503. Relaying is
 * refused before AUTH LOGIN and allowed after it. QUIT closes the session.
 */
package cota.networking;

import cota.io.InStream;
import cota.io.OutStream;
import cota.io.StreamClosedX;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PontiflexMailListenerTest
  {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  InStream in;
  OutStream out;

  /**
   * Each command line gets at most one reply line. A null reply is for DATA body lines, which get
   * no answer.
   */
  void say( String line, String reply) throws Throwable
    {
    out.writeLine( line);
    out.flush();
    if( reply != null)
      Assert.assertEquals( reply, in.readLine());
    }

  void mail( String text, String reply) throws Throwable
    {
    say( "MAIL FROM:<Sender@example.org>", "250 ok");
    say( "RCPT TO:<deals@example.com>", "250 ok");
    say( "DATA", "354 ok");
    for( String line : text.split( "\n"))
      say( line, null);
    // A line holding only a dot ends the data, and only then does the server reply.
    say( ".", reply);
    }

  @Test
  public void keepsRegistrationsAndMail() throws Throwable
    {
    File dir = tmp.getRoot();
    // The recipient the mails are sent to is the one listed here.
    Files.write( new File( dir, "local_accounts").toPath(), "deals@example.com\n".getBytes());
    new File( dir, "subscribers").mkdir();
    new File( dir, "incoming_mail").mkdir();
    // The domain argument shows up in the greeting and in the QUIT reply.
    Process p = new ProcessBuilder( System.getProperty( "java.home") + "/bin/java", "-cp", System.getProperty( "java.class.path"),
      "cota.networking.PontiflexMailListener", "example.com").directory( dir).inheritIO().start();
    try {
      Socket s = null;
      // Retries every 100 ms while the child starts up, and gives up by rethrowing after about 600
      // failed tries.
      for( int i=0; s == null; i++) {
        try {
          s = new Socket( "127.0.0.1", 25);
          }
        catch( Throwable theX) {
          if( i == 600)
            throw theX;
          Thread.sleep( 100);
          }
        }
      in = new InStream( s.getInputStream());
      out = new OutStream( s.getOutputStream());
      Assert.assertEquals( "220 mail.example.com", in.readLine());
      say( "HELO client.example.org", "250 ok");

      String data = "timestamp,email,zip\n1700000000,ann@example.net,10001\n";
      // The MIME encoder breaks the base64 into 20-character lines with LF, so the listener has to
      // join them before decoding.
      String base64 = Base64.getMimeEncoder( 20, "\n".getBytes()).encodeToString( data.getBytes());
      mail( "Subject: registration\nContent-Type: multipart/mixed; boundary=\"----=_Part_0\"\n\n------=_Part_0\n"
        + "Content-Type: text/csv\nContent-Transfer-Encoding: base64\nContent-Description: Pontiflex deal data\n\n"
        + base64 + "\n------=_Part_0--", "250 Message processed successfully");
      File[] kept = new File( dir, "subscribers").listFiles();
      Assert.assertEquals( 1, kept.length);
      // The kept file must match the decoded CSV exactly.
      Assert.assertEquals( data, new String( Files.readAllBytes( kept[ 0].toPath()), StandardCharsets.UTF_8));

      mail( "Subject: hello\n\nHi there", "503 This email address handles only emails with user registration information.");
      kept = new File( dir, "incoming_mail").listFiles();
      Assert.assertEquals( 1, kept.length);
      // The stored mail has CRLF line ends and keeps the final dot line.
      Assert.assertEquals( "Subject: hello\r\n\r\nHi there\r\n.\r\n", new String( Files.readAllBytes( kept[ 0].toPath())));

      // Before login, a recipient outside the domain is refused, and the reply names the client's
      // IP.
      say( "RCPT TO:<someone@elsewhere.example>", "503 Relaying not allowed from your location: 127.0.0.1");
      // AUTH LOGIN as RFC 4954 has it: challenges, then 535 or 235; the user name may come with the command.
      say( "AUTH LOGIN", "334 VXNlcm5hbWU6");
      say( "bm9ib2R5", "334 UGFzc3dvcmQ6");
      // Wrong credentials end the exchange with 535.
      say( "d3Jvbmc=", "535 Authentication credentials invalid");
      // When the user name comes with the command, the server skips the first challenge and goes
      // straight to the second.
      say( "AUTH LOGIN BASE64_USERNAME_PLACEHOLDER", "334 UGFzc3dvcmQ6");
      say( "BASE64_PASSWORD_PLACEHOLDER", "235 Authentication successful");
      say( "RCPT TO:<someone@elsewhere.example>", "250 ok");
      say( "QUIT", "221 mail.example.com");
      try {
        // After QUIT the server closes the socket, so a further read must throw StreamClosedX.
        in.readLine();
        Assert.fail( "session not ended");
        }
      catch( StreamClosedX expected) {
        }
      s.close();
      }
    finally {
      // Runs in finally, so the child is stopped and reaped even when an assertion fails.
      p.destroy();
      p.waitFor();
      }
    }
  }
