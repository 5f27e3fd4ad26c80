/*
 * Holds a boolean and a double in public fields that the constructor sets.
 */
package cota.util;

public class PairBD
{
	public boolean x = false;
	public double y = 0;

	public PairBD(boolean x, double y)
	{
		super();

		this.x = x;
		this.y = y;
	}
}
