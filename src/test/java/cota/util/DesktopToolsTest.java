/*
 * Drives the desktop graphics code for real: a window drawn to the screen and captured with Robot,
 * and images written and read back with ImageIO. The image tests compare pixels within tolerances
 * wherever lossy JPEG or GIF colour reduction applies. PNG and an exact white block must survive
 * unchanged. GraphixUtil's main runs in a child JVM through CommandLineToolsTest.run.
 */
package cota.util;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashSet;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/* Needs a display: run under xvfb-run -a. */
public class DesktopToolsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Ignores alpha and compares only the 24 RGB bits.
	 */
	static boolean has( BufferedImage image, int rgb )
	{
		for( int y = 0; y < image.getHeight(); ++y )
			for( int x = 0; x < image.getWidth(); ++x )
				if(( image.getRGB( x, y ) & 0xffffff ) == rgb )
					return true;
		return false;
	}

	@Test
	public void displayDrawsSeriesInItsColourOnBlack() throws Throwable
	{
		Display d = new Display( "test", 300, 200, 2 );
		try
		{
			// Three points of series 1; the assertions below show it is drawn in green.
			d.addPoint( 1, 0, 0 );
			d.addPoint( 1, 1, 3 );
			d.addPoint( 1, 2, 1 );
			Robot robot = new Robot();
			BufferedImage shot = null;
			// Polls until the window is mapped and the drawing reaches the screen.
			for( int i = 0; i < 300 && ( shot == null || !has( shot, 0x00ff00 )); ++i )
			{
				Thread.sleep( 100 );
				// getLocationOnScreen fails on a window not yet showing, so polling waits for it.
				if( !d.isShowing() )
					continue;
				d.paintNow();
				// Flushes pending drawing to the screen before the capture.
				Toolkit.getDefaultToolkit().sync();
				shot = robot.createScreenCapture( new Rectangle( d.getLocationOnScreen(), d.getSize() ));
			}
			assertTrue( has( shot, 0x00ff00 ));
			// Black, 0, must appear as the background.
			assertTrue( has( shot, 0 ));
		}
		finally
		{
			d.dispose();
		}
	}

	@Test
	public void mainStampsEachJpegIntoItems2() throws Throwable
	{
		File dir = tmp.getRoot();
		new File( dir, "items" ).mkdir();
		new File( dir, "items2" ).mkdir();
		// A solid red 320 by 40 JPEG as input for main.
		BufferedImage image = new BufferedImage( 320, 40, BufferedImage.TYPE_INT_RGB );
		Graphics g = image.getGraphics();
		g.setColor( Color.red );
		g.fillRect( 0, 0, 320, 40 );
		ImageIO.write( image, "jpg", new File( dir, "items/a.jpg" ));

		// main prints each image's name, width and height, tab-separated.
		assertEquals( "a.jpg\t320\t40\n", CommandLineToolsTest.run( dir, "cota.util.GraphixUtil" ));
		BufferedImage stamped = ImageIO.read( new File( dir, "items2/a.jpg" ));
		// The stamped copy grows from 40 to 90 pixels, adding a 50-pixel band below the image.
		assertEquals( 90, stamped.getHeight() );
		Color top = new Color( stamped.getRGB( 160, 20 ));
		// JPEG is lossy, so red is checked by thresholds rather than exactly.
		assertTrue( top.getRed() > 200 && top.getGreen() < 60 );
		boolean text = false;
		for( int y = 40; y < 90; ++y )
			for( int x = 0; x < 320; ++x )
			{
				Color c = new Color( stamped.getRGB( x, y ));
				// Marks any clearly green pixel in the added band as the stamped text.
				text |= c.getGreen() > 100 && c.getRed() < 60 && c.getBlue() < 60;
			}
		assertTrue( text );
	}

	@Test
	public void encodesPngJpegAndQuantizedGif() throws Throwable
	{
		int[] data = new int[ 64 * 64 ];
		int[][] pixels = new int[ 64 ][ 64 ];
		for( int i = 0; i < data.length; ++i )
		{
			// Pixel i lies at x = i % 64, y = i / 64, with red = blue = 4x and green = 4y; an 8 by
			// 8 white block sits at the top left.
			data[ i ] = 0xff000000 | ( i % 64 * 4 ) << 16 | ( i / 64 * 4 ) << 8 | i % 64 * 4;
			if( i % 64 < 8 && i / 64 < 8 )
				data[ i ] = 0xffffffff;
			// pixels is indexed [x][y], the layout given to gifEncode.
			pixels[ i % 64 ][ i / 64 ] = data[ i ];
		}
		BufferedImage png = ImageIO.read( new ByteArrayInputStream( GraphixUtil.encodePNG( data, 64, 64 )));
		// PNG is lossless, so the pixels round-trip exactly.
		assertArrayEquals( data, GraphixUtil.getPixelArray( png ));

		File f = tmp.newFile( "a.jpg" );
		GraphixUtil.createJPEG( data, 64, 64, f, 0.75f );
		// At (60, 2) the source has red 240, green 8 and blue 240, within the thresholds after
		// JPEG.
		Color c = new Color( ImageIO.read( f ).getRGB( 60, 2 ));
		assertTrue( c.getRed() > 200 && c.getGreen() < 40 );
		BufferedImage argb = new BufferedImage( 4, 4, BufferedImage.TYPE_INT_ARGB );
		// Images with alpha are rejected by both JPEG writers.
		assertThrows( Throwable.class, () -> GraphixUtil.createJPEG( argb, f, 0.75f ));
		assertThrows( Throwable.class, () -> GraphixUtil.createJPEG( argb ));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reduces to at most 16 colours.
		GraphixUtil.gifEncode( pixels, out, 16 );
		BufferedImage gif = ImageIO.read( new ByteArrayInputStream( out.toByteArray() ));
		HashSet<Integer> colours = new HashSet<Integer>();
		for( int i = 0; i < data.length; ++i )
		{
			int rgb = gif.getRGB( i % 64, i / 64 );
			colours.add( rgb );
			for( int shift = 0; shift < 24; shift += 8 )
				assertTrue( Math.abs(( rgb >> shift & 255 ) - ( data[ i ] >> shift & 255 )) < 64 );
		}
		assertTrue( colours.size() > 1 && colours.size() <= 16 );
		// The white block is kept exactly.
		assertEquals( 0xffffffff, gif.getRGB( 2, 2 ));
	}

	@Test
	public void buttonsAndRectangles() throws Throwable
	{
		int[][] button = GraphixUtil.createButton( "OK", "Dialog", 14, Color.blue, Color.white, 60, 20 );
		// The button is indexed [x][y]: 60 columns of 20; the corner shows the blue background and
		// the white text appears somewhere.
		assertEquals( 60, button.length );
		assertEquals( 20, button[ 0 ].length );
		assertEquals( 0xff0000ff, button[ 0 ][ 0 ] );
		boolean white = false;
		for( int[] column : button )
			for( int p : column )
				white |= p == 0xffffffff;
		assertTrue( white );

		Rectangle a = new Rectangle( 0, 0, 10, 10 );
		// The overlap of two rectangles is returned, and a rectangle inside the other comes back
		// whole.
		assertEquals( new Rectangle( 5, 5, 5, 5 ), GraphixUtil.intersect( a, new Rectangle( 5, 5, 10, 10 )));
		assertEquals( new Rectangle( 2, 2, 3, 3 ), GraphixUtil.intersect( new Rectangle( 2, 2, 3, 3 ), a ));
		assertTrue( GraphixUtil.intersects( a, new Rectangle( 9, 9, 5, 5 )));
		assertFalse( GraphixUtil.intersects( a, new Rectangle( 20, 0, 5, 5 )));
	}
}
