/*
 * Implements a small HTTP/1.0 client over plain or TLS sockets. A constructor fixes host, port and
 * whether TLS is used. Each request method calls connect() for fresh streams, writes a hand-built
 * header with the stored cookies (most also add Basic authorization when a name is set), and reads
 * the response header through InStream. Set-Cookie lines update the shared cookie queue, and on a
 * 301/302/307 status the text-returning methods hand off to processRedirect, which repeats the
 * request as a GET on a new connection. Form helpers scrape name/value pairs out of fetched HTML
 * so a form can be refilled and posted, and main offers a reachability probe and a byte-printing
 * test server.
 */
package cota.networking;

import cota.crypto.Base64;
import cota.io.DataObject;
import cota.io.InStream;
import cota.io.OutStream;
import cota.util.HashEntry_so;
import cota.util.Hashtable_so;
import cota.util.PairSS;
import cota.util.Queue;
import cota.util.StringUtils;
import cota.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SocketConnection
{
   /**
    * Filled from the URL or given directly; it is sent in every Host header, and processRedirect
    * compares it case-insensitively to decide whether cookies carry over.
    */
   public String host = null;
   public int port = 80;
   /**
    * When non-null, post(String, String), get, get2, getBytes(String) and getDataObject send an
    * Authorization header built as Base64 of "name:password"; upload and multipartFormUpload do
    * not.
    */
   public String name = null;
   public String password = null;
   /**
    * Replaced on every connect(), together with in and out, so these always describe the most
    * recent request.
    */
   public Socket theSocket = null;
   public InStream in = null;
   public OutStream out = null;
   /**
    * Holds PairSS entries with x as cookie name and y as value, at most one entry per name;
    * processRedirect may hand this same queue object to another connection.
    */
   public Queue cookies = new Queue();  // [PairSS]
   String savesCookies = null;
   public boolean debug = false;
   /**
    * Ten minutes in milliseconds (1000 * 60 * 10 = 600000), applied as the socket read timeout in
    * connect().
    */
   public int timeout = (1000 * 60) * 10;
   /**
    * Each string is written as one header line, with CRLF appended, by post(String, String) only.
    */
   public Queue extraHeaders = null;  // [String]

   /**
    * Path and query taken from the URL constructor, always starting with "/"; the host/port
    * constructors leave it null, and getBytes() without arguments requests it.
    */
   String storedRequest = null;
   public boolean isSecure;


   public SocketConnection(String url)
   {
      if (url.startsWith("http://"))
      {
         url = url.substring(7, url.length());  // Strip it.
         isSecure = false;
      }
      if (url.startsWith("https://"))
      {
         url = url.substring(8, url.length());
         isSecure = true;
         port = 443;
      }

      // Appending a slash guarantees the search below finds one, so "h" becomes host "h" with
      // storedRequest "/".
      if (url.indexOf("/") == -1)
         url += "/";
      int index = url.indexOf("/");
      host = url.substring(0, index);

      // Only the part before the first slash is searched, so a colon inside the path or query
      // cannot be mistaken for a port.
      int index2 = host.indexOf(":");
      if (index2 != -1)
      {
         // The host carries an explicit port, e.g. host:10000
         port = Integer.parseInt(host.substring(index2 + 1, host.length()));
         host = host.substring(0, index2);
      }
         
      // The stored request keeps its leading slash and any query string, ready to follow "GET " in
      // the request line.
      storedRequest = url.substring(index, url.length());
   }

   /**
    * No path is stored here, so this connection is meant for the methods that take a path
    * argument.
    */
   public SocketConnection(String host, int port)
   {
      this.host = host;
      this.port = port;
      isSecure = false;
   }

   public SocketConnection(String host, int port, boolean isSecure)
   {
      this.host = host;
      this.port = port;
      this.isSecure = isSecure;
   }


   /**
    * The credentials are kept and sent on each later request that writes an Authorization header.
    */
   public void useAuthentication(String name, String password)
   {
      this.name = name;
      this.password = password;
   }


   /**
     * Opens the socket, trying up to five times.
     */
   public void connect() throws Throwable
   {
      // Streams from an earlier request on this object are closed first, so one SocketConnection
      // can issue requests one after another; a failure to close is only printed.
      try
      {
         if (in != null)
            in.close();
      }
      catch (Throwable theX) { Util.printX(theX); }

      try
      {
         if (out != null)
            out.close();
      }
      catch (Throwable theX) { Util.printX(theX); }

      // Up to five attempts are made back to back with no pause; any Throwable from creating the
      // socket or its streams moves on to the next try, and only after the fifth failure does the
      // method throw.
      for (int i = 0; i < 5; ++i)
      {
         try
         {
            // The TLS socket comes from the JVM's default SSLSocketFactory, so trust and protocol
            // settings are those of the running JVM.
            if (isSecure)
            {
               SSLSocket sslSocket = (SSLSocket)SSLSocketFactory.getDefault().createSocket(host, port);

               SSLParameters params = sslSocket.getSSLParameters();
               params.setEndpointIdentificationAlgorithm("HTTPS");  // The certificate must name the host.
               sslSocket.setSSLParameters(params);

               theSocket = sslSocket;

            }
            else
            {
               theSocket = new Socket(host, port);
            }
            // The timeout bounds each blocking read, so a server that stops sending for ten
            // minutes causes a SocketTimeoutException in the reader rather than a hang.
            theSocket.setSoTimeout(timeout);

            in = new InStream(theSocket.getInputStream());
            out = new OutStream(theSocket.getOutputStream());
            // Returning here on the first success skips the remaining attempts and the final
            // throw.
            return;
         }
         catch (Throwable n)
         {
            System.out.println("Connection failed");
         }
      }
      throw new Throwable("Unable to connect");
   }


   /**
    * Closing is delegated to NetUtil with the socket and both streams; finalize() also calls this.
    */
   public void disconnect()
   {
      NetUtil.closeConnection(theSocket, in, out);
   }


   /**
    * Trace for "Set-Cookie: sid=abc; Path=/": the first space, the first "=" and the first ";"
    * bound the name "sid" and value "abc". Without a semicolon the value ends at the next space
    * after "=", or at line end. An existing cookie of the same name is removed before the new pair
    * is appended, so the queue never holds duplicates; removeWithoutOrder may reorder the
    * remaining cookies.
    */
   public void findServerCookies(Queue header) throws Throwable
   {
      try
      {
         for (int i = 0; i < header.size(); ++i)
         {
            String line = (String)header.elementAt(i);
            // Header names are compared in upper case, so "set-cookie:" and "Set-Cookie:" both
            // match.
            if (line.toUpperCase().startsWith("SET-COOKIE:"))
            {
                  
               int index1 = line.indexOf(" ");
               int index2 = line.indexOf("=");
               int index3 = line.indexOf(";");
               if (index3 == -1)
               {
                  index3 = line.indexOf(" ", index2 + 1);
               }
               if (index3 == -1)
                  index3 = line.length();
                  
               String cookie = line.substring(index1 + 1, index2);  // The attribute name.
               String value = line.substring(index2 + 1, index3);
      
               for (int j = 0; j < cookies.size(); ++j)
               {
                  PairSS p = (PairSS)cookies.elementAt(j);
                  if (p.x.equals(cookie))
                  {
                     cookies.removeWithoutOrder(j);
                     break;
                  }
               }
               cookies.addObject(new PairSS(cookie, value));
            }
         }
      }
      catch (Throwable theX)
      {
         Util.printX("ERROR FINDING COOKIES", theX);
      }
   }


   /**
    * Produces one header line such as "Cookie: sid=abc;lang=en\r\n" with pairs in queue order; an
    * empty queue still yields "Cookie: " followed by CRLF, and only a null queue yields an empty
    * string.
    */
   public String sendCookies()
   {
      if (cookies != null)
      {
         String result = "Cookie: ";
         for (int i = 0; i < cookies.size(); ++i)
         {
            if (i > 0)
               result += ";";
               
            PairSS c = (PairSS)cookies.elementAt(i);
            result += c.x + "=" + c.y;
         }
         return result + "\r\n";
      }
      else
      {
         return "";
      }
   }


   /**
    * A new queue is assigned rather than emptying the old one, so a connection that received the
    * old queue through processRedirect keeps its entries.
    */
   public void clearCookies()
   {
      cookies = new Queue();
   }


   public String checkForRedirect(Queue header) throws Throwable
   {
      String url = null; 

      String first = (String)header.elementAt(0);
      if ( (first.indexOf("301") != -1) ||
           (first.indexOf("302") != -1) ||
           (first.indexOf("307") != -1) )
      {
         for (int i = 0; i < header.size(); ++i)
         {
            String line = (String)header.elementAt(i);
            if (line.toLowerCase().startsWith("location:"))
            {
               url = line.substring(9, line.length());
               while (url.startsWith(" "))
                  url = url.substring(1, url.length());

               if (url.startsWith("http://")) 
               {
                  url = url.substring(7, url.length());  // Strip it.
               }

               return url;
            }
         }
      }
      
      return url;
   }
      
   
   /**
    * The first Content-Length line, matched case-insensitively, is passed through
    * StringUtils.numbersOnly and parsed as an int; a header without one makes the method throw.
    */
   public int findContentLength(Queue header) throws Throwable 
   {
      for (int i = 0; i < header.size(); ++i)
      {
         String line = (String)header.elementAt(i);
         if (line.toLowerCase().startsWith("content-length:"))
         {
            String s = StringUtils.numbersOnly(line);
            return Integer.parseInt(s);
         }
      }
      throw new Throwable("CONTENT SIZE UNKNOWN");
   }


   public Queue processRedirect(String url) throws Throwable 
   {
      if (debug)
         System.out.println("SocketConnection.processRedirect: " + url);

      if (url.indexOf("/") == -1)
      {
         // Relative path.
         if (url.indexOf("?") != -1)
         {
            url = host + ":" + this.port + "/" + url;
         }
      }

      boolean secure = false;
      
      if (url.startsWith("https://"))
      {
         url = url.substring(8, url.length());
         secure = true;
      }

      // A secure connection never downgrades: even a plain target is fetched over TLS here.
      if (isSecure)
         secure = true;
         
      int index = url.indexOf("/");
      String server;
      String loc;
      if (index != -1)
      {
         server = url.substring(0, index);
         loc = url.substring(index, url.length());
      }
      else
      {
         server = url;
         loc = "/";
      }

      if (server.length() == 0)
         server = host + ":" + this.port;

      // Get the port #, if included.
      int port = 0;
      index = server.indexOf(":");
      if (index != -1)
      {
         port = Integer.parseInt(server.substring(index + 1, server.length()));
         server = server.substring(0, index);
      }

      if (debug)
         System.out.println("SocketConnection.processRedirect: " + server + " " + loc); 

      // --------------------------------------

      SocketConnection s2;
      if (port != 0)
      {
         s2 = new SocketConnection(server, port, secure);
      }
      else
      {
         if (secure)
            s2 = new SocketConnection(server, 443, true);
         else
            s2 = new SocketConnection(server, 80, false);
      }

      // Cookies are shared by reference only for the same host name, so cookies set during the
      // redirected request also appear in this connection's queue.
      if (server.equalsIgnoreCase(host))
         s2.cookies = this.cookies;
      Queue lines = s2.get(loc);
      return lines;
   }


   /**
    * Sends an HTTP/1.0 POST with the message as the form-urlencoded body. After the header is
    * read, cookies are recorded and a redirect is followed by a GET elsewhere; otherwise the
    * remaining response is returned as lines. A null message sends the header with no body and no
    * content headers.
    */
   public Queue post(String path, String theMessage) throws Throwable
   {
      try
      {
         connect();
         out.writePlainString("POST " + path + " HTTP/1.0\r\n");
         out.writePlainString("Host: " + host + "\r\n");
         out.writePlainString("Connection: close\r\n");
         out.writePlainString("User-Agent: Mozilla/4.0 (compatible; MSIE 5.0; Linux) Opera 5.0  [en]\r\n");
         out.writePlainString("Accept: text/html, image/png, image/jpeg, image/gif, image/x-xbitmap, */*\r\n");
         out.writePlainString("Accept-Encoding: \r\n");
         
         if (extraHeaders != null)
         {
            for (int i = 0; i < extraHeaders.size(); ++i)
            {
               String s = (String)extraHeaders.elementAt(i);
               out.writePlainString(s + "\r\n");
            }
         }
         
         // Extra headers land between the fixed headers and the authorization and cookie lines,
         // all before the blank line that ends the header.
         out.writePlainString("Pragma: no-cache\r\n");

         if (name != null)
         {
            String authInfo = name + ":" + password;
            out.writePlainString("Authorization: Basic ");
            out.writePlainString(Base64.convertToBase64(authInfo));
            out.writePlainString("\r\n");
         }

         out.writePlainString(sendCookies());
         
         // -----------------------------
         if (theMessage != null)
         {
            out.writePlainString("Content-type: application/x-www-form-urlencoded\r\n");
            out.writePlainString("Content-length: " + theMessage.length() + "\r\n");
         }
         // The blank line ends the header and must precede the body bytes.
         out.writePlainString("\r\n");
         if (theMessage != null)
         {
            if (debug)
               System.out.println(theMessage);
            out.writePlainString(theMessage);
         }
         out.flush();

         Queue v = in.extractHeader();

         findServerCookies(v);
         
         String url = this.checkForRedirect(v);
         if (url != null)
         {
            return processRedirect(url);
         }
         
         Queue queue = in.readLines();
         out.close();
         in.close();
         return queue;
      }
      finally
      {
         if (in != null)
            in.close();
         if (out != null)
            out.close();
      }
   }


   /**
    * Builds a multipart/form-data body in memory from DataObject entries, each with a required
    * "name" and either a text "value" or raw "bytes" plus "filename". Entries carrying neither
    * still produce an empty file part. Buffering first lets the exact byte count go into
    * Content-length before the body is sent. No Authorization header is written, and the whole
    * body is printed to standard output on every call.
    */
   public Queue upload(String path, Queue q) throws Throwable
   {
      try
      {
         connect();

         out.writePlainString("POST " + path + " HTTP/1.0\r\n");
         out.writePlainString("Host: " + host + "\r\n");
         out.writePlainString("Connection: close\r\n");
         out.writePlainString("User-Agent: Mozilla/4.0 (compatible; MSIE 5.0; Linux) Opera 5.0  [en]\r\n");
         out.writePlainString("Accept: text/html, image/png, image/jpeg, image/gif, image/x-xbitmap, */*\r\n");
         out.writePlainString("Accept-Encoding: \r\n");
         out.writePlainString("Pragma: no-cache\r\n");

         out.writePlainString(sendCookies());
   
         
         // ----------------------------- form stuff -----------------
         ByteArrayOutputStream o = new ByteArrayOutputStream();
         OutStream out2 = new OutStream(o);
         
         // The millisecond time keeps the boundary distinct between calls; this string already
         // begins with "--", so it is written as-is on each delimiter line.
         String boundary = "----------------185946887219113" + System.currentTimeMillis();
         // -----------------------
         for (int i = 0; i < q.size(); ++i)
         {
            DataObject o2 = (DataObject)q.elementAt(i);

            String name = o2.getString("name");
            String value = o2.getOptionalString("value");
            if (value != null)
            {
               out2.writePlainString(boundary + "\r\n");
               out2.writePlainString("Content-Disposition: form-data; name=\"" + name + "\"\r\n");
               out2.writePlainString("\r\n");
               out2.writePlainString(value);
               out2.writePlainString("\r\n");
               // ------------
            }
            else
            {
               byte[] bytes = o2.getOptionalRawBytes("bytes");
               if (bytes != null)
               {
                  String filename = o2.getString("filename");
                  out2.writePlainString(boundary + "\r\n");
                  out2.writePlainString("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + filename + "\"\r\n");
                  // Every file part here is labelled image/jpeg regardless of its bytes;
                  // multipartFormUpload takes the type from the entry instead.
                  out2.writePlainString("Content-Type: image/jpeg\r\n");
                  out2.writePlainString("\r\n");
                  out2.writeBytes(bytes);
                  out2.writePlainString("\r\n");
                  // ------------
               }
               else
               {
                  out2.writePlainString(boundary + "\r\n");
                  out2.writePlainString("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + "" + "\"\r\n");
                  out2.writePlainString("Content-Type: application/octet-stream\r\n");
                  out2.writePlainString("\r\n");
                  out2.writePlainString("\r\n");
               }
            }

         }
         // The closing delimiter adds "--" after the boundary, with no CRLF after it.
         out2.writePlainString(boundary + "--");
         out2.flush();
         byte[] bytes = o.toByteArray();
         out2.close();
    

         out.writePlainString("Content-Type: multipart/form-data; boundary=" + boundary.substring(2) + "\r\n");  // A delimiter line is "--" and the declared boundary.
         out.writePlainString("Content-length: " + bytes.length + "\r\n");
         out.writePlainString("\r\n");
         System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
         System.out.println(new String(bytes));
         System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
         out.writeBytes(bytes);
         out.flush();

         Queue v = in.extractHeader();

         findServerCookies(v);
         
         String url = this.checkForRedirect(v);
         if (url != null)
         {
            return processRedirect(url);
         }

         Queue queue = in.readLines();
         out.close();
         in.close();
         return queue;
      }
      finally
      {
         if (in != null)
            in.close();
         if (out != null)
            out.close();
      }
   }


   /**
    * Like upload, but the boundary is only the millisecond time with "--" added on each delimiter
    * line, file parts take their type from "contentType", and entries with neither value nor bytes
    * are skipped. The response body is parsed as one DataObject, with cookies recorded but no
    * redirect check.
    */
   public DataObject multipartFormUpload(String path, Queue q) throws Throwable
   {
      try
      {
         connect();
   
         out.writePlainString("POST " + path + " HTTP/1.0\r\n");
         out.writePlainString("Host: " + host + "\r\n");
         out.writePlainString("Connection: close\r\n");
         out.writePlainString("User-Agent: Mozilla/4.0 (compatible; MSIE 5.0; Linux) Opera 5.0  [en]\r\n");
         out.writePlainString("Accept: text/html, image/png, image/jpeg, image/gif, image/x-xbitmap, */*\r\n");
         out.writePlainString("Accept-Encoding: \r\n");
         out.writePlainString("Pragma: no-cache\r\n");
       
         out.writePlainString(sendCookies());
      
         // ----------------------------- form stuff -----------------
         ByteArrayOutputStream o = new ByteArrayOutputStream();
         OutStream out2 = new OutStream(o);
      
         String boundary = "" + System.currentTimeMillis();
         // -----------------------
         for (int i = 0; i < q.size(); ++i)
         {
            DataObject o2 = (DataObject)q.elementAt(i);
      
            String name = o2.getString("name");
            String value = o2.getOptionalString("value");
            if (value != null)
            {
               out2.writePlainString("--" + boundary + "\r\n");
               out2.writePlainString("Content-Disposition: form-data; name=\"" + name + "\"\r\n");
               out2.writePlainString("\r\n");
               out2.writePlainString(value);
               out2.writePlainString("\r\n");
               // ------------
            }
            else
            {
               byte[] bytes = o2.getOptionalRawBytes("bytes");
               if (bytes != null)
               {  
                  // It's a binary data (like a pic), so prepare a special body part start.
                  String filename = o2.getString("filename");
                  String contentType = o2.getString("contentType");
                  out2.writePlainString("--" + boundary + "\r\n");
                  out2.writePlainString("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + filename + "\"\r\n");
                  out2.writePlainString("Content-Type: " + contentType + "\r\n");
                  out2.writePlainString("\r\n");
                  out2.writeBytes(bytes);
                  out2.writePlainString("\r\n");
                  // ------------
               }
            }
      
         }
         // The closing delimiter is "--", the boundary and "--"; the header below declares the
         // bare boundary.
         out2.writePlainString("--" + boundary + "--");
         out2.flush();
         byte[] bytes = o.toByteArray();
         out2.close();
      
         out.writePlainString("Content-Type: multipart/form-data; boundary=" + boundary + "\r\n");
         out.writePlainString("Content-length: " + bytes.length + "\r\n");
         out.writePlainString("\r\n");
         out.writeBytes(bytes);  
         out.flush();
      
         Queue v = in.extractHeader();

         findServerCookies(v);
         
         DataObject response = in.readDataObject();
         
         out.close();
         in.close();

         return response;
      }
      finally
      {
         if (in != null)
            in.close();
         if (out != null)
            out.close();
      }
   }
   
   
   /**
     * Use 'post' above so as to preserve the order of the text items.
     */
   public Queue post(String path, Hashtable_so inputs) throws Throwable
   {
      // Put all of the variables into text format.
      String message = "";
      
      HashEntry_so [] entries = inputs.returnArrayOfEntries();
      for (int i = 0; i < entries.length; ++i)
      {
         HashEntry_so e = entries[i];
         String key = e.key;
         String value = (String)e.value;

         if (i != 0)
            message += "&";
         message += URLEncoder.encode(key) + "=" + URLEncoder.encode(value);
      }

      return post(path, message);
   }
   

   /**
    * Issues an HTTP/1.0 GET with authorization and cookies, records any Set-Cookie lines, and
    * either follows a redirect or returns the remaining response as lines.
    */
   public Queue get(String path) throws Throwable
   {
      if (debug)
         System.out.println("\n##################################\nSocketConnection.get: " + host + path);
         
      connect();
      
      out.writePlainString("GET " + path + " HTTP/1.0\r\n");
      out.writePlainString("Host: " + host + "\r\n");
      out.writePlainString("Connection: close\r\n");
      out.writePlainString("User-Agent: Mozilla/4.0 (compatible; MSIE 5.0; Linux) Opera 5.0  [en]\r\n");
      out.writePlainString("Accept: text/html, image/png, image/jpeg, image/gif, image/x-xbitmap, */*\r\n");
      out.writePlainString("Accept-Encoding: \r\n");
      out.writePlainString("Pragma: no-cache\r\n");

      if (this.name != null)
      {
         String authInfo = name + ":" + password;
         out.writePlainString("Authorization: Basic ");
         out.writePlainString(Base64.convertToBase64(authInfo));
         out.writePlainString("\r\n");
      }

      out.writePlainString(sendCookies());

      out.writePlainString("\r\n");
      out.flush();

      Queue v = in.extractHeader();
      
      if (debug)
         v.printLines();
      
      this.findServerCookies(v);
      
      String url = this.checkForRedirect(v);
      if (url != null)
      {
         return processRedirect(url);  // This already sends the cookies to the same host, since we have set this up as a class member.
      }
      else
      {
         if (debug)
         {
            int size = cookies.size();
            for (int i = 0; i < size; ++i)
            {
               PairSS p = (PairSS)cookies.elementAt(i);
               System.out.println("SocketConnection.get cookie: " + p.x + " " + p.y);
            }
         }
         
         Queue queue = in.readLines();
         out.close();
         in.close();
         return queue;
      }
   }


   public Queue get2(String path) throws Throwable
   {
      if (debug)
         System.out.println("\n##################################\nSocketConnection.get: " + host + " / " + path);
         
      connect();
      
      out.writePlainString("GET " + path + " HTTP/1.0\r\n");
      out.writePlainString("Host: " + host + "\r\n");
      out.writePlainString("Connection: close\r\n");
      out.writePlainString("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.8; rv:18.0) Gecko/20100101 Firefox/18.0\r\n");
      out.writePlainString("Accept: text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8\r\n");
      out.writePlainString("Accept-Language: en-US,en;q=0.5\r\n");
      out.writePlainString("Accept-Encoding: \r\n");
       
      if (this.name != null)
      {
         String authInfo = name + ":" + password;
         out.writePlainString("Authorization: Basic ");
         out.writePlainString(Base64.convertToBase64(authInfo));
         out.writePlainString("\r\n");
      }

      out.writePlainString(sendCookies());

      out.writePlainString("\r\n");
      out.flush();

      Queue v = in.extractHeader();
      
      if (debug)
         v.printLines();
      
      this.findServerCookies(v);
      
      String url = this.checkForRedirect(v);
      if (url != null)
      {
         return processRedirect(url);  // This already sends the cookies to the same host, since we have set this up as a class member.
      }
      else
      {
         if (debug)
         {
            int size = cookies.size();
            for (int i = 0; i < size; ++i)
            {
               PairSS p = (PairSS)cookies.elementAt(i);
               System.out.println("SocketConnection.get cookie: " + p.x + " " + p.y);
            }
         }
         
         Queue queue = in.readLines();
         out.close();
         in.close();
         return queue;
      }
   }

   
   /**
     * Fetches the request path stored by the URL constructor.
     */
   public byte[] getBytes() throws Throwable
   {
      System.out.println("\n##################################\nSocketConnection.get: " + host + "\t" + port + "\t" + storedRequest);
      return getBytes(storedRequest);
   }

   
   /**
    * Returns exactly Content-Length bytes of the body. Unlike get, it records no cookies and
    * follows no redirect, and a response without Content-Length makes findContentLength throw.
    */
   public byte[] getBytes(String path) throws Throwable
   {
      if (debug)
         System.out.println("\n##################################\nSocketConnection.get: " + host + " / " + path);
         
      connect();
      
      out.writePlainString("GET " + path + " HTTP/1.0\r\n");
      out.writePlainString("Host: " + host + "\r\n");
      out.writePlainString("Connection: close\r\n");
      out.writePlainString("User-Agent: Mozilla/4.0 (compatible; MSIE 5.0; Linux) Opera 5.0  [en]\r\n");
      out.writePlainString("Accept: text/html, image/png, image/jpeg, image/gif, image/x-xbitmap, */*\r\n");
      out.writePlainString("Accept-Encoding: \r\n");
      out.writePlainString("Pragma: no-cache\r\n");
       
      if (this.name != null)
      {
         String authInfo = name + ":" + password;
         out.writePlainString("Authorization: Basic ");
         out.writePlainString(Base64.convertToBase64(authInfo));
         out.writePlainString("\r\n");
      }

      out.writePlainString(sendCookies());

      out.writePlainString("\r\n");
      out.flush();
      
      Queue v = in.extractHeader();
      
      int contentLength = findContentLength(v);
      if (contentLength < 0)
         throw new Throwable("CONTENT SIZE UNKNOWN");

      // Read in pieces, so that memory grows only with the data actually received.
      ByteArrayOutputStream received = new ByteArrayOutputStream();
      int remaining = contentLength;
      // Chunks are at most 65536 bytes; a length of 150000 is read as 65536, 65536 and 18928. Each
      // chunk is counted in full once readBytes returns, and a zero length skips the loop and
      // returns an empty array.
      while (remaining > 0)
      {
         byte[] chunk = new byte[Math.min(remaining, 65536)];
         in.readBytes(chunk);
         received.write(chunk, 0, chunk.length);
         remaining -= chunk.length;
      }
      byte[] bytes = received.toByteArray();
      
      out.close();
      in.close();
      
      return bytes;
   }


   /**
    * Sends the same GET as getBytes(String) and parses the body as one DataObject through
    * InStream; cookies are not recorded and redirects are not followed.
    */
   public DataObject getDataObject(String path) throws Throwable
   {
      if (debug)
         System.out.println("\n##################################\nSocketConnection.get: " + host + " / " + path);
         
      connect();
      
      out.writePlainString("GET " + path + " HTTP/1.0\r\n");
      out.writePlainString("Host: " + host + "\r\n");
      out.writePlainString("Connection: close\r\n");
      out.writePlainString("User-Agent: Mozilla/4.0 (compatible; MSIE 5.0; Linux) Opera 5.0  [en]\r\n");
      out.writePlainString("Accept: text/html, image/png, image/jpeg, image/gif, image/x-xbitmap, */*\r\n");
      out.writePlainString("Accept-Encoding: \r\n");
      out.writePlainString("Pragma: no-cache\r\n");
       
      if (this.name != null)
      {
         String authInfo = name + ":" + password;
         out.writePlainString("Authorization: Basic ");
         out.writePlainString(Base64.convertToBase64(authInfo));
         out.writePlainString("\r\n");
      }

      out.writePlainString(sendCookies());

      out.writePlainString("\r\n");
      out.flush();
      
      // The header is skipped.
      in.extractHeader();
      
      DataObject o = in.readDataObject();
      
      out.close();
      in.close();
      
      return o;
   }


   /**
    * Leading spaces from start are skipped. A double-quoted value runs to the next double quote,
    * so ` "user id">` gives "user id"; an unquoted one ends at the first space or ">", whichever
    * comes first, so `abc>` gives "abc". Single quotes are left in place for callers to strip.
    */
   public static String findValue(char[] chars, int start)
   {
      char first = ' ';
      for ( ; start < chars.length; ++start)
      {
         char ch = chars[start];
         if (ch != ' ')
         {
            first = ch;
            break;
         }
      }
            
      if (first == '"')
         ++start;
         
      int end;
      if (first == '"')
      {
         end = StringUtils.findWithCase(chars, "\"", start);
      }
      else
      {
         int end1 = StringUtils.findWithCase(chars, " ", start);
         int end2 = StringUtils.findWithCase(chars, ">", start);
         // The space is chosen only when it exists and either precedes the ">" or no ">" exists;
         // otherwise the ">" position is used.
         if ((end1 != -1) && ((end1 < end2) || (end2 == -1)))
            end = end1;
         else
            end = end2;
      }
      
      char[] value = StringUtils.substring(chars, start, end);
      return new String(value);
   }


   /**
     * Auto-fill in the name/value text fields within
     * a <form> </form> pair, and then post the form.
     *  
     * @givenNames  Text field names
     * @givenValues text field values
     * @lines       the result of http get on the page
     * @formStart   form text preceeding this form
     * @url         the path for submitting the form.
     */
   public Queue autoSubmitForm(Queue givenNames, Queue givenValues, Queue lines, String formStart, String url) throws Throwable
   {
      // Uses this connection for both the form scrape context and the final post.
      return autoSubmitForm(this, givenNames, givenValues, lines, formStart, url);
   }

   
   /**
     * Auto-fill in the name/value text fields within
     * a <form> </form> pair, and then post the form
     * via http.  Use tricky String search tools
     * to find the parts.
     *
     * This also retrieves all pre-existing values in 'form'
     * that were not given, and posts them too.
     *
     * @c           an existing connection
     * @givenNames  Text field names
     * @givenValues text field values
     * @lines       the result of http get on the page encoding the form
     * @formStart   text preceeding this form of interest.
     * @url         the path for submitting the form.
     */
   public static Queue autoSubmitForm(SocketConnection c, Queue givenNames, Queue givenValues, Queue lines, String formStart, String url) throws Throwable
   {
      try
      {
         StringBuffer sb = new StringBuffer();
         int i;
         // Lines are joined with no separator, so a tag split across lines is reassembled, and
         // words on either side of a line break run together.
         for (i = 0; i < lines.size(); ++i)
         {
            String line = (String)lines.elementAt(i);
            sb.append(line);
         }
         char[] chars = new char[sb.length()];
         sb.getChars(0, chars.length, chars, 0);
         
         // Find the 'form'.
         int start = StringUtils.findWithoutCase(chars, formStart, 0);
               
         int end = StringUtils.findWithoutCase(chars, "</form>", start);
         char[] form = StringUtils.substring(chars, start + formStart.length(), end);

         String namePrefix = "name=";
         String valuePrefix = "value=";

         String message = "";
        
         // Gather the given values
         if (givenNames != null)
         {
            for (i = 0; i < givenNames.size(); ++i)
            {
               String name = (String)givenNames.elementAt(i);
               String value = (String)givenValues.elementAt(i);
               
               if ( (value != null) && (value.length() > 0) )
               {
                  if (message.length() != 0)
                     message += "&";
                  message += name + "=" + URLEncoder.encode(value);
               }
            }
         }
         
         // Scan through the name/value pairs within the form.
         for (int p = StringUtils.findWithoutCase(form, namePrefix, 0);
              p != -1;
              p = StringUtils.findWithoutCase(form, namePrefix, p + namePrefix.length()))
         {
            // Determine start of the tag.
            int segStart = StringUtils.findWithoutCaseBackwards(form, "<", p);
            
            // Determine end of the tag.
            int segEnd = StringUtils.findWithoutCase(form, ">", p);
            
            if ( (segStart != -1) && (segEnd != -1) )
            {
               String name = null;
               String value = null;
               
               name = findValue(form, p + namePrefix.length());
               if (name.startsWith("'"))
                  name = name.substring(1, name.length());
               if (name.endsWith("'"))
                  name = name.substring(0, name.length() - 1);

               // "value=" is searched from the tag start and accepted only if it falls inside this
               // tag's bounds, so a later tag's value is never borrowed; tags without one add
               // nothing.
               int q = StringUtils.findWithoutCase(form, valuePrefix, segStart);
               
               if ( (q > segStart) && (q < segEnd) )
               {
                  // "value=" is contained in this particular tag segment.
                  
                  value = findValue(form, q + valuePrefix.length());
               }

               if (value != null)
               {
                  if (value.startsWith("'"))
                     value = value.substring(1, value.length());
                  if (value.endsWith("'"))
                     value = value.substring(0, value.length() - 1);
               
                  // A scraped field is posted only when its name was not among the given names, so
                  // given values take precedence over the page's defaults.
                  boolean given = false;
                  if (givenNames != null)
                  {
                     for (i = 0; i < givenNames.size(); ++i)
                     {
                        String name0 = (String)givenNames.elementAt(i);
                        if (name0.equals(name))
                        {
                           // Already given above.
                           given = true;
                           break;
                        }
                     }
                  }
                  if (!given)
                  {
                     if (message.length() > 0)
                        message += "&";
                     message += name + "=" + URLEncoder.encode(value);
                  }
               }
               
            }
         }  // each namePrefix

         if (message.startsWith("&"))
         {
            message = message.substring(1, message.length());
         }

         if (c.debug)
            System.out.println("POST\n" + message);
         
         // The post reuses c's cookies, name and extra headers, and may redirect like any other
         // post.
         return c.post(url, message);
      }
      catch (Throwable theX)
      {
         Util.printX(theX);
         lines.printLines();
         throw new Throwable("PROBLEM AUTO-SUBMITTING THE FORM");
      }
      finally
      {
         // c's streams are closed here as well, whatever the outcome.
         if (c.in != null)
            c.in.close();
         if (c.out != null)
            c.out.close();
      }
   }


   /**
     * Extract the inputs with the HTML <form> tags, so
     * that there are still available for 'post' above.
     * These are returned non-url encoded.
     *  
     * @lines       the result of http get on the page
     * @formStart   form text preceeding this form
     */
   public Hashtable_so extractInputs(Queue lines, String formStart) throws Throwable
   {
      StringBuffer sb = new StringBuffer();
      int i;
      for (i = 0; i < lines.size(); ++i)
      {
         String line = (String)lines.elementAt(i);
         sb.append(line);
      }
      char[] chars = new char[sb.length()];
      sb.getChars(0, chars.length, chars, 0);
      
      // Find the 'form'.
      int start = StringUtils.findWithoutCase(chars, formStart, 0);
            
      int end = StringUtils.findWithoutCase(chars, "</form>", start);
      char[] form = StringUtils.substring(chars, start + formStart.length(), end);

      String namePrefix = "name=";
      String valuePrefix = "value=";

      Hashtable_so f = new Hashtable_so();

      // Scan through the name/value pairs within the form.
      for (int p = StringUtils.findWithoutCase(form, namePrefix, 0);
           p != -1;
           p = StringUtils.findWithoutCase(form, namePrefix, p + namePrefix.length()))
      {
         // Determine start of the tag.
         int segStart = StringUtils.findWithoutCaseBackwards(form, "<", p);
         
         // Determine end of the tag.
         int segEnd = StringUtils.findWithoutCase(form, ">", p);
         
         if ( (segStart != -1) && (segEnd != -1) )
         {
            String name = null;
            String value = null;
            
            name = findValue(form, p + namePrefix.length());
            if (name.startsWith("'"))
               name = name.substring(1, name.length());
            if (name.endsWith("'"))
               name = name.substring(0, name.length() - 1);

            int q = StringUtils.findWithoutCase(form, valuePrefix, segStart);
            
            if ( (q > segStart) && (q < segEnd) )
            {
               // "value=" is contained in this particular tag segment.
               value = findValue(form, q + valuePrefix.length());
            }

            if (value != null)
            {
               if (value.startsWith("'"))
                  value = value.substring(1, value.length());
               if (value.endsWith("'"))
                  value = value.substring(0, value.length() - 1);
            
               f.put(name, value);
            }
         }
      }
      return f;
   }


   /**
    * On collection, the socket and streams are released through disconnect() before the superclass
    * finalizer runs.
    */
   @Override
   public void finalize() throws Throwable
   {
      try
      {
         disconnect();
      }
      finally
      {
         super.finalize();
      }
   }


   /**
    * With "connect" and a host, reports whether port 80 accepts a connection within one second;
    * connection failures land in the catch and are printed. With "server", listens on port 8080
    * and prints every byte each client sends.
    */
   public static void main(String[] args)
   {
      if (args[0].equals("connect"))
      {
         try
         {
            System.out.println("1");

            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(args[1], 80), 1000);
             
            if (! socket.isConnected())
            {
               System.out.println("SERVER DOWN");
            }
            else
            {
               System.out.println("SERVER UP");
            }
            System.out.println("2");
         }
         catch (Throwable theX)
         {
            Util.printX(theX);
         }
      }  
      
      if (args[0].equals("server"))
      {
         // Test server.  Just print out what comes.
         
         Throwable e = null;
         ServerSocket ss = null;
         int count = 0;
         while (true)
         {
            try
            {
               // The listening socket is created once and reused; if creating it fails, it stays
               // null and is retried on the next loop pass.
               if (ss == null)
                  ss = new ServerSocket(8080);

               Socket s = ss.accept();  // Connected to client.

               InputStream in = s.getInputStream();

               OutputStream out = s.getOutputStream();
               out.flush();
               
               // Bytes are echoed as characters until end of stream, when the client socket is
               // closed and a Throwable forces the jump to the summary below.
               while (true)
               {
                  int b = in.read();
                  if (b != -1)
                  {
                     System.out.print((char)b);
                     ++count;
                  }
                  else
                  {
                     s.close();
                     throw new Throwable("DISCONNECTION");
                  }
               }
            }
            catch (Throwable theX)
            {
               e = theX;
            }
            System.out.println("");
            System.out.println("");
            // The count is never reset, so it totals bytes from all clients served so far before
            // the loop accepts the next one.
            System.out.println(count);
            Util.printX("PROBLEM WITHIN THE TEST SERVER", e);
         }
      }
   }
   
}
