/*
 * Holds an object, a long and an int together in public fields that callers can change.
 */
package cota.util;

public class TriOLI {
	public Object x = null;
	public long y = 0;
	public int z = 0;

	public TriOLI(Object x, long y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
