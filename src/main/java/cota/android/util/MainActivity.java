package cota.android.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

public class MainActivity extends Activity 
{
	public static String TAG;
	
	public MainActivity()
	{
		super();
		
		throw new Error("Unresolved compilation problems: \n\tThe import cota.android.gears.AppInitializer cannot be resolved\n\tImageSelectorView cannot be resolved to a variable\n\tImageSelectorView cannot be resolved\n\tImageSelectorView cannot be resolved to a variable\n\tAppInitializer cannot be resolved\n");
	}
	
	@Override
	protected void onActivityResult(
			int requestCode, 
			int resultCode, 
			Intent imageReturnedIntent) 
	{
		throw new Error("Unresolved compilation problems: \n\tImageSelectorView cannot be resolved to a variable\n\tImageSelectorView cannot be resolved\n\tImageSelectorView cannot be resolved to a variable\n");
	}
	
	@Override
	public void onBackPressed()
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/**
	 * Request codes that identify which activity result is coming back.
	 */
	private static final int CAMERA_ACTIVITY_REQUEST_CODE = 100;
	private static final int GALLERY_ACTIVITY_REQUEST_CODE = 101;
	
	@Override
	public void onPause() 
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public void rememberScreenSize()
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	Cursor cursor;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		throw new Error("Unresolved compilation problem: \n\tAppInitializer cannot be resolved\n");
	}
      
}
