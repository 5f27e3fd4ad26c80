package cota.util;

/**
 * The purpose of this class is to be used as a package for two objects,
 * for example in ArrayLists and Hashtables.<BR><BR>
 */
public class PairOS
{
	/**
	 * Both fields are public and mutable and may hold null.
	 */
	public Object x = null;
	public String y = null;

	/**
	 * Sets the content of x and y at creation time.<br><br>
	 * @param x  build Pair for this x
	 * @param y  build Pair for this y
	 */
	public PairOS(Object x, String y)
	{
		this.x = x;
		this.y = y;
	}
}
