/*
 * Holds a long and an int in public fields that the constructor sets.
 */
package cota.util;

public class PairLI
{
	public long x = 0;
	public int y = 0;

	public PairLI(long x, int y)
	{
		super();

		this.x = x;
		this.y = y;
	}
}
