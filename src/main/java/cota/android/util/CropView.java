/*
 * A full-screen crop view that shows a fixed frame over a bitmap and lets the user zoom out from,
 * or into, the bitmap's centre. On the first draw it sizes the frame and sets the magnification
 * limits. Every draw then cuts the bitmap region under the frame into the image view. "Done" pops
 * two views off the stack and hands the last cut to the delegate.
 */
package cota.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import unnamed.ImageDelegate;

public class CropView extends StackableView implements Button.ButtonDelegate
{
	static final String TAG = "CropView";
	
	ImageDelegate delegate;
	
	ImageView imageView;
	
	int centerX;
	int centerY;
	
	/**
	 * Frame pixels per bitmap pixel; higher values cut a smaller region.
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
		
		this.delegate = delegate;
		this.bitmap = bitmap;
		
		centerX = bitmap.getWidth()/2;
		centerY = bitmap.getHeight()/2;
		
		isFirstDraw = true;
		
		useLeftButton("Cancel", "pop");
		
		// Shown first, so that its subviews lie above it.
		StackableView.show(this);
		
		imageView = new ImageView();
		addSubview(imageView);
		
		String[] texts = {"Zoom Out", "Zoom In", "Done"};
		
		for (int i=0;i<texts.length;i++)
		{
			Button b = new Button();
			b.text = texts[i];
			b.action = texts[i];
			b.size = 16;
			b.buttonDelegate = this;
			b.setRect(width*i/3.0, height-toolbarHeight, width/3.0, toolbarHeight);
			addSubview(b);
		}
	}

	@Override
	public void buttonPressed(String action) 
	{
		if (action.equals("Done"))
		{
			// The image view holds the framed part of the bitmap.
			Bitmap cut = imageView.bitmap;
			
			StackableView.popFrontmost();
			// The stack is popped twice, removing this view and the one beneath it.
			StackableView.popFrontmost();
			
			delegate.imageSelected(cut);
			
			return;
		}
		
		// Any action other than "Zoom In" and "Done" zooms out; each step is a factor of 1.5 kept
		// within the limits.
		if (action.equals("Zoom In"))
			magnification = Math.min(maxMagnification, magnification*1.5);
		else
			magnification = Math.max(minMagnification, magnification/1.5);
		
		invalidate();
	}
	
	protected void onDraw(Canvas g)
	{
		super.onDraw(g);
		
		int w0 = bitmap.getWidth();
		int h0 = bitmap.getHeight();
		
		if (isFirstDraw)
		{
			isFirstDraw = false;
			
			// The frame takes the room between the toolbar and the buttons: the biggest square,
			// or the whole bitmap scaled to fit.
			double w = width*0.9;
			double h = height-3*toolbarHeight;
			
			if (isSquare)
				w = h = Math.min(w, h);
			else
			{
				double f = Math.min(w/w0, h/h0);
				w = w0*f;
				h = h0*f;
			}
			
			imageView.setRect(width/2.0-w/2, toolbarHeight+(height-2*toolbarHeight)/2.0-h/2, w, h);
			
			// At the smallest magnification the frame just fits in the bitmap.
			magnification = minMagnification = Math.max(imageView.width/(double)w0, imageView.height/(double)h0);
			maxMagnification = 4*minMagnification;
		}
		
		int w = (int)(imageView.width/magnification);
		int h = (int)(imageView.height/magnification);
		
		// The cut is centred on the bitmap's centre and rebuilt on every draw.
		imageView.bitmap = Bitmap.createBitmap(bitmap, centerX-w/2, centerY-h/2, w, h);
		imageView.invalidate();
		
		setColor(0, 0, 0, 1);
		// The border lies one pixel outside the frame.
		drawRect(g, imageView.x-1, imageView.y-1, imageView.width+1, imageView.height+1);
	}
}
