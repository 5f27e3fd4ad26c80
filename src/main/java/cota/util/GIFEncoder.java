package cota.util;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes an image as GIF through the JDK's ImageIO GIF writer.
 */
public class GIFEncoder
{
    BufferedImage image;

    public GIFEncoder(BufferedImage image)
    {
        this.image = image;
    }

    public void Write(OutputStream out) throws Throwable
    {
        // ImageIO.write returns false when no writer suits the image, so that case throws.
        if (!ImageIO.write(image, "gif", out))
        {
            throw new Throwable("NO GIF WRITER");
        }
    }
}
