/*
 * The app's host activity. On create it records the screen size and resets the static view stack
 * onto a fresh AbsoluteLayout, restores user settings, then runs app start-up. rootContext is
 * assigned before AppInitializer.init, because every AbsoluteView constructor reads it. Back
 * presses pop stacked views until one is left, pausing saves settings, and image-picker results go
 * once to the waiting ImageSelectorView.selector.
 */
package cota.android.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.AbsoluteLayout;

import cota.android.gears.AppInitializer;
import cota.util.Queue;

public class MainActivity extends Activity 
{
	public static String TAG;
	
	public MainActivity()
	{
		super();
	}
	
	@Override
	protected void onActivityResult(
			int requestCode, 
			int resultCode, 
			Intent imageReturnedIntent) 
	{
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		
		// AndroidImageSelector sets no result code; the file it wrote tells what came back.
		if (requestCode==CAMERA_ACTIVITY_REQUEST_CODE || requestCode==GALLERY_ACTIVITY_REQUEST_CODE)
		{
			if (ImageSelectorView.selector!=null)
				ImageSelectorView.selector.imageReturned();
			
			// Cleared so a later result cannot reach the same selector twice.
			ImageSelectorView.selector = null;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// With only one view left, the default back behaviour runs.
		if (StackableView.views.size()>1)
			StackableView.popFrontmost();
		else
			super.onBackPressed();
	}
	
	/**
	 * Results with any other request code are ignored by onActivityResult.
	 */
	static final int CAMERA_ACTIVITY_REQUEST_CODE = 100;
	static final int GALLERY_ACTIVITY_REQUEST_CODE = 101;
	
	@Override
	public void onPause() 
	{
		super.onPause();
		
		UserSettings.save();
	}
	
	public void rememberScreenSize()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		AbsoluteView.screenW = metrics.widthPixels;
		AbsoluteView.screenH = metrics.heightPixels;
	}
	
	Cursor cursor;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		rememberScreenSize();
		
		StackableView.rootContext = this;
		
		// The stack is static, so a new activity starts it afresh.
		StackableView.rootView = new AbsoluteLayout(this);
		StackableView.views = new Queue();
		StackableView.numStackableViews = 0;
		StackableView.numViewsOnScreen = 0;
		
		setContentView(StackableView.rootView);
		
		UserSettings.restore();
		
		AppInitializer.init();
	}
      
}
