/*
 * Sets up the app's first screen and wires it to image picking: init puts a label, a button and an
 * empty image view on a newly shown StackableView. One AppInitializer instance serves as both the
 * button's delegate and the image delegate. A press hands that instance to a new
 * ImageSelectorView, and the bitmap it later returns is stored in the image view and redrawn.
 */
package cota.android.gears;

import android.graphics.Bitmap;

import cota.android.util.Button;
import cota.android.util.ImageSelectorView;
import cota.android.util.ImageView;
import cota.android.util.Label;
import cota.android.util.StackableView;
import cota.android.util.UserSettings;

import unnamed.ImageDelegate;

/**
 * Builds the first screen: a label, a button that opens an ImageSelectorView, and an image view
 * for the image that comes back.
 */
public class AppInitializer implements Button.ButtonDelegate, ImageDelegate
{
	ImageView imageView = new ImageView();
	
	public static void init()
	{
		AppInitializer app = new AppInitializer();
		
		StackableView first = new StackableView("Gears", false);
		
		StackableView.show(first);
		
		Label label = new Label();
		label.text = "Choose an image and crop it.";
		label.size = 16;
		label.setPercentRect(first, 0.05, 0.12, 0.9, 0.08);
		first.addSubview(label);
		
		Button button = new Button();
		button.text = "Choose Image";
		button.size = 18;
		button.buttonDelegate = app;
		button.setPercentRect(first, 0.2, 0.22, 0.6, 0.08);
		first.addSubview(button);
		
		// The width is used for both sides, so the image is a square 60% of the screen width
		// across, centred horizontally (0.2 + 0.6 + 0.2).
		app.imageView.setRect(first.width*0.2, first.height*0.35, first.width*0.6, first.width*0.6);
		first.addSubview(app.imageView);
		
		UserSettings.firstTimeMessage("welcomed", "Welcome to Gears", "Choose an image to crop it.");
	}
	
	@Override
	public void buttonPressed(String action)
	{
		// The selector shows itself from its constructor, so no reference needs to be kept here.
		new ImageSelectorView(this);
	}
	
	@Override
	public void imageSelected(Bitmap bitmap)
	{
		imageView.bitmap = bitmap;
		// Asks for a redraw so that onDraw paints the new bitmap.
		imageView.invalidate();
	}
}
