/*
 * Holds an int and a double in public fields that the constructor sets.
 */
package cota.util;

public class PairID
{
	public int x = 0;
	public double y = 0;

	public PairID(int x, double y)
	{
		super();

		this.x = x;
		this.y = y;
	}
}
