/*
 * Downloads the bytes at a URL through SocketConnection on a new thread and hands them to native
 * code. setURL must come before requestBytes. The connection is closed in every case, and the
 * native callback only runs on success.
 */
package cota.android.util;

import cota.networking.SocketConnection;
import cota.util.Util;

public class AndroidURLRequest implements Runnable
{
	String url = null;
	
	private native void androidResponse(byte[] response);
	
	public void run()
	{
		SocketConnection conn = null;
		
		try
		{	
			conn = new SocketConnection(url);
			
			byte[] bytes = conn.getBytes();
			
			System.out.println("BYTES RECEIVED in AndroidURLRequest: "+bytes.length);
			
		    androidResponse(bytes);
		}
		catch(Throwable theX)
		{ 
			Util.printX(theX);
		}
		finally
		{
			if (conn!=null)
				conn.disconnect();
		}
	}
	
	public void setURL(String url)
	{
		System.out.println("JAVA::setURL: "+url);
		this.url = url;
	}

	public void requestBytes()
	{
		// Logs free memory in megabytes, e.g. 52428800 bytes shows as 50.
		long availableBytes = Util.getAvailableMemory();
		
		System.out.println("AVAILABLE MEMORY: "+(availableBytes/1024/1024));
		
		Thread t = new Thread(this);
		t.start();
	}
}
