/*
 * Holds two longs in public fields that the constructor sets.
 */
package cota.util;

public class PairLL
{
	public long x = 0;
	public long y = 0;

	public PairLL(long x, long y)
	{
		super();

		this.x = x;
		this.y = y;
	}
}
