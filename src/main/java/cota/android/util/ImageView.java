/*
 * After the base view draws, paints the bitmap scaled to fill the view's width and height, or
 * nothing more when none is set.
 */
package cota.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Draws its bitmap into its bounds.
 */
public class ImageView extends AbsoluteView
{
	public Bitmap bitmap = null;
	
	protected void onDraw(Canvas g)
	{
		super.onDraw(g);
		
		if (bitmap!=null)
			g.drawBitmap(bitmap, null, new Rect(0, 0, width, height), mPaint);
	}
}
