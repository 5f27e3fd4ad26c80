/*
 * Runs SocketConnection as an HTTP client against an in-process JDK HTTP server, and checks both
 * what it sends and what it returns. The handler thread stores each request's headers and body in
 * static volatile fields. A test makes a request and then inspects those fields on its own thread.
 * Further tests start the class's main in a child JVM, and stand up a TLS server whose certificate
 * is made trusted by swapping the default SSLContext for the duration of the test.
 */
package cota.networking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import cota.io.DataObject;
import cota.util.Hashtable_so;
import cota.util.Queue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.nio.charset.StandardCharsets;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SocketConnection against the JDK's HTTP server on loopback. The server answers a path with the
 * path and "end" as two lines, except for the paths below, and keeps the last request's headers
 * and body. "/go?L" redirects to L; the query "chunked" sends the answer chunked to HTTP/1.1.
 */
public class SocketConnectionTest
{
   /**
    * Two inputs: a hidden token whose value holds a space, and an empty text field; used by the
    * extractInputs and autoSubmitForm test.
    */
   static final String FORM = "<html><form method=post action=\"/submit\">\n<input type=\"hidden\" name=\"token\" value=\"t 1\">\n"
      + "<input type=\"text\" name=\"user\" value=\"\"></form></html>";

   static HttpServer server;
   static int port;
   /**
    * Volatile because the server's handler thread writes these and the test thread reads them
    * after the request returns.
    */
   static volatile Headers headers;
   static volatile String body;

   @BeforeClass
   public static void start() throws Throwable
   {
      // Port 0 lets the system pick a free port; the real port is read back after start.
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/", x -> {
         headers = x.getRequestHeaders();
         // ISO-8859-1 maps each byte to one char, so binary multipart content such as bytes 1, 2,
         // 3 compares as "\1\2\3".
         body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
         String p = x.getRequestURI().getPath();
         // The path, CRLF, then "end": a line-based reader gets two lines, the path and "end".
         byte[] answer = (p + "\r\nend").getBytes();
         int code = 200;
         if (p.equals("/cookie"))
            x.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
         if (p.equals("/moved"))
         {
            // An absolute Location back to this server's /next.
            x.getResponseHeaders().add("Location", "http://127.0.0.1:" + port + "/next");
            code = 302;
         }
         if (p.equals("/go"))
         {
            // The Location is the raw query, so a test can redirect to a relative path, another
            // host name or an https URL.
            x.getResponseHeaders().add("Location", x.getRequestURI().getQuery());
            code = 302;
         }
         if (p.equals("/bin"))
            answer = new byte[] {0, -1, 13, 10, 65};
         if (p.equals("/json"))
            answer = "{\"ok\": \"yes\"}".getBytes();
         if (p.equals("/form"))
            answer = FORM.getBytes();
         // A length of 0 makes HttpExchange use chunked transfer encoding for the body.
         x.sendResponseHeaders(code, "chunked".equals(x.getRequestURI().getQuery()) ? 0 : answer.length);
         x.getResponseBody().write(answer);
         x.close();
      });
      server.start();
      port = server.getAddress().getPort();
   }

   @AfterClass
   public static void stop()
   {
      server.stop(0);
   }

   static SocketConnection connection()
   {
      return new SocketConnection("127.0.0.1", port);
   }

   static void assertLines(Queue q, String... lines)
   {
      // Compares both the line count and each line in order.
      assertEquals(lines.length, q.size());
      for (int i = 0; i < lines.length; ++i)
         assertEquals(lines[i], q.elementAt(i));
   }

   @Test
   public void getReturnsLinesAndSendsBackCookie() throws Throwable
   {
      SocketConnection c = connection();
      assertLines(c.get("/cookie"), "/cookie", "end");
      assertLines(c.get2("/again"), "/again", "end");
      // The cookie set by the /cookie answer is sent back on the next request from the same
      // connection.
      assertEquals("sid=abc", headers.getFirst("Cookie"));
   }

   /**
    * main as its user runs it: connect reports a listener on port 80, server prints what arrives
    * on port 8080 and then its count.
    */
   @Test
   public void mainConnectsAndServes() throws Throwable
   {
      File out = File.createTempFile("main", ".txt");
      out.deleteOnExit();
      // A listener on port 80 for the child's "connect" to find; closed once the child has
      // finished.
      ServerSocket web = new ServerSocket(80, 50, InetAddress.getLoopbackAddress());
      Process p = java(out, "connect", "127.0.0.1");
      assertTrue(p.waitFor(60, TimeUnit.SECONDS));
      web.close();
      assertTrue(Files.readString(out.toPath()).contains("SERVER UP"));

      p = java(out, "server");
      try
      {
         // Retries up to 600 times, 100 ms apart, because the child's listener on 8080 comes up at
         // an unknown time; each try writes "hello" and closes, until the output shows the text
         // followed by the count 5.
         for (int i = 0; !Files.readString(out.toPath()).contains("hello\n\n5"); ++i)
         {
            assertTrue(i < 600);
            Thread.sleep(100);
            try (Socket s = new Socket("127.0.0.1", 8080))
            {
               s.getOutputStream().write("hello".getBytes());
            }
            catch (IOException notYetListening)
            {
            }
         }
      }
      finally
      {
         // The server mode keeps running, so it is stopped here whatever the outcome.
         p.destroy();
      }
   }

   static Process java(File out, String... args) throws Throwable
   {
      // Same Java runtime and class path as the test, so the child runs the classes under test.
      String[] cmd = {System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "cota.networking.SocketConnection"};
      // Output and errors both go to out, which the test reads as a file.
      return new ProcessBuilder(Stream.concat(Arrays.stream(cmd), Arrays.stream(args)).toArray(String[]::new)).redirectErrorStream(true).redirectOutput(out).start();
   }

   @Test
   public void getFollowsRedirect() throws Throwable
   {
      assertLines(connection().get("/moved"), "/next", "end");
   }

   @Test
   public void getBytesThroughUrl() throws Throwable
   {
      // The URL form supplies host, port and path; the bytes come back raw, including zero, -1 and
      // CR LF.
      byte[] bytes = new SocketConnection("http://127.0.0.1:" + port + "/bin").getBytes();
      assertArrayEquals(new byte[] {0, -1, 13, 10, 65}, bytes);
   }

   @Test
   public void postSendsForm() throws Throwable
   {
      assertLines(connection().post("/p", "a=1&b=2"), "/p", "end");
      assertEquals("a=1&b=2", body);
      // Headers looks names up case-insensitively, so the casing here need not match what was
      // sent.
      assertEquals("application/x-www-form-urlencoded", headers.getFirst("Content-type"));

      Hashtable_so inputs = new Hashtable_so();
      inputs.put("k y", "a b&c");
      connection().post("/p", inputs);
      // Form encoding turns spaces into "+" and "&" into "%26", so the key and value stay one
      // pair.
      assertEquals("k+y=a+b%26c", body);
   }

   /**
    * One text part and one file part of three bytes whose content type the caller chooses.
    */
   static Queue parts(String fileType)
   {
      Queue q = new Queue();
      DataObject text = new DataObject();
      text.put("name", "a");
      text.put("value", "x");
      q.addObject(text);
      DataObject file = new DataObject();
      file.put("name", "f");
      file.put("filename", "p.bin");
      file.put("contentType", fileType);
      file.put("bytes", new byte[] {1, 2, 3});
      q.addObject(file);
      return q;
   }

   /**
    * The body as a multipart/form-data reader splits it: "--" and the header's boundary.
    */
   static void assertParts(String fileType)
   {
      String type = headers.getFirst("Content-Type");
      // The boundary follows "boundary=" (9 characters) in the header; each delimiter is "--" plus
      // it.
      String b = "--" + type.substring(type.indexOf("boundary=") + 9);
      assertTrue(type.startsWith("multipart/form-data"));
      // The exact body: each part is headers, blank line and content ending in CRLF, and the final
      // delimiter carries a trailing "--".
      assertEquals(b + "\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\nx\r\n"
         + b + "\r\nContent-Disposition: form-data; name=\"f\"; filename=\"p.bin\"\r\nContent-Type: " + fileType + "\r\n\r\n\1\2\3\r\n"
         + b + "--", body);
   }

   @Test
   public void uploadDeliversParts() throws Throwable
   {
      assertLines(connection().upload("/up", parts("image/jpeg")), "/up", "end");
      assertParts("image/jpeg");
   }

   @Test
   public void multipartFormUploadDeliversPartsAndReadsJson() throws Throwable
   {
      // The answer from /json is parsed into a DataObject as well as the parts being sent.
      DataObject o = connection().multipartFormUpload("/json", parts("image/png"));
      assertParts("image/png");
      assertEquals("yes", o.getString("ok"));
   }

   @Test
   public void getDataObject() throws Throwable
   {
      assertEquals("yes", connection().getDataObject("/json").getString("ok"));
   }

   @Test
   public void useAuthenticationSendsBasicHeader() throws Throwable
   {
      SocketConnection c = connection();
      c.useAuthentication("u", "p");
      c.get("/a");
      // Basic authentication sends the Base64 of "u:p".
      assertEquals("Basic dTpw", headers.getFirst("Authorization"));
   }

   @Test
   public void extractInputsAndAutoSubmitForm() throws Throwable
   {
      SocketConnection c = connection();
      Queue page = c.get("/form");
      // Reads the input fields of the form that starts at the first "<form" on the page.
      Hashtable_so inputs = c.extractInputs(page, "<form");
      assertEquals("t 1", inputs.get("token"));
      assertEquals("", inputs.get("user"));

      Queue names = new Queue();
      names.addObject("user");
      Queue values = new Queue();
      values.addObject("b o");
      assertLines(c.autoSubmitForm(names, values, page, "<form", "/submit"), "/submit", "end");
      // The given field comes first, then the form's remaining hidden token; spaces become "+".
      assertEquals("user=b+o&token=t+1", body);
   }

   @Test
   public void urlWithoutPathOrPort() throws Throwable
   {
      // With no port in an https URL the port is 443.
      assertEquals(443, new SocketConnection("https://h/").port);
      // A URL with no path asks for "/".
      assertEquals("/\r\nend", new String(new SocketConnection("http://127.0.0.1:" + port).getBytes()));
   }

   @Test
   public void redirectKeepsPortAndCookiesToItsHost() throws Throwable
   {
      SocketConnection c = connection();
      c.get("/cookie");
      // A relative Location keeps the host and port, so the cookie is sent again.
      assertLines(c.get("/go?/next"), "/next", "end");
      assertEquals("sid=abc", headers.getFirst("Cookie"));
      c.get("/go?http://localhost:" + port + "/next");
      assertEquals("", headers.getFirst("Cookie"));
   }

   @Test
   public void get2AndMultipartFormUploadReadChunkedAnswers() throws Throwable
   {
      assertLines(connection().get2("/c?chunked"), "/c", "end");
      // get2 sends Accept-Encoding with an empty value, and reads the chunked answer correctly.
      assertEquals("", headers.getFirst("Accept-Encoding"));
      assertEquals("yes", connection().multipartFormUpload("/json?chunked", parts("image/png")).getString("ok"));
   }

   /**
    * A TLS server for localhost only, its certificate trusted through the default SSLContext.
    */
   @Test
   public void secureConnectionChecksHostAndFollowsRedirect() throws Throwable
   {
      File ks = new File(Files.createTempDirectory("tls").toFile(), "ks");
      // Creates a self-signed RSA key pair for localhost, with localhost as its DNS subject
      // alternative name; exit code 0 means keytool succeeded.
      assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-dname", "CN=localhost",
         "-ext", "san=dns:localhost", "-keystore", ks.getPath(), "-storepass", "secret").start().waitFor());
      char[] pw = "secret".toCharArray();
      KeyManagerFactory k = KeyManagerFactory.getInstance("SunX509");
      // The same keystore serves as key material and trust store, so this context trusts its own
      // certificate.
      k.init(KeyStore.getInstance(ks, pw), pw);
      TrustManagerFactory t = TrustManagerFactory.getInstance("PKIX");
      t.init(KeyStore.getInstance(ks, pw));
      SSLContext tls = SSLContext.getInstance("TLS");
      tls.init(k.getKeyManagers(), t.getTrustManagers(), null);
      HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      https.setHttpsConfigurator(new HttpsConfigurator(tls));
      https.createContext("/", x -> { x.sendResponseHeaders(200, 2); x.getResponseBody().write("ok".getBytes()); x.close(); });
      https.start();
      SSLContext old = SSLContext.getDefault();
      // SocketConnection's TLS sockets come from the default context, so it is swapped here and
      // restored in finally.
      SSLContext.setDefault(tls);
      try
      {
         SocketConnection c = new SocketConnection("localhost", https.getAddress().getPort(), true);
         assertLines(c.get("/"), "ok");
         // A plain-HTTP redirect to an https URL is followed over TLS.
         assertLines(connection().get("/go?https://localhost:" + https.getAddress().getPort() + "/"), "ok");
         c.host = "127.0.0.1";
         assertThrows(SSLHandshakeException.class, () -> c.get("/"));
      }
      finally
      {
         SSLContext.setDefault(old);
         https.stop(0);
      }
   }
}
