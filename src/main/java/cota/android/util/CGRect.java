package cota.android.util;

/**
 * A rectangle. The fields are float because Canvas.drawText takes floats.
 */
public class CGRect
{
	public float x;
	public float y;
	public float width;
	public float height;
	
	/**
	 * Takes doubles so callers can pass computed values without casts. Precision drops to float.
	 */
	public CGRect(double x, double y, double width, double height)
	{
		this.x = (float)x;
		this.y = (float)y;
		this.width = (float)width;
		this.height = (float)height;
	}
}
