package cota.ganesha;

import java.net.InetAddress;

public class MapServer
{
	/**
	 * This machine's address, as ErrorHandler reports it.
	 */
	public static String myIP = null;

	static
	{
		try
		{
			myIP = InetAddress.getLocalHost().getHostAddress();
		}
		catch( Throwable theX )
		{
			// A failed lookup leaves a readable placeholder instead of null.
			myIP = "unknown";
		}
	}
}
