/*
 * Static bitmap helpers. One scales a bitmap to a target size after matching the target's
 * orientation to the bitmap's, and one rotates a bitmap. Others load a bitmap from the external
 * storage root and save a bitmap as PNG both internally and externally.
 */
package cota.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import cota.io.OutStream;
import cota.util.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Graphics
{
	
	public static Bitmap scaleBitmapToFit(Bitmap bitmap, int w, int h)
	{
		int w0 = bitmap.getWidth();
		int h0 = bitmap.getHeight();
		
		System.out.println("ORIGINAL BITMAP SIZE: "+w0+"\t"+h0);
		
		// The target is swapped so its longer side lies along the bitmap's longer side; a square
		// bitmap counts as portrait.
		if (w0>h0) // IS LAND.
		{
			if (w<h)
			{
				int temp = w;
				w = h;
				h = temp;
			}
		}
		else // IS PORT.
		{
			if (w>h)
			{
				int temp = w;
				w = h;
				h = temp;
			}
		}
		
		// Each axis scales on its own, so proportions change when the target's shape differs; e.g.
		// 3000×2000 to a 1080×1920 target swaps to 1920×1080 and scales by 0.64 and 0.54.
		float scaleWidth = ((float) w) / w0;
        float scaleHeight = ((float) h) / h0;

        Matrix mtx = new Matrix();
        mtx.postScale(scaleWidth, scaleHeight);

        // Create new Bitmap object 
        Bitmap b = 
        		Bitmap.createBitmap(
        				bitmap, 
        				0, 
        				0, 
        				w0, 
        				h0, 
        				mtx, 
        				false);

        System.out.println("BITMAP SIZE NOW: "+b.getWidth()+"\t"+b.getHeight());
        
        return b;
	}
	
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees)
	{
		System.out.println("ORIGINAL BITMAP SIZE: "+bitmap.getWidth()+" x "+bitmap.getHeight());
        
		int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        
        Matrix mtx = new Matrix();
        // Rotating by 90 or 270 degrees swaps the output's width and height, e.g. 400×300 becomes
        // 300×400.
        mtx.postRotate(degrees);

        // Rotating Bitmap
        Bitmap b =  
        		Bitmap.createBitmap(
        				bitmap, 
        				0, 
        				0, 
        				w, 
        				h, 
        				mtx, 
        				false);
        
        return b;
	}
	
	public static Bitmap readBitmap(Context c, String name) throws Throwable
	{
		// The name is resolved against the external storage root; a missing file throws out of
		// this method.
		File file = new File(Environment.getExternalStorageDirectory(), name);
		
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
		
		try
		{
			return BitmapFactory.decodeStream(in);
		}
		finally
		{
			in.close();
		}
	}
	
	/**
	 * The PNG bytes go to the private internal file and to the file of the same name under the
	 * external storage root.
	 */
	public static void writePNGFromBitmap(Context c, Bitmap bitmap, String name)
	{
		try
		{
			ByteArrayOutputStream pngOut = new ByteArrayOutputStream();  
			   
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, pngOut); 
			   
			byte[] pngBytes = pngOut.toByteArray();
			
			// MODE_PRIVATE replaces any earlier file of that name. If this write fails, the
			// external copy is skipped as well, because control jumps straight to the catch.
			OutStream out = new OutStream(c.openFileOutput(name, Context.MODE_PRIVATE));
			
			try
			{
				out.writeBytes(pngBytes);
			}
			finally
			{
				out.close();
			}
			
			File file = new File(Environment.getExternalStorageDirectory(), name);
			
			OutStream fileOut = new OutStream(new FileOutputStream(file));
		       
			try
			{
				fileOut.writeBytes(pngBytes);
			}
			finally
			{
				fileOut.close();
			}
		}
		catch(Throwable theX)
		{
			Util.printX(theX);
		}
	}
}
