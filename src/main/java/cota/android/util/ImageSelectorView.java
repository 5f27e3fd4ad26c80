package cota.android.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cota.io.OutStream;
import cota.util.Util;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.ImageDelegate;

/**
 * Offers the camera and the photo library, starts AndroidImageSelector for the one chosen and
 * shows a CropView for the image that comes back.
 */
public class ImageSelectorView extends StackableView implements Button.ButtonDelegate
{
	/**
	 * The view that started AndroidImageSelector; MainActivity hands it the result.
	 */
	public static ImageSelectorView selector = null;
	
	/**
	 * Passed on to each CropView this view opens.
	 */
	ImageDelegate delegate;
	
	/**
	 * Shows itself, then its buttons above it.
	 */
	public ImageSelectorView(ImageDelegate delegate)
	{
		super("Choose Image", false);
		
		this.delegate = delegate;
		
		useBackButton();
		
		StackableView.show(this);
		
		String[] texts = {"Camera", "Photo Library"};
		
		for (int i=0;i<texts.length;i++)
		{
			Button b = new Button();
			b.text = texts[i];
			// The action is the same text as the label, so buttonPressed compares against these
			// texts.
			b.action = texts[i];
			b.size = 20;
			b.buttonDelegate = this;
			// Rows are 0.15 apart from 25% down: Camera at 0.25 and Photo Library at 0.40, each
			// 0.1 tall.
			b.setPercentRect(this, 0.1, 0.25+0.15*i, 0.8, 0.1);
			addSubview(b);
		}
	}
	
	/**
	 * Writes the one-byte use_camera file that AndroidImageSelector reads (1 camera, 0 library)
	 * and starts it with MainActivity's request code for the one chosen.
	 */
	@Override
	public void buttonPressed(String action)
	{
		// Any action other than "Camera" counts as the photo library.
		boolean useCamera = action.equals("Camera");
		
		try
		{
			OutStream out = new OutStream(new FileOutputStream(new File(rootContext.getFilesDir(), "use_camera")));
			
			out.writeByte(useCamera ? 1 : 0);
			
			// Closed before the activity starts, so the byte is written out when
			// AndroidImageSelector reads it.
			out.close();
			
			// Recorded before starting so MainActivity can route the result to this view.
			selector = this;
			
			((Activity)rootContext).startActivityForResult(
					new Intent(rootContext, AndroidImageSelector.class), 
					useCamera ? MainActivity.CAMERA_ACTIVITY_REQUEST_CODE : MainActivity.GALLERY_ACTIVITY_REQUEST_CODE);
		}
		catch(Throwable theX)
		{
			// A failure is only logged, and the screen stays on the choice.
			Util.printX(theX);
		}
	}
	
	/**
	 * Crops the PNG that AndroidImageSelector wrote; the one-byte placeholder of a cancelled pick
	 * decodes to nothing and leaves the screen as it was.
	 */
	public void imageReturned()
	{
		Bitmap bitmap = BitmapFactory.decodeFile(new File(rootContext.getFilesDir(), "selected_image_hack.png").getAbsolutePath());
		
		// Crops to a square, which matches the square ImageView on the first screen.
		if (bitmap!=null)
			new CropView(delegate, bitmap).isSquare = true;
	}
}
