package cota.util;

/**
 * The purpose of this class is to be used as a package for two objects,
 * for example in ArrayLists and Hashtables.<BR><BR>
 */
public class PairSO
{
	/**
	 * Both fields are public and mutable and may hold null.
	 */
	public String x = null;
	public Object y = null;

	/**
	 * Sets the content of x and y at creation time.<br><br>
	 * @param x  build Pair for this x
	 * @param y  build Pair for this y
	 */
	public PairSO(String x, Object y)
	{
		this.x = x;
		this.y = y;
	}
}
