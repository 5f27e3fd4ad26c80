/*
 * Plots numeric series in an AWT window. Points go into one of 361 numbered series or into a list
 * of individually colored points, and each point with neither coordinate at -1 widens the shared
 * bounds that all drawing scales against. paintNow wipes the frame black and draws each series in
 * its cycle color, then the colored points, then the active and active2 series highlighted as
 * lines, a gray line at y = 0, lines for nonzero axis values and the message text. main redraws a
 * file of numbers every five seconds.
 */
package cota.util;

import cota.io.InStream;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class Display extends Frame implements MouseListener
{
	String message = "";
	Queue[] seriesByLevel = new Queue[ 361 ];
	Queue coloredPoints = new Queue();
	Color[] extraColors = new Color[ 361 ];

	double minX = Double.MAX_VALUE;
	double minY = Double.MAX_VALUE;
	double maxX = -1 * Double.MAX_VALUE;
	double maxY = -1 * Double.MAX_VALUE;
	double mag = 1;

	int yShift  = 0;
	/**
	 * Drawing style: -1 filled squares, 0 single pixels, 1 or more lines joining consecutive
	 * points, 2 or more also small circles.
	 */
	int graphLevel = 2;
	public int active = -1;
	public int active2 = -1;
	Queue axis = new Queue();


	/* Public Methods
	** ===============================*/
	public Display( String name, int width, int height, int graphLevel )
	{
		super( name );
		this.resize( width, height );
		this.show();
		this.graphLevel = graphLevel;
		for( int i = 0; i < seriesByLevel.length; ++i )
		{
			seriesByLevel[i] = new Queue();
		}

		/* repeat the same 8 colors in blocks of 8 */
		for( int c = 0; c < extraColors.length - 8; c += 8 )
		{
			// Entries 0 to 359 get the eight colors in turn, so series i uses color i mod 8.
			extraColors[ c + 0 ] = new Color( 255, 0, 0, 255 );
			extraColors[ c + 1 ] = new Color( 0, 255, 0, 255 );
			extraColors[ c + 2 ] = new Color( 0, 0, 255, 255 );
			extraColors[ c + 3 ] = new Color( 200, 200, 0, 255 );
			extraColors[ c + 4 ] = new Color( 0, 200, 200, 255 );
			extraColors[ c + 5 ] = new Color( 200, 0, 200, 255 );
			extraColors[ c + 6 ] = new Color( 160, 160, 160, 255 );
			extraColors[ c + 7 ] = new Color( 90, 90, 90, 255 );
		}

		addMouseListener( this );
	}

	public void reset()
	{
		for( int i = 0; i < seriesByLevel.length; ++i )
		{
			seriesByLevel[i] = new Queue();
		}
		minX = Double.MAX_VALUE;
		minY = Double.MAX_VALUE;
		maxX = -1 * Double.MAX_VALUE;
		maxY = -1 * Double.MAX_VALUE;
	}

	/**
	 * Clears one series but leaves the bounds, which still include its old points.
	 */
	public void reset( int n )
	{
		seriesByLevel[ n ] = new Queue();
	}

	public void addPoint( double x, double y )
	{
		addPoint( 0, x, y );
	}

	public void addPoint( int i, double x, double y )
	{
		seriesByLevel[ i ].addObject( new PairDD( x, y ));

		// Points with either coordinate at -1 are kept in the series but left out of the bounds,
		// so the separator does not stretch the scale.
		if( x != -1 && y != -1 )
		{
			if( x < minX )
				minX = x;
			if( y < minY )
				minY = y / mag;
			if( x > maxX )
				maxX = x;
			if( y > maxY )
				maxY = y / mag;
		}
	}


	public void addPoint( Color c, double x, double y )
	{
		coloredPoints.addObject( new PairOO( c, new PairDD( x, y )));

		if( x != -1 && y != -1 )
		{
			if( x < minX )
				minX = x;
			if( y < minY )
				minY = y / mag;
			if( x > maxX )
				maxX = x;
			if( y > maxY )
				maxY = y / mag;
		}

	}

	
	public void plotData( Graphics g, Queue v, Color c )
		throws Throwable
	{
		Dimension d = size();
		double width = d.width;
		double height = d.height;

		if( v == null || v.size() == 0 )
			return;

		g.setColor( c );

		PairDD p;
		double x0;
		double y0;
		int x, y;
		int lastX = -999999;
		int lastY = 0;

		for( int i = 0; i < v.size(); ++i )
		{
			p = (PairDD)v.elementAt( i );
			x0 = p.x;
			y0 = p.y;

			/* -1 is used to indicate end of series */
			if( x0 == -1 && y0 == -1 )
			{
				// Clearing lastX stops a line from being drawn from the previous point to the next
				// one; the separator's own position is still mapped and drawn below but never
				// becomes lastX.
				lastX = -999999;
				lastY = 0;
			}


			// Linear map into the frame: x spans 5 to width-5 and y runs from height-10 at minY up
			// to 40 at maxY; e.g. width 1424, minX 0, maxX 100, x0 50 gives 5 + 1414 * 0.5 = 712.
			x = (int)(5 + (width - 10) * ( x0 - minX ) / ( maxX - minX ));
			y = (int)((height - 10) - ((height-50) * ( y0 - minY ) / ( maxY - minY )));
			y += yShift;

			if( graphLevel == -1 )
				g.fillRect( x - 3, y - 3, 6, 6 );

			if( graphLevel == 0 )
				g.fillRect( x, y, 1, 1 );

			if( graphLevel >= 1 )
			{
				if( lastX != -999999 )
					g.drawLine( lastX, lastY, x, y );
			}

			if( graphLevel >= 2 )
				g.drawOval( x - 2, y - 2, 4, 4 );

			if( x0 != -1 && y0 != -1 )
			{
				lastX = x;
				lastY = y;
			}
		}

	}

	public void plotData( Graphics g, Queue v  )
		throws Throwable
	{
		Dimension d = size();
		double width = d.width;
		double height = d.height;

		if( v == null || v.size() == 0 )
			return;


		PairDD p;
		double x0;
		double y0;
		int x, y;
		int lastX = -999999;
		int lastY = 0;
		PairOO pOO;
		Color c;

		for( int i = 0; i < v.size(); ++i )
		{
			// Each entry pairs its own color with the point, so the color is set per point rather
			// than once per series.
			pOO = (PairOO)v.elementAt( i );
			p = (PairDD)pOO.y;
			c = (Color)pOO.x;
			g.setColor( c );

			x0 = p.x;
			y0 = p.y;

			/* -1 is used to indicate end of series */
			if( x0 == -1 && y0 == -1 )
			{
				lastX = -999999;
				lastY = 0;
			}

			x = (int)(5 + (width - 10) * ( x0 - minX ) / ( maxX - minX ));
			y = (int)((height - 10) - ((height-50) * ( y0 - minY ) / ( maxY - minY )));
			y += yShift;

			if( graphLevel == -1 )
				g.fillRect( x - 1, y - 1, 3, 3 );

			if( graphLevel == 0 )
				g.fillRect( x, y, 1, 1 );

			if( graphLevel >= 1 )
			{
				if( lastX != -999999 )
					g.drawLine( lastX, lastY, x, y );
			}

			if( graphLevel >= 2 )
				g.drawOval( x - 2, y - 2, 4, 4 );

			if( x0 != -1 && y0 != -1 )
			{
				lastX = x;
				lastY = y;
			}
		}

	}



	@Override
	public void paint( Graphics g )
	{
		paintNow();
	}



	public void paintNow()
	{
		// Draws straight onto the frame's Graphics, so main can call it outside the AWT paint
		// cycle; the Graphics object is disposed in finally.
		Graphics g = getGraphics();
		try
		{
			/* wipe frame */
			Dimension d = size();
			int width = d.width;
			int height = d.height;

			g.setColor( new Color( 0, 0, 0 ));
			g.fillRect( 0, 0, width, height );
			int i;

			for( i = 0; i < seriesByLevel.length; ++i )
			{
				plotData( g, seriesByLevel[ i ], extraColors[ i ]);
			}
			plotData( g, coloredPoints );

			// Highlighted series are always drawn as plain lines, so graphLevel is switched to 1
			// and restored afterwards; they come after all other data so they sit on top.
			int oldGraphLevel = graphLevel;
			graphLevel = 1;
			if( active != -1 )
				plotData( g, seriesByLevel[ active ], Color.white );
			if( active2 != -1 )
				plotData( g, seriesByLevel[ active2 ], Color.red );
			graphLevel = oldGraphLevel;

			/* x axis */
			int y = (int)((height - 10) - ((height-50) * ( 0 - minY ) / ( maxY - minY )));
			y += yShift;
			g.setColor( Color.gray );
			g.drawLine( 0, y, width, y );

			/* additional horizontal axis markers */
			for( i = 0; i < axis.size(); ++i )
			{
				Double axisValue = (Double)axis.elementAt( i );
				if( axisValue.doubleValue() != 0 )
				{
					// Each nonzero axis value gets a dark gray line using the same vertical
					// mapping as the data; zero is skipped because the gray y = 0 line is already
					// drawn.
					y = (int)((height - 10) - ((height-50) * ( axisValue - minY ) / ( maxY - minY )));
					g.setColor( new Color( 60, 60, 60 ));
					g.drawLine( 0, y, width, y );
				}
			}
			g.setColor( Color.white );
			g.drawString( message, 20, 50 );
		}
		catch( Throwable theX )
		{
			Util.printX( " PROBLEM WITHIN XYDisplay::paint", theX );
		}
		finally
		{
			if( g != null )
				g.dispose();
		}
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
	}


	@Override
	public void mouseEntered(MouseEvent e)
    {
    }

	@Override
    public void mouseExited(MouseEvent e)
    {
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
	}



	public static void main( String[] args )
	{
		try
		{
			Display d = new Display( "Graph", 1424, 600, 1 );
			d.active = 0;
			while( true )
			{
				// Each pass clears all series and bounds before rereading the file, so the plot
				// follows the file's current contents.
				d.reset();

				InStream in = new InStream( args[0] );
				Queue lines = in.readLines();
				for( int i = 0; i < lines.size(); ++i )
				{
					String line = (String)lines.elementAt( i );
					// The line index is the x value, and a line that fails to parse is skipped
					// without shifting later points, so x still matches the line number.
					double d1 = i;
					try
					{
						d.addPoint( d1, (Double.valueOf( line )).doubleValue() );
					}
					catch( Throwable e )
					{
					}
				}
				d.paintNow();
				Thread.sleep( 5000 );
			}
		}
		catch( Throwable theX )
		{
			Util.printX( theX );
		}
	}
}
