/*
 * Static helpers that store and load DataObject files in the app's internal files folder, found
 * through StackableView.rootContext. Errors are printed, never thrown: a failed check reads as
 * false, and a failed load, including a missing file, returns an empty DataObject. Streams are
 * closed even when writing or reading fails.
 */
package cota.android.util;

import cota.io.DataObject;
import cota.io.InStream;
import cota.io.OutStream;
import cota.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileSystem
{
	public static boolean existsInternally(String filename)
	{
		try
		{
			File file = new File(StackableView.rootContext.getFilesDir(), filename);
			
			return file.exists();
		}
		catch(Throwable theX)
		{
			Util.printX(theX);
			
			return false;
		}
	}
	
	public static void writeInternalDataObject(String filename, DataObject o)
	{
		try
		{
			File file = new File(StackableView.rootContext.getFilesDir(), filename);
			
			System.out.println("FILE WRITTEN TO: "+file.getAbsolutePath());
			
			OutStream out = new OutStream(new FileOutputStream(file));
			
			try
			{
				out.writeDataObject(o);
			}
			finally
			{
				out.close();
			}
		}
		catch(Throwable theX)
		{
			Util.printX(theX);
		}
	}
	
	public static DataObject readInternalDataObject(String filename)
	{
		try
		{
			File file = new File(StackableView.rootContext.getFilesDir(), filename);
			
			InStream in = new InStream(new FileInputStream(file));
			
			try
			{
				return in.readDataObject();
			}
			finally
			{
				in.close();
			}
		}
		catch(Throwable theX)
		{
			Util.printX(theX);
			
			return new DataObject();
		}
	}
}
