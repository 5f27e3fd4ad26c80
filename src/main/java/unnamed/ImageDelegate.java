package unnamed;

import android.graphics.Bitmap;

/**
 * Receives the image that CropView hands back.
 */
public interface ImageDelegate
{
	/**
	 * Takes the bitmap itself. There is no separate call for a cancel.
	 */
	public void imageSelected(Bitmap bitmap);
}
