/*
 * Holds two ints in public fields that the constructor sets.
 */
package cota.util;

public class PairII
{
	public int x = 0;
	public int y = 0;

	public PairII(int x, int y)
	{
		super();

		this.x = x;
		this.y = y;
	}
}
