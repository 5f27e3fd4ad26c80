/*
 * A touchable text view that reports its action string to its delegate on the first touch-down and
 * draws its text centred in a fixed blue.
 */
package cota.android.util;

import android.graphics.Canvas;
import android.view.MotionEvent;

public class Button extends AbsoluteView
{
	static final String TAG = "Button";
	
	public interface ButtonDelegate
	{
		public void buttonPressed(String action);
	}
	
	public String text = null;
	
	public int size = 0;
	
	public String action = null;
	
	public ButtonDelegate buttonDelegate = null;
	
	public boolean onTouchEvent(MotionEvent event)
	{		
		// Only ACTION_DOWN fires the delegate, so a press counts at once rather than on release.
		// Returning true claims the whole touch sequence.
		if (event.getAction()==MotionEvent.ACTION_DOWN)
		{
			if (buttonDelegate!=null)
			{
				buttonDelegate.buttonPressed(action);
			}
		}
		
		return true;
	}
	
	protected void onDraw(Canvas g)
	{
		super.onDraw(g);
		
		setIntColor(58, 105, 159, 255);
		drawCenteredText(g, text, this.bounds, size, false);
	}
}
