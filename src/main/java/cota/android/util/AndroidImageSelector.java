/*
 * An activity that fetches one picture, either from the camera or from the gallery picker. It
 * chooses by a flag byte in the internal file "use_camera", shrinks the picture so its longer side
 * matches the screen height, and writes it as PNG bytes to the internal file
 * "selected_image_hack.png" before finishing. A cancelled request writes a one-byte placeholder
 * instead. The camera path keeps its target file in mCurrentPhotoPath between cameraAction and
 * onActivityResult. The request codes here are private to this activity and separate from those
 * MainActivity checks.
 */
package cota.android.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import cota.io.InStream;
import cota.io.OutStream;
import cota.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AndroidImageSelector extends Activity 
{
	static final int SELECT_PHOTO = 0;
	static final int CAMERA_IMAGE = 1;
	
	Uri fileURI;
	/**
	 * Set by createImageFile before the camera starts and read back when the camera result
	 * arrives.
	 */
	String mCurrentPhotoPath = null;
	
	/**
	 * Decodes in two passes so a large file is never fully loaded at full size. Bounds come first,
	 * then a subsampled decode, then an exact scale so the longer side equals the screen height.
	 */
	public Bitmap decodeImageToScreenDims(String path) throws Throwable
	{
		System.out.println("DECODING IMAGE AT PATH: "+path);
	    
		File f = new File(path);
		
		System.out.println("FILE SIZE: "+f.length());
	    
		BitmapFactory.Options bOptions = new BitmapFactory.Options();
	    
		// With this flag the decode only fills outWidth and outHeight and returns no bitmap.
		bOptions.inJustDecodeBounds = true;
	    
		Bitmap b = BitmapFactory.decodeFile(path, bOptions);
	    
		int w = bOptions.outWidth;
		int h = bOptions.outHeight;
	    
		System.out.println("BITMAP ORIGINAL DIMS: "+w+" x "+h);
	    
		int maxDim = (w>h ? w : h);
	    
		DisplayMetrics metrics = new DisplayMetrics();
		
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int hh = metrics.heightPixels;
		
		// Adding 0.999999 before truncation rounds the ratio up to a whole sample size; e.g. a
		// 4000×3000 photo on a 1920-pixel-tall screen gives 2.08 and a sample size of 3.
		double factor = (1.0*maxDim)/hh;
	    
		bOptions = new BitmapFactory.Options();
	    
		bOptions.inSampleSize = (int)(0.999999+factor);
	    
		bOptions.inJustDecodeBounds = false;
	    
		b = BitmapFactory.decodeFile(path, bOptions);
	    
		w = b.getWidth();
		h = b.getHeight();
	    
		System.out.println("BITMAP REDUCED DIMS: "+w+" x "+h);
	    
		maxDim = (w>h ? w : h);
	    
		// The factor is recomputed from the subsampled size, so the final scale maps the longer
		// side to exactly the screen height; e.g. 2000×1500 becomes 1920×1440.
		factor = (1.0*maxDim)/hh;
	    
		System.out.println("BITMAP SCALED DIMS: "+(int)(w/factor)+" x "+(int)(h/factor));
	    
		return Graphics.scaleBitmapToFit(b, (int)(w/factor), (int)(h/factor));
	}
	
	/**
	 * Asks the media store for the on-disk path (DATA column) behind the picked URI, then decodes
	 * that file.
	 */
	private Bitmap decodeURI(Uri selectedImage) throws Throwable
	{
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		
	    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
	    
	    cursor.moveToFirst();

	    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	    
	    String filePath = cursor.getString(columnIndex);
	    
	    cursor.close();
	    
	    Bitmap b = decodeImageToScreenDims(filePath);
	    
	    return b;
	}
	
	@Override
	protected void onActivityResult(
			int requestCode, 
			int resultCode, 
			Intent imageReturnedIntent) 
	{
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 

		System.out.println("AndroidImageSelector::onActivityResult: "+requestCode+"\t"+resultCode);
		
		switch(requestCode) 
		{ 
		    case SELECT_PHOTO:
		    
		    try
		    {
		        // Placeholder written when the result is not RESULT_OK, so the reader always finds
		        // some file after a cancel.
		        byte[] pngBytes = new byte[1];
		        
		        if(resultCode == RESULT_OK)
		        {  
			    	Uri selectedImage = imageReturnedIntent.getData();
			    				        	
			    	Bitmap bitmap = decodeURI(selectedImage);
			       
			    	ByteArrayOutputStream pngOut = new ByteArrayOutputStream();  
			       
			    	bitmap.compress(Bitmap.CompressFormat.PNG, 100, pngOut); 
			       
			    	pngBytes = pngOut.toByteArray();
		        }
			       
			    File file = new File(getFilesDir(), "selected_image_hack.png");

			    System.out.println("FILE WRITTEN TO: "+file.getAbsolutePath());
			    
			    OutStream fileOut = new OutStream(new FileOutputStream(file));
			       
			    fileOut.writeBytes(pngBytes);
			    
			    fileOut.close();
			    
			    Thread.sleep(500);
		       
	        }
	        catch(Throwable theX) // large images can cause an OutOfMemoryError
	        { 
	        	Util.printX(theX);
	        } 
		    
		    break;
		    
		    case CAMERA_IMAGE:
		    
		    try
		    {
		        byte[] pngBytes = new byte[1];
		        
		        if(resultCode == RESULT_OK)
		        { 
		        	Bitmap bitmap = decodeImageToScreenDims(mCurrentPhotoPath);
 
			       
			    	ByteArrayOutputStream pngOut = new ByteArrayOutputStream();  
			       
			    	bitmap.compress(Bitmap.CompressFormat.PNG, 100, pngOut); 
			       
			    	pngBytes = pngOut.toByteArray();
		        }
			       
			    File file = new File(getFilesDir(), "selected_image_hack.png");

			    System.out.println("FILE WRITTEN TO: "+file.getAbsolutePath());
			    
			    OutStream fileOut = new OutStream(new FileOutputStream(file));
			       
			    fileOut.writeBytes(pngBytes);
			    
			    fileOut.close();
			    
			    Thread.sleep(500);
		       
	        }
	        catch(Throwable theX) // large images can cause an OutOfMemoryError
	        { 
	        	Util.printX(theX);
	        } 
		    
		    break;
		    
		} 
		
		finish();
	}

    /**
     * The name is the current time in milliseconds under the public Pictures folder. Its path is
     * saved for the result handler, since the camera writes there and returns no bitmap.
     */
    private File createImageFile() throws IOException 
    {
    	File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    	
    	storageDir.mkdirs();
    	
    	File image = new File(storageDir, System.currentTimeMillis()+".png");
    	
    	mCurrentPhotoPath = image.getAbsolutePath();
    	
    	System.out.println("WRITING TO PATH: "+mCurrentPhotoPath);
    	
    	return image;
    }

	public void cameraAction()
	{
		try
		{    
			System.out.println("STARTING CAMERA INTENT");
		    
			Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		    
			File imageFile = createImageFile();
			
			// EXTRA_OUTPUT makes the camera save the full image to this file rather than return it
			// in the result intent.
			imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
			
			imageIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
			
			startActivityForResult(imageIntent, CAMERA_IMAGE);
		}
		catch(Throwable theX)
		{
			Util.printX(theX);
			
			// No camera to wait for: answer as a cancelled capture, which writes the placeholder
			// and finishes.
			onActivityResult(CAMERA_IMAGE, RESULT_CANCELED, null);
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
       
        boolean useCamera = false;
        
        try
        {
	        // A first byte of 1 selects the camera; any other byte, or a missing or unreadable
	        // file, falls through to the gallery picker.
	        File file = new File(getFilesDir(), "use_camera");
	        
	        InStream in = new InStream(new FileInputStream(file));
	        
	        if (in.readByte()==1)
	        	useCamera = true;
	        else
	        	useCamera = false;
	        
	        in.close();
        }
        catch(Throwable theX)
        {
        	Util.printX(theX);
        }
        
        if (useCamera)
        {
        	cameraAction();
        	// Returning here keeps the gallery picker from starting as well.
        	return;
        }
	    
    	Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		  
		photoPickerIntent.setType("image/*");
		
		startActivityForResult(photoPickerIntent, SELECT_PHOTO);
	    
	}
}
