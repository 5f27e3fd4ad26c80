package cota.networking;

import cota.crypto.Key;
import cota.crypto.Rijndael;
import cota.io.InStream;
import cota.io.Message;
import cota.io.OutStream;
import cota.util.LRU_so;
import cota.util.Util;

import java.net.InetAddress;
import java.net.Socket;

public class SecureMessageServer extends MessageServer {

    
    
    
    /**
     * Static and shared by every instance; each new server replaces it with an empty cache,
     * dropping keys cached so far.
     */
    static LRU_so aesCache = null;
    static int hackNum = 0;

   
    
    
    /* Public Methods
    **=====================================*/
	public SecureMessageServer( String serverName, int port ) throws Throwable
	{
		super( serverName, port );
		aesCache = new LRU_so( 200000L );
	}

	/**
	 * Lets a caller drop a cached cipher so the next request from that user calls returnKey()
	 * again.
	 */
	public static void removeKey( String client ) throws Throwable
	{
		if( aesCache != null )
			aesCache.remove( client );
	}


	//Must implement this for authentication
	//	1) Return binary key if username is valid
	//	2) Throw exception if key is not found
	public Key returnKey( String client ) throws Throwable
	{
	    System.out.println("Need to implement returnKey!!!!!!!!!!!!!");
		return null;
	}


	//message receiving
	//	1) Return true to keep the connection open or false to close it
	//	2) Insert on the stack anything that needs to be returned the client
	public boolean handleRequest( String clientIP, String client, Message args, Message result ) throws Throwable
	{
	    System.out.println("Need to implement handleRequest!!!!!!!!!!!!!");
		return false;
	}


	/**
	 * Assumes a server has been constructed; before that aesCache is null and put() throws.
	 */
	public static void updateAuthCache( String username, Rijndael aes )
	{
	    System.out.println("\tUPDATING LRU CACHE FOR USER: " + username );
	    
	    aesCache.put( username, aes );
	
        
	}


	//handleRequest() implementation for secure connections
	//	assumes the incoming message has two fields
	//	1) username
	//	2) AES encrypted request
	@Override
	public void handleRequest( Socket s,  InStream in, OutStream out ) throws Throwable
    {
        
	    boolean keepOpen = true;
		String clientIP = null;

		while( keepOpen )
		{
			try
			{
				//Verify credentials passed from client.
				//	The binary key is returned from returnKey()
				//	which is implemented in the deriving class
				InetAddress address = s.getInetAddress();
				clientIP = address.getHostAddress();
				Message metaMessage = in.readMessage();
				String username = metaMessage.readString();

				Rijndael aes = null;
				// Cache hit skips returnKey(), so a key changed after caching stays in use until
				// removeKey() is called.
				aes = (Rijndael)aesCache.get( username );
				if( aes == null )
				{
    	            Key key = this.returnKey( username );
    	            
    	            System.out.println("\tCREATING AES OBJECT FOR USER: " + username );
    	            
    			    aes = new Rijndael( key );
    	            aesCache.put( username, aes );
				}

				
				//Transaction Logic
				byte[] encryptedBytes = metaMessage.readBytes();

				//Decrypt the incoming request into args[]
				byte[] decryptedBytes = aes.decrypt( encryptedBytes );
				Message args = new Message( decryptedBytes );
				// The first decrypted field must be "valid"; a wrong key yields something else and
				// falls into the error path.
				if( args.readString().equals( "valid" ) == false )
					throw new Throwable( "INVALID AES DECRYPTION OF MESSAGE" );

                Message result = new Message();
                // The reply starts with "valid" too, so the client can check its own decryption
                // the same way.
                result.writeString("valid");
                keepOpen = handleRequest( clientIP, username, args, result );

               
                
                Message responseMessage= new Message();
				responseMessage.writeBytes( aes.encrypt( result.returnBytes()) );
				out.writeMessage( responseMessage );
				out.flush();

                
			} 
			catch( Throwable theX )
			{
				Util.printX( theX );
				try
				{
					//just in case somebody on the client side is still waiting for
					//results from a bad message, feed them a bogus message in turn.
					System.out.println( clientIP + " Sending bogus message to force auth reset" );
					// A random 16-byte key makes the reply undecryptable, so a waiting client
					// fails its "valid" check instead of hanging.
					Rijndael aes = new Rijndael( new Key(16) );
					Message bogusMessage = new Message();
					bogusMessage.writeString( "ERROR!!!!!!" );
					
					Message metaMessage = new Message();
					metaMessage.writeBytes( aes.encrypt( bogusMessage.returnBytes() ) );
					out.writeMessage( metaMessage );
					out.flush();
				}
				catch( Throwable theX2 )
				{
					Util.printX( theX2 );
				}
				// Any failure, including a bad key or bad decryption, ends the loop and so the
				// connection.
				keepOpen = false;
			}
		}
	}
}
