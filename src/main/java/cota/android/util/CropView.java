package cota.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import unnamed.ImageDelegate;

/**
 * Subclasses StackableView and receives button presses through ButtonDelegate.
 */
public class CropView extends StackableView implements Button.ButtonDelegate
{
	static final String TAG = "CropView";
	
	ImageDelegate delegate;
	
	ImageView imageView;
	
	int centerX;
	int centerY;
	
	/**
	 * Current zoom, together with its lower and upper limits.
	 */
	double magnification;
	double minMagnification;
	double maxMagnification;
	
	boolean isSquare;
	
	boolean isFirstDraw;
	
	Bitmap bitmap;

	public CropView(ImageDelegate delegate, Bitmap bitmap)
	{
		super(null, false);
		
		throw new Error("Unresolved compilation problems: \n\tThe import cota.android.util.ImageSelectorView cannot be resolved\n\tImageDelegate cannot be resolved to a type\n\tImageDelegate cannot be resolved to a type\n\tImageDelegate cannot be resolved to a type\n");
	}

	@Override
	public void buttonPressed(String action) 
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	protected void onDraw(Canvas g)
	{
		throw new Error("Unresolved compilation problem: \n");
	}
}
