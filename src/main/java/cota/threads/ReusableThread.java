package cota.threads;

import cota.util.Hashtable_so;
import cota.util.Util;

/**
 * A pooled thread: each activate() has it run performTask once with the args added since, after
 * which it waits, idle, for its ThreadPool to hand it out again.
 */
public abstract class ReusableThread extends Thread
{
	Hashtable_so args = new Hashtable_so();
	ThreadPool pool = null;
	boolean active = false;

	public abstract void performTask( Hashtable_so args ) throws Throwable;

	public void addArg( String name, Object value )
	{
		args.put( name, value );
	}

	public synchronized void activate()
	{
		active = true;
		notify();
	}

	@Override
	public void run()
	{
		while( true )
		{
			try
			{
				synchronized( this )
				{
					// The loop guards against spurious wakeups. activate sets active under the
					// same lock.
					while( !active )
						wait();
				}
				performTask( args );
			}
			catch( Throwable theX )
			{
				Util.printX( theX );
			}
			// Fresh args for the next task, so values from this run do not carry over.
			args = new Hashtable_so();
			synchronized( this )
			{
				active = false;
			}
			// Returned only after active is cleared, so the next activate is not lost.
			pool.returnThread( this );
		}
	}
}
