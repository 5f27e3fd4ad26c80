/*
 * Each test starts a local peer (an HTTP server, a MessageServer, or nothing on a port just freed)
 * and then calls host. host runs main in a child JVM pointed at that peer and waits for it to
 * exit. The test then compares the bytes of the response file with what the peer sent. host and
 * main share nothing but command-line arguments and the ANDROID_RESPONSE_FILE variable. A missing
 * file after a run means the stub never wrote an answer.
 */
package cota.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import cota.io.Message;
import cota.networking.MessageServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The bridges driven as the app's native code drives them, in a child java process (main below)
 * that loads the native stub (-Dandroidresponse.lib, default target/native/libandroidresponse.so);
 * the stub writes what androidResponse receives to ANDROID_RESPONSE_FILE.
 */
public class AndroidBridgesTest
{
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   /**
    * The native host: args are the library, then a URL, or a port and the message's text.
    */
   public static void main(String[] args)
   {
      System.load(args[0]);
      // Two arguments mean the library and a URL. Otherwise there are three: the library, a port
      // and the text.
      if (args.length == 2)
      {
         AndroidURLRequest r = new AndroidURLRequest();
         r.setURL(args[1]);
         r.requestBytes();
      }
      else
      {
         AndroidMessageSocket m = new AndroidMessageSocket();
         m.setIP("127.0.0.1");
         m.setPort(Integer.parseInt(args[1]));
         // The text goes out as bytes in the platform's default charset.
         m.setArgs(args[2].getBytes());
         m.sendMessage();
      }
   }

   /**
    * Runs the host until its worker thread has ended, and returns the response file.
    */
   File host(String... args) throws Throwable
   {
      File answer = new File(folder.getRoot(), "answer.bin");
      File log = new File(folder.getRoot(), "log.txt");
      // The path is made absolute because the child runs with the temporary folder as its working
      // directory, and System.load needs an absolute path.
      String lib = new File(System.getProperty("androidresponse.lib", "target/native/libandroidresponse.so")).getAbsolutePath();
      // The child uses the same java binary and classpath, so it can find this class, the bridges
      // and their dependencies.
      List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
         "-cp", System.getProperty("java.class.path"), AndroidBridgesTest.class.getName(), lib));
      command.addAll(Arrays.asList(args));
      // stdout and stderr go into one log. That log becomes the failure message if the child exits
      // with a nonzero code.
      ProcessBuilder b = new ProcessBuilder(command).directory(folder.getRoot()).redirectErrorStream(true).redirectOutput(log);
      b.environment().put("ANDROID_RESPONSE_FILE", answer.getPath());
      Process p = b.start();
      try
      {
         // waitFor returns false if the child is still running after 60 seconds.
         assertTrue("worker thread ended", p.waitFor(60, TimeUnit.SECONDS));
         assertEquals(new String(Files.readAllBytes(log.toPath())), 0, p.exitValue());
      }
      finally
      {
         // The child is killed in finally so that a hung child does not outlive a failed
         // assertion. After a normal exit this does nothing.
         p.destroyForcibly();
      }
      return answer;
   }

   @Test
   public void urlRequestHandsBodyToNative() throws Throwable
   {
      // The body holds a zero, a negative byte, and CR LF. Any text decoding or line handling
      // along the way would change it.
      byte[] body = {0, -1, 13, 10, 65};
      // Port 0 lets the OS pick a free port on loopback, which is read back at 292.
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/", x -> {
         x.sendResponseHeaders(200, body.length);
         x.getResponseBody().write(body);
         x.close();
      });
      server.start();
      try
      {
         File answer = host("http://127.0.0.1:" + server.getAddress().getPort() + "/data");
         assertArrayEquals(body, Files.readAllBytes(answer.toPath()));
      }
      finally
      {
         server.stop(0);
      }
   }

   /**
    * Answers each request with the upper-cased request text, written as a Message string.
    */
   static class UpperServer extends MessageServer
   {
      ServerSocket socket;

      UpperServer() throws Throwable
      {
         super("upper", 0);
      }

      @Override
      public ServerSocket createSocket(int port) throws Throwable
      {
         // The socket is kept so the test can read the port the OS chose. It listens on loopback
         // only.
         return socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
      }

      @Override
      public boolean handleRequest(String ip, Message args, Message result) throws Throwable
      {
         result.writeString(new String(args.returnBytes()).toUpperCase());
         // Returning false ends the connection after this one answer.
         return false;
      }
   }

   @Test
   public void messageSocketHandsAnswerToNative() throws Throwable
   {
      UpperServer server = new UpperServer();
      server.start();
      File answer = host("" + server.socket.getLocalPort(), "hello");
      Message expected = new Message();
      expected.writeString("HELLO");
      // The answer file holds the whole encoded Message, not just the text, so the expected side
      // is encoded the same way.
      assertArrayEquals(expected.returnBytes(), Files.readAllBytes(answer.toPath()));
   }

   @Test
   public void unreachablePortLeavesNoFile() throws Throwable
   {
      // A port is bound and then closed, so nothing should be listening on it when the bridges
      // connect.
      ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
      int port = s.getLocalPort();
      s.close();
      assertFalse(host("http://127.0.0.1:" + port + "/data").exists());
      // Both bridges are checked against the same dead port, each in a fresh child.
      assertFalse(host("" + port, "hello").exists());
   }
}
