package cota.android.util;

import android.app.AlertDialog;

public class Alerts
{
	/**
	 * Shows an AlertDialog with an OK button on the root context.
	 */
	public static void alert(String title, String message)
	{
		// The null listener makes OK simply dismiss the dialog.
		new AlertDialog.Builder(StackableView.rootContext)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton("OK", null)
			.show();
	}
}
