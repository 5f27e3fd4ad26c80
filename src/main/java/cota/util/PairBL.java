/*
 * Holds a byte array reference and a long in public fields that the constructor sets.
 */
package cota.util;

public class PairBL
{
	public byte[] x = null;
	public long y = 0;

	public PairBL(byte[] x, long y)
	{
		super();

		this.x = x;
		this.y = y;
	}
}
