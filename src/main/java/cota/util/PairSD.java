package cota.util;

/**
 * The purpose of this class is to be used as a package for two values,
 * for example in ArrayLists and Hashtables.<BR><BR>
 */
public class PairSD
{
	/**
	 * Public and mutable; the string may be null.
	 */
	public String x = null;
	public double y = 0;

	/**
	 * Sets the content of x and y at creation time.<br><br>
	 * @param x  build Pair for this x
	 * @param y  build Pair for this y
	 */
	public PairSD(String x, double y)
	{
		this.x = x;
		this.y = y;
	}
}
