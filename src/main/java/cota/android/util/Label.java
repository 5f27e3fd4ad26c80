/*
 * Draws its text in opaque black, centred in its bounds, at the given size and optional bold.
 */
package cota.android.util;

import android.graphics.Canvas;

public class Label extends AbsoluteView
{
	public String text = null;
	
	public int size = 0;
	
	public boolean isBold = false;
	
	protected void onDraw(Canvas g)
	{
		super.onDraw(g);
		
		setColor(0, 0, 0, 1);
		drawCenteredText(g, text, this.bounds, size, isBold);
	}
}
