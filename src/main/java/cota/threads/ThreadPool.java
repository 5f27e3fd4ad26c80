package cota.threads;

import cota.util.Queue;

/**
 * Hands out idle ReusableThreads of one class, starting a new one when none is idle.
 */
public class ThreadPool
{
	String className = null;
	Queue idle = new Queue();

	public ThreadPool( String className )
	{
		this.className = className;
	}

	public synchronized ReusableThread getThread() throws Throwable
	{
		// Hands out the most recently returned thread first.
		ReusableThread t = (ReusableThread)idle.removeLast();
		if( t == null )
		{
			// className must name a ReusableThread subclass with a no-argument constructor.
			// Otherwise this throws.
			t = (ReusableThread)Class.forName( className ).getDeclaredConstructor().newInstance();
			t.pool = this;
			// Started at once. It waits in run until activate.
			t.start();
		}
		return t;
	}

	synchronized void returnThread( ReusableThread t )
	{
		idle.addObject( t );
	}
}
