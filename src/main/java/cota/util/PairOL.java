package cota.util;

/**
 * The purpose of this class is to be used as a package for two values,
 * for example in ArrayLists and Hashtables.<BR><BR>
 */
public class PairOL 
{
	/**
	 * Public and mutable; any object, including null, may be stored.
	 */
	public Object x = null;
	public long y = 0;

	/**
	 * Sets the content of x and y at creation time.
	 * @param x  build Pair for this x
	 * @param y  build Pair for this y
	 */
	public PairOL(Object x, long y)
	{
		this.x = x;
		this.y = y;
	}
}
