/*
 * Keeps one app-wide stack of panels, each drawn with a gray toolbar that holds a title and
 * optional left and right text buttons. show pushes a panel into the shared rootView, and pop
 * takes the frontmost one off along with any extra views it placed there through addSubview. The
 * static views queue and the two counters are shared by every instance, so rootView must be set
 * before show or addSubview runs. A toolbar tap looks up the button's method name by reflection on
 * the panel's own class and calls it.
 */
package cota.android.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import cota.util.Queue;
import cota.util.Util;

import java.lang.reflect.Method;

public class StackableView extends AbsoluteView {
	static final String TAG = "StackableView";
	
	public static AbsoluteLayout rootView = null;
	public static Context rootContext = null;

	/**
	 * Stack of shown panels from bottom to top; the last element is the frontmost.
	 */
	public static Queue views = new Queue();
	public static int numStackableViews = 0;
	/**
	 * Counts panels plus their addSubview views in rootView, and serves as the insertion index so
	 * each new view goes just after them.
	 */
	public static int numViewsOnScreen = 0;
	
	public static int lastToolbarHeight = 0;
	public int toolbarHeight;

	public String leftButtonText = null;
	public String rightButtonText = null;
	public String leftButtonMethod = null;
	public String rightButtonMethod = null;
	public String title = null;
	public boolean viewsHidden = false;
	public Delegate theDelegate = null;
	public boolean hasBlackBorder = false;
	public Queue subviews = new Queue();


	void ____CONSTRUCTOR________(){}
	public StackableView(String title,boolean fullscreen) {
		isStackableView = true;
		this.setBackgroundColor(Color.WHITE);
		
		// first set frame to full screen, then adjust if tablet
		CGRect frame = new CGRect(0,0,screenW,screenH);
		// On a tablet without fullscreen the panel is centered at half the screen size, or 0.6 on
		// screens under 8 inches; e.g. 1200x1900 with f 0.5 gives 600x950 at (300,475).
		if (isTablet() && !fullscreen) {
			double f = 0.5;
			if (screenDiag()<8) f = 0.6;
			int w=(int)(screenW*f);
			int h=(int)(screenH*f);
			frame = new CGRect(screenW/2-w/2,screenH/2-h/2,w,h);
			hasBlackBorder = true;
		}
		this.setRect(frame);
		// 43 density-independent units converted to pixels, also recorded statically for other
		// code.
		lastToolbarHeight = toolbarHeight = (int)(43*density);
		this.title = title;

		
	}
	
	
	void ____TOOLBAR________(){}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean didOperation = false;
	    int action = event.getAction();
	    if (action==MotionEvent.ACTION_DOWN) {
	    	float x = event.getX();
	    	float y = event.getY();
	    	// Only a press in the toolbar band is consumed, and it returns true even when no
	    	// button region was hit. The left and right thirds act as buttons, e.g. width 300
	    	// gives x<99 and x>201.
	    	if (y<toolbarHeight) {
	    		if (leftButtonText!=null) {
		    		if (x<width*0.33) {
		    			if (leftButtonMethod!=null) {
		    				try {
			    		    	// getMethod finds only a public no-argument method, so a name like
			    		    	// pop works; any lookup or invocation failure is printed and
			    		    	// swallowed.
			    		    	Method m = this.getClass().getMethod(leftButtonMethod);
			    		    	m.invoke(this);
		    				}
		    				catch (Throwable t) {Util.printX(t);}
		    			}
			    	}
	    		}
	    		if (rightButtonText!=null) {
		    		if (x>width*0.67) {
		    			if (rightButtonMethod!=null) {
		    				try {
			    		    	Method m = this.getClass().getMethod(rightButtonMethod);
			    		    	m.invoke(this);
		    				}
		    				catch (Throwable t) {Util.printX(t);}
		    			}
			    	}
	    		}
				didOperation = true;
	    	}
	    }
		return didOperation;
	}
	
	public void setTitle(String t) {
		this.title = t;
		this.invalidate();
	}
	
	public void hideRightButton() {
		this.rightButtonText = null;
		this.invalidate();
	}
	public void hideLeftButton() {
		this.leftButtonText = null;
		this.invalidate();
	}
	
	public void useRightButton(String name,String action) {
		this.rightButtonText = name;
		this.rightButtonMethod = action;
		this.invalidate();
	}
	public void useLeftButton(String name,String action) {
		this.leftButtonText = name;
		this.leftButtonMethod = action;
		this.invalidate();
	}
	public void useBackButton() {
		useLeftButton("Back","pop");
	}
	
	@Override
	protected void onDraw(Canvas g) {
		super.onDraw(g);
		// A zero toolbarHeight skips all drawing here, the tablet border included.
		if (toolbarHeight!=0) {
			setColor(0.4,0.4,0.4,1.0);
			fillRect(g,0.0,0.0,width,toolbarHeight);
			setColor(0.0,0.0,0.0,0.5);
			fillRect(g,0.0,toolbarHeight-0.5,width,0.5);
			if (title!=null) {
				setColor(1.0,1.0,1.0,1.0);
				drawCenteredText(g,title,new CGRect(0,0,width,toolbarHeight-1),17,true);
			}
			if (leftButtonText!=null) {
				setColor(0.97,0.97,0.97,1.0);
				drawLeftAlignedText(g,leftButtonText,new CGRect(10*density,0.0,width,toolbarHeight-1),16,false);
			}
			if (rightButtonText!=null) {
				setColor(0.97,0.97,0.97,1.0);
				drawRightAlignedText(g,rightButtonText,new CGRect(0.0,0.0,width-10*density,toolbarHeight-1),16,false);
			}
			if (hasBlackBorder) {
				setColor(0.0,0.0,0.0,1.0);
				drawRect(g,0.0,0.0,width-1,height-1);
			}
		}
	}

	
	void ____UI________(){}
	/**
	 * Lifecycle hooks with empty bodies, called from show and pop for subclasses to override.
	 */
	public void viewNoLongerInFront() {}
	public void viewWillHide() {}
	public void viewWillRedisplay() {}
	public static void show(StackableView v) {
		rootView.addView(v,numViewsOnScreen);
		numViewsOnScreen++;
		numStackableViews++;
		v.viewsHidden = false;
		// The old frontmost panel is told it is no longer in front, and once three or more are
		// stacked the one beneath it is marked hidden; e.g. stack A,B,C then showing D notifies C
		// and hides B.
		if (views.size()>0) {
			StackableView v2;
			v2 = (StackableView)views.elementAt(views.size()-1);
			v2.viewNoLongerInFront();
		}
		if (views.size()>2) {
			StackableView v2;
			v2 = (StackableView)views.elementAt(views.size()-2);
			v2.viewsHidden = true;
			v2.viewWillHide();
		}
		views.addObject(v);
	}
	public void removeFromSuperview() {
		rootView.removeView(this);
	}
	public static void popFrontmost() {
		if (views.size()==0) return;
		StackableView v = (StackableView)views.elementAt(views.size()-1);
		v.pop();
	}
	/**
	 * Removes the frontmost panel, which need not be this one, together with its added views, then
	 * unhides and redisplays the new top and notifies this panel's delegate. With an empty stack
	 * it returns right after calling viewNoLongerInFront.
	 */
	public void pop() {
		Log.d(TAG,"pop");
		viewNoLongerInFront();
		if (views.size()==0) return;
		StackableView v = (StackableView)views.elementAt(views.size()-1);
		Log.d(TAG,"POPPING VIEW:  "+v.title);
		v.removeFromSuperview();
		AbsoluteView v2;
		// Each subview was counted in numViewsOnScreen by addSubview, so each removal lowers it
		// again.
		for (int i=0;i<v.subviews.size();i++) {
			v2 = (AbsoluteView)v.subviews.elementAt(i);
			rootView.removeView(v2);
			numViewsOnScreen--;
		}
		views.removeLast();
		numStackableViews--;
		numViewsOnScreen--;
		if (views.size()==0) return;
		v = (StackableView)views.elementAt(views.size()-1);
		v.viewsHidden = false;
		Log.d(TAG,"REDISPLAYING:  "+v.title);
		v.viewWillRedisplay();
		if (theDelegate!=null) theDelegate.externalPropertiesUpdated(this);
	}


	void ____UTIL________(){}
	/**
	 * The view goes into rootView rather than into this panel, and is remembered so pop can remove
	 * it.
	 */
	public void addSubview(AbsoluteView v) {
		rootView.addView(v,numViewsOnScreen);
		subviews.addObject(v);
		numViewsOnScreen++;
	}
	
	interface Delegate {
		public void externalPropertiesUpdated(View v);
	}
}
