/*
 * Holds a boolean and an int in public fields that the constructor sets.
 */
package cota.util;

public class PairBI
{
	public boolean x = false;
	public int y = 0;

	public PairBI(boolean x, int y)
	{
		super();

		this.x = x;
		this.y = y;
	}
}
