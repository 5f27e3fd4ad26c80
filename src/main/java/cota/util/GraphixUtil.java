/*
 * Static AWT helpers for drawing and image output: centered text, two-colour outlines, per-channel
 * colour shifts, interval and rectangle overlap, and conversion between BufferedImage pixels and
 * arrays. PNG and JPEG go through ImageIO, while GIF output first reduces colours with Quantize
 * and then hands an RGB image to GIFEncoder. Two pixel layouts exist side by side: getPixelArray
 * and the int[] methods use a flat row-major array indexed x + y * w, while getPixels,
 * createButton and the int[][] GIF methods use a grid indexed [x][y]. main is a batch tool that
 * captions JPEG files.
 */
package cota.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;

import javax.imageio.ImageIO;

public class GraphixUtil
{
    /**
     * Returns packed ARGB ints in row-major order, so pixel (x, y) sits at x + y * width; in a
     * 4-wide image, (1, 2) is at index 9.
     */
    public static int[] getPixelArray(BufferedImage image)
        throws Throwable
    {
        int w = image.getWidth();
        int h = image.getHeight();
        return image.getRGB(0, 0, w, h, null, 0, w);
    }

    /**
     * A w or h of 0 switches off centering on that axis: with w == 0 the text starts at x, and
     * with h == 0 y is used directly as the baseline. Otherwise the baseline is y + 1 + (ascent +
     * h - descent) / 2; for ascent 12, descent 3 and h 50 that is y + 1 + 29, so y + 30.
     */
    public static void drawCenteredText(Graphics g, FontMetrics theMetrics, String s, int x, int y, int w, int h)
    {
        if (w == 0)         {  g.drawString(s, x,                                         y + 1 + (theMetrics.getAscent() + h - theMetrics.getDescent()) / 2);   }
        else if (h == 0)    {  g.drawString(s, x + (w - theMetrics.stringWidth(s)) / 2,   y);                                                                    }
        else                {  g.drawString(s, x + (w - theMetrics.stringWidth(s)) / 2,   y + 1 + (theMetrics.getAscent() + h - theMetrics.getDescent()) / 2);   }
    }

    public static void drawCenteredText(Graphics g, FontMetrics theMetrics, String s, Rectangle r)
    {
        drawCenteredText(g, theMetrics, s, r.x, r.y, r.width, r.height);
    }

    /**
     * The top and left edges use the first colour and the bottom and right edges the second. Lines
     * run from x to x + width inclusive, so the outline covers width + 1 by height + 1 pixels.
     */
    public static void drawLineRect(Graphics g, int x, int y, int width, int height, Color topLeftColor, Color bottomRightColor)
    {
        g.setColor(topLeftColor);
        g.drawLine(x,               y,                   x + width,                      y);
        g.drawLine(x,               y,                   x,                              y + height);
        g.setColor(bottomRightColor);
        g.drawLine(x + width,       y + height,          x,                              y + height);
        g.drawLine(x + width,       y + height,          x + width,                      y);
    }

    public static void drawLineRect(Graphics g, Rectangle r, Color topLeftColor, Color bottomRightColor)
    {
        drawLineRect(g, r.x, r.y, r.width, r.height, topLeftColor, bottomRightColor);
    }

    /**
     * Adds f to each channel and clamps at 255, so (250, 100, 0) with f 10 becomes (255, 110, 10).
     * The alpha of c is not carried over, so the result is opaque. f is meant to be non-negative,
     * because a channel pushed below 0 makes the Color constructor throw.
     */
    public static Color brighter(Color c, int f)
    {
        int              r  = c.getRed();         int    g  = c.getGreen();     int    b  = c.getBlue();
                      r += f;   if (r > 255)     {   r = 255;                }
                                                               g += f;       if (g > 255)     {   g = 255;                }
                                                                                                             b += f;       if (b > 255)     {   b = 255;                }

        return new Color(r, g, b);
    }

    /**
     * Mirror of brighter: subtracts f from each channel, clamps at 0 and also drops alpha.
     */
    public static Color darker(Color c, int f)
    {
        int              r  = c.getRed();
        int              g  = c.getGreen();
        int              b  = c.getBlue();
                      r -= f;   if (r < 0)   {   r = 0;                }
                                                               g -= f;   if (g < 0)   {   g = 0;                }
                                                                                                             b -= f;   if (b < 0)   {   b = 0;                }

        return new Color(r, g, b);
    }

    /**
     * Overlaps intervals [as, ae] and [bs, be] and returns the common span as Point(start, end),
     * or (0, 0) when they do not meet. A swap first makes a the interval that starts first.
     * Examples: a = [0, 10] and b = [5, 20] give (5, 10); a = [0, 30] and b = [5, 20] give (5, 20)
     * because ae > be; a = [0, 4] and b = [5, 20] give (0, 0). Intervals that only touch, such as
     * [0, 5] and [5, 9], give the zero-length (5, 5).
     */
    public static Point intersectLines(int as, int ae, int bs, int be)
    {
        if      (bs < as)     {    int q  =  as;         int w  =  ae; as  =  bs; ae  =  be; bs  =  q;  be  =  w;    }
        if      (ae < bs)     return new Point(0,0);
        else if (ae > be)     return new Point(bs, be);

        return new Point(bs, ae);
    }

    /**
     * Builds the result from the x and y spans. For example, (0, 0, 10, 10) and (5, 5, 10, 10)
     * give spans (5, 10) on both axes, so the result is (5, 5, 5, 5). An axis with no overlap
     * comes back as (0, 0), which gives a zero width or height at coordinate 0.
     */
    public static Rectangle intersect(Rectangle a, Rectangle b)
    {
        Point x  =  intersectLines(a.x, a.x + a.width, b.x, b.x + b.width);
        Point y  =  intersectLines(a.y, a.y + a.height, b.y, b.y + b.height);

        return new Rectangle(x.x, y.x, x.y - x.x, y.y - y.x);
    }

    /**
     * Same as intersect(Rectangle, Rectangle), but the first rectangle is given as separate
     * coordinates.
     */
    public static Rectangle intersect(int x, int y, int width, int height, Rectangle b)
    {
        Point xs  =  intersectLines(x, x + width, b.x, b.x + b.width);
        Point ys  =  intersectLines(y, y + height, b.y, b.y + b.height);

        return new Rectangle(xs.x, ys.x, xs.y - xs.x, ys.y - ys.x);
    }

    /**
     * True only when both spans have non-zero length, so rectangles that merely share an edge or a
     * corner do not count.
     */
    public static boolean intersects(Rectangle a, Rectangle b)
    {
        Point x  =  intersectLines(a.x, a.x + a.width, b.x, b.x + b.width);
        Point y  =  intersectLines(a.y, a.y + a.height, b.y, b.y + b.height);

        return x.x != x.y && y.x != y.y;
    }

    /**
     * Copies the row-major getRGB buffer into a grid of columns indexed [x][y]. Array.newInstance
     * with dims {w, h} gives the same shape as new int[w][h].
     */
    static int[][] getPixels(BufferedImage image)
            throws Throwable
    {
        int[] dims = new int[2];
        int w = image.getWidth();
        int h = image.getHeight();
        dims[0] = w;
        dims[1] = h;
        int pix[] = image.getRGB(0, 0, w, h, null, 0, w);
        int retorno[][] = (int[][]) Array.newInstance(int.class, dims);
        int x = w;
        while (x-- > 0)
        {
            int y = h;
            while (y-- > 0)
            {
                retorno[x][y] = pix[x + y * w];
            }
        }

        return retorno;
    }

    /**
     * Passes 256 as maxcolors, which is the largest palette a GIF can hold.
     */
    public static void gifEncode(BufferedImage image, OutputStream out)
            throws Throwable
    {
        int[][] data = getPixels(image);

        gifEncode(data, out, 256);
    }

    public static void gifEncode(int[][] data, OutputStream out)
            throws Throwable
    {
        gifEncode(data, out, 256);
    }

    /**
     * data is row-major ARGB, as from getPixelArray, and must hold at least w * h entries.
     * TYPE_INT_ARGB keeps the alpha channel in the PNG.
     */
    public static byte[] encodePNG(int[] data, int w, int h)
            throws Throwable
    {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, data, 0, w);
        return encodePNG(image);
    }

    public static byte[] encodePNG(BufferedImage image)
            throws Throwable
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ImageIO.write(image, "png", baos);
        return baos.toByteArray();
    }

    /**
     * Writes through a buffered stream, which is closed once encoding returns.
     */
    public static void gifEncode(BufferedImage image, File f)
            throws Throwable
    {
        int[][] data = getPixels(image);
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(f));

        gifEncode(data, out);
        out.close();
    }

    /**
     * After quantizeImage returns its colour table, each data[x][y] is read as an index into that
     * table rather than as ARGB. data needs at least one column because the height is read from
     * data[0]. The rebuilt row-major image is TYPE_INT_RGB, so it has no alpha channel when passed
     * to GIFEncoder.
     */
    public static void gifEncode(int[][] data, OutputStream out, int maxcolors)
            throws Throwable
    {
        int[] cm = Quantize.quantizeImage(data, maxcolors);
        int w = data.length;
        int h = data[0].length;
        int pix[] = new int[w * h];
        int x = w;
        while (x-- > 0)
        {
            int y = h;
            while (y-- > 0)
            {
                pix[x + y * w] = cm[data[x][y]];
            }
        }

        BufferedImage qimage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        qimage.setRGB(0, 0, w, h, pix, 0, w);
        GIFEncoder coder = new GIFEncoder(qimage);
        coder.Write(out);
    }

    /**
     * Fills width by height with bgColor, draws string centered in a plain font of the given
     * family and size, and returns the pixels as an [x][y] grid that suits gifEncode(int[][],
     * ...).
     */
    public static int[][] createButton
            (
                    String string, String font, int size, Color bgColor, Color textColor,
                    int width, int height
            )
            throws Throwable
    {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics theGraphics = image.getGraphics();
        //Paint the background of the button
        theGraphics.setColor(bgColor);
        theGraphics.fillRect(0, 0, width, height);
        Font theFont = new Font(font, Font.PLAIN, size);
        theGraphics.setFont(theFont);
        FontMetrics metrics = theGraphics.getFontMetrics(theFont);
        theGraphics.setColor(textColor);
        drawCenteredText(theGraphics, metrics, string, 0, 0, width, height);
        int[][] retorno = getPixels(image);

        return retorno;
    }

    public static void createJPEG(BufferedImage image, File file, float quality)
            throws Throwable
    {
        // ImageIO.write returns false rather than throwing when no writer accepts the image, so
        // that case is turned into a Throwable.
        if (!ImageIO.write(image, "jpg", file)) throw new Throwable("NO JPEG WRITER FOR THIS IMAGE TYPE");
    }

    public static void createJPEG(int[] data, int w, int h, File f, float quality)
            throws Throwable
    {
        // data is row-major with at least w * h entries; this image type drops any alpha.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, w, h, data, 0, w);
        createJPEG(image, f, quality);
    }

    /**
     * In-memory variant that returns the JPEG bytes and makes the same no-writer check.
     */
    public static byte[] createJPEG(BufferedImage image)
            throws Throwable
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (!ImageIO.write(image, "jpeg", baos)) throw new Throwable("NO JPEG WRITER FOR THIS IMAGE TYPE");
        return baos.toByteArray();
    }

    public static void createJPEG(BufferedImage image, File file)
            throws Throwable
    {
        createJPEG(image, file, 0.75f);
    }

    /**
     * For each file in the items folder whose name contains jpg, loads the image and adds a
     * 50-pixel white band below it with a centered green caption. The result is written as a JPEG
     * with the same name into items2. If items is missing, list() returns null, and the exception
     * that follows is caught and printed at the end.
     */
    public static void main(String[] args)
    {
        try
        {
            File attrFolder = new File("items");

            File destFolder = new File("items2");

            String[] attrFiles = attrFolder.list();

            Image img;
            // The Frame only supplies the Component that the MediaTracker constructor requires.
            Frame frame = new Frame();

            for (int i = 0;
                 i < attrFiles.length;
                 i++)
            {
                if (attrFiles[i].indexOf("jpg")
                        != -1)
                {
                    Toolkit tk = Toolkit.getDefaultToolkit();
                    img = tk.getImage("items/"
                            + attrFiles[i]);
                    MediaTracker tracker = new MediaTracker(frame);
                    tracker.addImage(img, 0);

                    try
                    {
                        // Toolkit.getImage loads asynchronously, so this wait is what makes
                        // getWidth and getHeight return the real size instead of -1.
                        tracker.waitForID(0);
                    }
                    catch (InterruptedException ex)
                    {
                        System.err.println(ex);
                        System.exit(1);
                    }

                    int width = img.getWidth(null);

                    int height = img.getHeight(null);

                    System.out.println(attrFiles[i]
                            + "\t"
                            + width
                            + "\t"
                            + height);

                    // The size is printed before the band is added, so the log shows the original
                    // dimensions.
                    height += 50;

                    BufferedImage bufferedImage =
                            new BufferedImage
                                    (
                                            width,
                                            height,
                                            BufferedImage.TYPE_3BYTE_BGR
                                    );

                    Graphics g = bufferedImage.getGraphics();

                    Graphics2D g2d = (Graphics2D) g;

                    g2d.setRenderingHint
                            (
                                    RenderingHints.KEY_ANTIALIASING,
                                    RenderingHints.VALUE_ANTIALIAS_ON
                            );

                    g2d.setColor(Color.white);

                    g2d.fillRect(0,
                            0,
                            width,
                            height);

                    g2d.drawImage
                            (
                                    img,
                                    0,
                                    0,
                                    null
                            );

                    g2d.setColor(new Color(0, 153, 0));

                    Font font = new Font
                            (
                                    "Helvetica",
                                    Font.BOLD, 16
                            );

                    g2d.setFont(font);

                    FontMetrics metrics = g2d.getFontMetrics();

                    // y = height - 50 with h = 50 centers the caption inside the added band.
                    drawCenteredText
                            (
                                    g2d,
                                    metrics,
                                    "Tested.  Guaranteed Fully Functional.",
                                    0, height - 50, width, 50
                            );

                    File f = new File
                            (
                                    destFolder,
                                    attrFiles[i]
                            );

                    createJPEG(bufferedImage, f);
                }
            }
        }
        catch (Throwable e)
        {
            Util.printX(e);
        }
    }
}
