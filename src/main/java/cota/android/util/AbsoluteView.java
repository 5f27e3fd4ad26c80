/*
 * A base view that places itself at an absolute pixel rectangle inside an AbsoluteLayout parent
 * and sizes itself to exactly that rectangle. It also offers drawing helpers for text, colour and
 * rectangles. Calling setRect (or setPercentRect) stores the rounded position and size, keeps the
 * unrounded values as frame and bounds, and installs matching layout params; onMeasure later
 * reports that stored size. All drawing helpers share one Paint, so a colour set once stays in
 * force for the following draws. StackableView.rootContext must be set before any instance is
 * built, because the constructor reads it and uses it to fill the static density the first time.
 */
package cota.android.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

public class AbsoluteView extends ViewGroup
{
	
	//BEGIN: SCREEN DIMENSIONS
	public static int screenW = 0;
	public static int screenH = 0;
	/**
	 * A value of 0 means "not read yet", so only the first constructor call fetches it; text
	 * helpers multiply font sizes by it, e.g. size 16 at density 2.0 gives 32-pixel text.
	 */
	public static float density = 0;
	//END: SCREEN DIMENSIONS
	
	//BEGIN: FRAMING
	public int x = 0;
	public int y = 0;
	public int width = 0;
	public int height = 0;
	
	/**
	 * frame is the rectangle in the parent's coordinates and bounds is the same size at the
	 * origin, which subclasses use as their text area; both stay null until a setRect call.
	 */
	public CGRect frame = null;
	public CGRect bounds = null;
	//END: FRAMING
	
	boolean isStackableView = false;
	
	protected Paint mPaint = new Paint();
	
	public AbsoluteView()
	{
		super(StackableView.rootContext);
		
		// A ViewGroup with no background is skipped when drawing unless told otherwise.
		setWillNotDraw(false);
		
		if (AbsoluteView.density==0)
			AbsoluteView.density = StackableView.rootContext.getResources().getDisplayMetrics().density;
	}
	
	/**
	 * Adding 0.5 before the int cast rounds to nearest for non-negative values, e.g. 10.4 becomes
	 * 10 and 10.5 becomes 11; frame and bounds keep the unrounded numbers.
	 */
	private void setRect0(double x, double y, double width, double height)
	{
		this.x = (int)(0.5+x);
		this.y = (int)(0.5+y);
		this.width = (int)(0.5+width);
		this.height = (int)(0.5+height);
		
		this.frame = new CGRect(x, y, width, height);
		this.bounds = new CGRect(0, 0, width, height);
		
		setLayoutParams(new AbsoluteLayout.LayoutParams(this.width, this.height, this.x, this.y));
	}
	
	public void setRect(double x, double y, double width, double height)
	{
		setRect0(x, y, width, height);
	}
	
	public void setRect(CGRect r)
	{
		setRect0(r.x, r.y, r.width, r.height);
	}
	
	/**
	 * The fractions apply to the parent's rounded size, so the parent must be sized first; e.g. a
	 * parent 400 wide with xP 0.25 and widthP 0.5 gives x 100 and width 200.
	 */
	public void setPercentRect(AbsoluteView parent, double xP, double yP, double widthP, double heightP)
	{
		setRect0(parent.width*xP, parent.height*yP, parent.width*widthP, parent.height*heightP);
	}
	
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}
	
	/**
	 * The parent's measure specs are ignored, so the view is always exactly its stored size, or 0
	 * by 0 before any setRect.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(width, height);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) 
	{
		//here we do not care of the height/width at this point so do nothing
	}
	
	void ____RENDERING________(){}


	/**
	 * Horizontally, half the measured text width is taken from the rect's centre. The baseline is
	 * the rect's vertical centre minus the average of descent and ascent, which is negative, so
	 * the glyph box is centred; e.g. y 0, height 40, ascent -24, descent 6 gives baseline 20 + 9 =
	 * 29.
	 */
	public void drawCenteredText(Canvas g, String s, CGRect rect, int fontSize, boolean isBold)
	{
	    Typeface tf;
	    
	    if (isBold)
	    	tf = Typeface.create("Helvetica", Typeface.BOLD);
	    else
	    	tf = Typeface.create("Helvetica", Typeface.NORMAL);;
	    
		mPaint.setTypeface(tf);
		
		mPaint.setTextSize(AbsoluteView.density*fontSize);
		
		mPaint.setFakeBoldText(isBold);
		
		mPaint.setStyle(Paint.Style.FILL);
        
		mPaint.setTextAlign(Paint.Align.LEFT);
		
        Rect rect2 = new Rect();
        
        // The string must be non-null, since its length is read here.
        mPaint.getTextBounds(s, 0, s.length(), rect2);
        
        g.drawText(
        		s, 
        		(int)(rect.x+rect.width/2.0-rect2.width()/2.0), 
        		(int)(rect.y+rect.height/2.0-(mPaint.descent()+mPaint.ascent())/2.0f), 
        		mPaint);
	}
	
	/**
	 * Uses the same vertical centring as drawCenteredText, but the text starts at the rect's left
	 * edge.
	 */
	public void drawLeftAlignedText(Canvas g, String s, CGRect rect, int fontSize, boolean isBold)
	{
	    Typeface tf;
	    
	    if (isBold)
	    	tf = Typeface.create("Helvetica", Typeface.BOLD);
	    else
	    	tf = Typeface.create("Helvetica", Typeface.NORMAL);;
	    
		mPaint.setTypeface(tf);
		
		mPaint.setTextSize(AbsoluteView.density*fontSize);
		
		mPaint.setFakeBoldText(isBold);
		
		mPaint.setStyle(Paint.Style.FILL);
        
		mPaint.setTextAlign(Paint.Align.LEFT);
		
        Rect rect2 = new Rect();
        
        mPaint.getTextBounds(s, 0, s.length(), rect2);
        
        g.drawText(
        		s, 
        		rect.x, 
        		(int)(rect.y+rect.height/2.0-(mPaint.descent()+mPaint.ascent())/2.0f), 
        		mPaint);
	}
	
	/**
	 * The measured text width is taken from the right edge, e.g. x 10, width 100 and text 30 wide
	 * starts at 80.
	 */
	public void drawRightAlignedText(Canvas g, String s, CGRect rect, int fontSize, boolean isBold)
	{
	    Typeface tf;
	    
	    if (isBold)
	    	tf = Typeface.create("Helvetica", Typeface.BOLD);
	    else
	    	tf = Typeface.create("Helvetica", Typeface.NORMAL);;
	    
		mPaint.setTypeface(tf);
		
		mPaint.setTextSize(AbsoluteView.density*fontSize); 
		
		mPaint.setFakeBoldText(isBold);
		
		mPaint.setStyle(Paint.Style.FILL);
        
		mPaint.setTextAlign(Paint.Align.LEFT);
		
        Rect rect2 = new Rect();
        
        mPaint.getTextBounds(s, 0, s.length(), rect2);
        
        g.drawText(
        		s, 
        		rect.x+rect.width-rect2.width(), 
        		(int)(rect.y+rect.height/2.0-(mPaint.descent()+mPaint.ascent())/2.0f), 
        		mPaint);
	}
	
	/**
	 * Components run from 0 to 1 and are packed as ARGB, each truncated, e.g. (0, 0, 0, 1) gives
	 * opaque black and an alpha of 0.5 gives 127.
	 */
	public void setColor(double r, double g, double b, double alpha)
	{
		int a = (int)(255*alpha);
		int rr= (int)(255*r);
		int gg= (int)(255*g);
		int bb= (int)(255*b);
		int x = (a<<24)+(rr<<16)+(gg<<8)+(bb<<0);
		mPaint.setColor(x);
	}
	
	/**
	 * Components run from 0 to 255 and are packed as ARGB without scaling.
	 */
	public void setIntColor(int r, int g, int b, int alpha)
	{
		int a = (alpha);
		int rr= (r);
		int gg= (g);
		int bb= (b);
		int x = (a<<24)+(rr<<16)+(gg<<8)+(bb<<0);
		mPaint.setColor(x);
	}
	
	/**
	 * Draws a one-pixel outline with rounded edges, right = left + w. It leaves the shared paint
	 * in STROKE style; the text helpers and fillRect set their own style.
	 */
	public void drawRect(Canvas g, double left, double top, double w, double h)
	{
        mPaint.setStyle(Paint.Style.STROKE);

        mPaint.setStrokeWidth(1); 
        
        g.drawRect(
        		new Rect(
        				(int)(0.5+left), 
        				(int)(0.5+top), 
        				(int)(left+w+0.5), 
        				(int)(top+h+0.5)), 
        				mPaint);
	}
	
	public void fillRect(Canvas g, double left, double top, double w, double h)
	{
        mPaint.setStyle(Paint.Style.FILL);
        
        g.drawRect(
        		new Rect(
        				(int)(0.5+left), 
        				(int)(0.5+top), 
        				(int)(left+w+0.5), 
        				(int)(top+h+0.5)), 
        				mPaint);
	}
	

	void ____UTIL________(){}

	/**
	 * Each side in inches is pixels divided by that axis's dpi, then the diagonal is taken; e.g.
	 * 1080×1920 at 400 dpi gives 2.7 and 4.8 inches, about 5.51 diagonal.
	 */
	public double screenDiag()
	{
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float screenWidth = dm.widthPixels / dm.xdpi;
		float screenHeight = dm.heightPixels / dm.ydpi;
		return Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
	}
	
	/**
	 * Any diagonal of 6 inches or more counts as a tablet, so the 5.51-inch example above does
	 * not.
	 */
	public boolean isTablet()
	{
		return (screenDiag()>=6);
	}
}
