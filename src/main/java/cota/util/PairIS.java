/*
 * Holds an int and a String in public fields that the constructor sets.
 */
package cota.util;

public class PairIS
{
	public int x = 0;
	public String y = null;

	public PairIS(int x, String y)
	{
		super();

		this.x = x;
		this.y = y;
	}
}
