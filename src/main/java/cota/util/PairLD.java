/*
 * Holds a long and a double in public fields that the constructor sets.
 */
package cota.util;

public class PairLD
{
	public long x = 0;
	public double y = 0;

	public PairLD(long x, double y)
	{
		super();

		this.x = x;
		this.y = y;
	}
}
