/*
 * Sends one request message to a host and port over a plain TCP socket and passes the reply to
 * native code, all on a new thread. setIP, setPort and setArgs must be called before sendMessage,
 * since the worker thread reads those fields. The socket is closed whether the exchange succeeds
 * or fails; on failure the native callback is not called.
 */
package cota.android.util;

import cota.io.InStream;
import cota.io.Message;
import cota.io.OutStream;
import cota.networking.NetUtil;
import cota.util.Util;

import java.net.Socket;

public class AndroidMessageSocket implements Runnable
{
	String ip = null;
	int port = 0;
	byte[] args = null;
	
	/**
	 * Implemented in native code and called on the worker thread, not the caller's thread.
	 */
	private native void androidResponse(byte[] response);
	
	public void run()
	{
		Socket s = null;
		OutStream out = null;
		InStream in = null;
		
		try
		{
			Message m = new Message(args);
			
			System.out.println("TRYING TO CONNECT: "+ip+"\t"+port);
			
			s = new Socket(ip, port);
			
			out = new OutStream(s.getOutputStream());
			
			in = new InStream(s.getInputStream());
			
			System.out.println("WRITING MESSAGE OF SIZE: "+args.length);
			
			out.writeMessage(m);
			
			out.flush();
			
			System.out.println("MESSAGE WRITTEN");
			
			// Blocks until one whole reply message arrives or the connection fails.
			Message response = in.readMessage();
			
			byte[] bytes = response.returnBytes();
			
			System.out.println("RESPONSE READ: "+bytes.length);
			
			androidResponse(bytes);
		}
		catch(Throwable theX)
		{
			Util.printX(theX);
		}
		
		// Runs after both success and error, because the catch above swallows every Throwable.
		NetUtil.closeConnection(s, in, out);
		
		
	}
	
	public void setIP(String ip)
	{
		System.out.println("JAVA::setIP: "+ip);
		this.ip = ip;
	}
	
	public void setPort(int port)
	{
		System.out.println("JAVA::setPort: "+port);
		this.port = port;
	}
	
	public void setArgs(byte[] args)
	{
		System.out.println("JAVA: setArgs");
		this.args = args;
	}
	
	public void sendMessage()
	{
		Thread t = new Thread(this);
		t.start();
	}
	
	public void sendSecureMessage(String ip, int port, byte[] args)
	{
		
	}
}
