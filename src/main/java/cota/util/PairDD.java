/*
 * Holds two doubles in public fields that the constructor sets.
 */
package cota.util;

public class PairDD
{
	public double x = 0;
	public double y = 0;

	public PairDD(double x, double y)
	{
		super();

		this.x = x;
		this.y = y;
	}
}
