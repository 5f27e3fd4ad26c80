/*
 * Keeps key-value settings in one static DataObject that is written to internal storage under
 * "UserSettings" on every put. restore must run first, since o starts null.
 */
package cota.android.util;

import cota.io.DataObject;
import cota.util.Util;

public class UserSettings {
	static DataObject o = null;
	
	public static void firstTimeMessage(String key,String title,String msg) {
		// The stored "1" marks the key as seen, so the alert shows once per key.
		if (!exists(key)) {
			putString(key,"1");
			Alerts.alert(title,msg);
		}
	}
	
	public static boolean exists(String key) {
		boolean ret = false;
		String result = null;
		// Any exception, including one from a null o, counts as absent.
		try {result = o.getString(key);if (result!=null) ret=true;}
		catch (Throwable t) {Util.printX(t);}
		return ret;
	}
	
	public static void save() {
		FileSystem.writeInternalDataObject("UserSettings",o);
		System.out.println("SAVE: "+o.toString());
	}
	
	public static void restore() {
		o = FileSystem.readInternalDataObject("UserSettings");
		System.out.println("RESTORE: "+o.toString());
	}
	
	public static void putString(String key,String val) {
		o.put(key,val);
		save();
	}
	public static String getString(String key) throws Throwable {
		return o.getString(key);
	}

	public static void putInt(String key,int val) {
		o.put(key,val);
		save();
	}
	public static int getInt(String key,int defaultValue) {
		return o.getInt(key,defaultValue);
	}
	
	public static int increment(String key) {
		int newValue;
		// A missing key counts as 0, so the first call stores and returns 1.
		newValue = getInt(key,0) + 1;
		putInt(key,newValue);
		save();
		return newValue;
	}

}
