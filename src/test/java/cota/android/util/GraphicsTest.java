/*
 * Checks the Graphics helpers on a 600 x 800 bitmap. Fitting to 400 and 300 gives 300 x 400, which
 * halves both sides and keeps the shape. Rotating by 90 swaps width and height. A PNG written
 * under a name reads back at the size it was written.
 */
package cota.android.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest
{
	@Test
	public void scaleRotateWriteRead() throws Throwable
	{
		Context c = RuntimeEnvironment.getApplication();
		Bitmap b = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
		Bitmap s = Graphics.scaleBitmapToFit(b, 400, 300);
		assertEquals(300, s.getWidth());
		assertEquals(400, s.getHeight());
		Bitmap r = Graphics.rotateBitmap(b, 90);
		assertEquals(800, r.getWidth());
		assertEquals(600, r.getHeight());
		Graphics.writePNGFromBitmap(c, s, "g.png");
		Bitmap back = Graphics.readBitmap(c, "g.png");
		assertEquals(300, back.getWidth());
		assertEquals(400, back.getHeight());
	}
}
