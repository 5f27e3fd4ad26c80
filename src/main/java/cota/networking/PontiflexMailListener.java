/*
 * Runs a minimal SMTP server on port 25. It accepts recipients from the account list read out of
 * local_accounts at construction. Other recipients are accepted only from authenticated clients or
 * one fixed host. handleRequest keeps the sender, recipients and message lines across commands and
 * passes each finished message to send. send joins the Base64 lines that follow a marked
 * Content-Description header and stores the decoded bytes as a new file in subscribers; a message
 * without them is stored whole in incoming_mail and refused with 503.
 */
package cota.networking;

import cota.crypto.Base64;
import cota.io.InStream;
import cota.io.OutStream;
import cota.util.Hashtable_so;
import cota.util.Queue;
import cota.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class PontiflexMailListener extends TCPServer
  {
  /**
   * Counted as line length plus 2 for each data line, and also advertised in the EHLO SIZE reply.
   */
  private static final int MAX_MESSAGE_SIZE = 20000000;
  /**
   * Used as a set of account addresses; RCPT addresses are lowercased before the lookup.
   */
  Hashtable_so localAccountsF = new Hashtable_so();
  String domainName;
  
  public PontiflexMailListener( String domainName) throws Throwable
    {
    super( "Alpha", 25);
    this.domainName = domainName;
    
    // Read the local account names into an internal hashtable.
    
    InStream in = new InStream( new FileInputStream( "local_accounts")); 
    Queue lines = in.readLines();
    in.close();
    
    for( int i=0; i < lines.size(); i++) 
      localAccountsF.put( (String) lines.elementAt(i), "");
    
    this.start();
    }
    
  public String readAddress( String line)
    {
    String address = "";
    
    // Addresses may come quoted or in angle brackets; those characters are dropped.
    // Look for ":" because you need to skip over <MAIL FROM:
    
    int index = line.indexOf( ":");
    
    for( int i=index+1; i < line.length(); i++) {
      char c = line.charAt( i);
      
      if(( c != '<') && ( c != '>') && ( c != ' ') && ( c != '"'))
        address += c;
      
      if( c == '>')
        break;
      }
      
    return address;
    }
    
  /**
   * The line straight after the marker is skipped by i++, and every later line is appended without
   * line breaks until one starting with three dashes ends the attachment.
   */
  public void send( String from, Queue to, Queue m, int size, OutStream out) throws Throwable
    {
    System.out.println( "FROM: " + from);
    StringBuffer sb = new StringBuffer();
    boolean inAttachment = false;
    
    for( int i=0; i < m.size(); i++) {
      String line = (String) m.elementAt( i);
      
      if( line.startsWith( "---"))
        inAttachment = false;
      
      if( inAttachment)
        sb.append( line);
        
      if( line.startsWith( "Content-Description: Pontiflex deal data")) {
        i++;
        inAttachment = true;
        }
      }
      
    String s = sb.toString();
    
    if( s.length() == 0) {
      File f = new File( "incoming_mail", "" + System.currentTimeMillis());            
      // Names are current milliseconds, and each taken name moves on to the next millisecond until
      // createNewFile succeeds, so two messages in one millisecond get distinct files.
      while( f.createNewFile() == false)
        f = new File( "incoming_mail", "" + (Long.parseLong( f.getName()) + 1));
      OutStream fileOut = new OutStream( new FileOutputStream( f));
      
      for( int i=0; i < m.size(); i++) 
        fileOut.writeLine( (String) m.elementAt(i));
        
      fileOut.close();
      out.writeLine( "503 This email address handles only emails with user registration information.");
      return;
      }
  
    File f = new File( "subscribers", "" + System.currentTimeMillis());            

    // If decode throws, no file has been created yet, and handleRequest answers 451.
    byte[] bytes = Base64.decode( s);
    while( f.createNewFile() == false)
      f = new File( "subscribers", "" + (Long.parseLong( f.getName()) + 1));
    
    OutStream fileOut = new OutStream( new FileOutputStream( f));
    fileOut.writeBytes( bytes);
    fileOut.close();
    out.writeLine( "250 Message processed successfully");    
    }
    
  public boolean localAccount( String email)
    {
    return( localAccountsF.get( email) != null);
    }
    
  @Override
  public void handleRequest( Socket s, InStream in, OutStream out) throws Throwable
    {
    // Sets a 30 minute read timeout, so reads from a client idle longer fail and end this
    // connection.
    s.setSoTimeout( 30*60000);
    InetAddress address = s.getInetAddress();
    String hostAddress = address.getHostAddress();
    Util.print( "Connection from " + hostAddress);
    out.writeLine( "220 mail." + domainName);
    out.flush(); 
    boolean again = true;
    String from = null;
    Queue to = new Queue();
    Queue m = new Queue();
    boolean data = false;
    int size = 0;
    boolean blankLineSeen = false;
    boolean auth = false;
    
    while( again) {
      String line = in.readLine();
     
      // Reject messages carrying .scr or .pif attachments.
      if( (line.indexOf( "name=") != -1) && ((line.indexOf( ".scr") != -1) || (line.indexOf( ".pif") != -1))) {
        // The connection closes with the rest of the input unread.
        out.writeLine( "503 Messages with .scr and .pif attachments not accepted");
        out.flush();
        out.close();
        break;
        }
            
      // In data mode every line is kept as message text until a lone period arrives after a blank
      // line has been seen.
      if( data) {
        if( line.length() == 0)
          blankLineSeen = true;
          
        // 2 chars for CR, LF
        if( size <= MAX_MESSAGE_SIZE)
          size = size + line.length() + 2;
        
        if( size <= MAX_MESSAGE_SIZE)
          m.addObject( line);
        
        if( line.equals( ".") && blankLineSeen) {
          if( size > MAX_MESSAGE_SIZE) {
            out.writeLine( "552 Message size exceeds fixed maximum message size");
            out.flush();
            }
          else {
            try {  
              send( from, to, m, size, out);
              out.flush();
              }
            catch( Throwable e) {
              Util.printX( e);
              out.writeLine( "451 Requested action aborted: local error in processing");
              out.flush();
              }
            }
            
          // Resets after each message, sent or refused, so the same connection can start another
          // MAIL FROM.
          from = null;
          to = new Queue();
          m = new Queue();
          data = false;
          size = 0;
          }
          
        continue;
        }
      
      String line0 = line.toLowerCase();
      boolean handled = false;
      
      if( handled == false) {
        // Commands match by prefix of the lowercased line, in this order, and the first match sets
        // handled so the later tests are skipped.
        if( line0.startsWith( "helo")) {
          out.writeLine( "250 ok");
          out.flush();
          handled = true;
          }
        }  
        
      if( handled == false) {
        if( line0.startsWith( "ehlo")) {
          // EHLO sends each extension on a 250- line and ends with a plain 250 line, the SMTP
          // multiline reply form.
          out.writeLine( "250-mail." + domainName + " [Alpha Mail Server 1.0]");
          out.writeLine( "250-PIPELINING");
          out.writeLine( "250-8BITMIME");
          out.writeLine( "250-BINARYMIME");
          out.writeLine( "250-SIZE " + MAX_MESSAGE_SIZE);
          out.writeLine( "250 AUTH LOGIN TLS");
          out.flush();        
          handled = true;
          }
        }  
        
      if( handled == false) {  
        if( line0.startsWith( "auth")) {     
          // AUTH LOGIN (RFC 4954): the user name comes with the command or after the first challenge.
          String[] words = line.split( " ");
          String username = (words.length > 2) ? words[ 2] : null;
          
          if( username == null) {
            out.writeLine( "334 VXNlcm5hbWU6");     
            out.flush();
            username = in.readLine();
            }
          out.writeLine( "334 UGFzc3dvcmQ6");
          out.flush();
          String password = in.readLine();
          // Both values are compared in their Base64-encoded form.
          String validUsername = "BASE64_USERNAME_PLACEHOLDER";
          String validPassword = "BASE64_PASSWORD_PLACEHOLDER";
          
          if( username.equals( validUsername) && password.equals( validPassword)) {
            out.writeLine( "235 Authentication successful");
            // auth lasts for the rest of the connection; RSET does not clear it.
            auth = true;
            }
          else
            out.writeLine( "535 Authentication credentials invalid");
            
          out.flush();  
          handled = true;
          }
        }  
        
      if( handled == false) {          
        if( line0.startsWith( "noop")) {
          out.writeLine( "250 ok");
          out.flush();  
          handled = true; 
          }  
        }  
        
      if( handled == false) {          
        if( line0.startsWith( "quit")) {
          out.writeLine( "221 mail." + domainName);
          out.flush();
          handled = true;
          again = false;
          }
        }  
        
      if( handled == false) {          
        if( line0.startsWith( "vrfy")) {
          out.writeLine( "252 ok");
          out.flush();
          handled = true;
          }  
        }
        
      if( handled == false) {  
        if( line0.startsWith( "rset")) {
          from = null;
          to = new Queue();
          m = new Queue();
          data = false;
          size = 0;
          out.writeLine( "250 ok");
          out.flush();
          handled = true;
          }
        }
        
      if( handled == false) {
        if( line0.startsWith( "data")) {
          // DATA with no recipients ends the whole connection, not only the command.
          if( to.size() == 0) {
            out.writeLine( "503 no valid recipients");
            out.flush();
            again = false;
            }
          else {  
            data = true;
            out.writeLine( "354 ok");
            out.flush();
            }
            
          handled = true;
          }
        }
        
      if( handled == false) {
        if( line0.startsWith( "mail from:")) {
          // A second MAIL FROM replaces the sender but keeps the recipients already added.
          from = readAddress( line).toLowerCase();
          out.writeLine( "250 ok");
          out.flush();
          handled = true;
          }
        }
        
      if( handled == false) {  
        if( line0.startsWith( "rcpt to:")) {
          String e = readAddress( line).toLowerCase();
          
          // Any postmaster address is mapped to one fixed mailbox before the local account check.
          if( e.startsWith( "postmaster@"))
            e = "admin@mailhost.example";
          
          if( localAccount( e)) 
            to.addObject( e);
          else {
            boolean bad = false;
            
            // Relaying is allowed only for authenticated clients or the trusted host.
            if( auth || hostAddress.equals( "203.0.113.10")) {
              }
            else {
              // continue returns to the loop before the 250 reply, leaving the recipient list
              // unchanged.
              out.writeLine( "503 Relaying not allowed from your location: " + hostAddress);
              out.flush();
              bad = true;
              continue;
              }
              
            if( bad == false) {  
              to.addObject( e);
              }
            } 
            
          out.writeLine( "250 ok");
          out.flush();      
          handled = true;
          }
        }
        
      // Unknown commands are only logged, and no reply is sent to the client.
      if( handled == false)
        System.out.println( "Unhandled request: " + line);
      }
    }
    
  /**
   * The domain from the first argument is used in the greeting and in the EHLO and QUIT replies;
   * with no argument, the array access throws and the error is printed.
   */
  public static void main( String[] args)
    {
    System.out.println( "Alpha version: foo");
    
    try {
      // args[0] is domain name
      PontiflexMailListener mailServer = new PontiflexMailListener( args[0]);
      }
    catch( Throwable theX) {
      Util.printX( "ERROR", theX);
      }
    }
    
  }
