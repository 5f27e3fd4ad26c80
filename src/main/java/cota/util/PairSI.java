package cota.util;

/**
 * The purpose of this class is to be used as a package for two values,
 * for example in ArrayLists and Hashtables.<BR><BR>
 */
public class PairSI
{
	/**
	 * Public and mutable; the string may be null.
	 */
	public String x = null;
	public int y = 0;

	/**
	 * Sets the content of x and y at creation time.<br><br>
	 * @param x  build Pair for this x
	 * @param y  build Pair for this y
	 */
	public PairSI(String x, int y)
	{
		this.x = x;
		this.y = y;
	}
}
