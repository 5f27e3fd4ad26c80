/*
 * Holds two booleans in public fields that the constructor sets.
 */
package cota.util;

public class PairBB
{
	public boolean x = false;
	public boolean y = false;
	
	public PairBB(boolean x, boolean y)
	{
		super();

		this.x = x;
		this.y = y;
	}
}
