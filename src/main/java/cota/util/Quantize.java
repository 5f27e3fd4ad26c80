package cota.util;

/**
 * Cuts an image down to a palette of at most maxColors RGB values.
 */
public class Quantize
{
    /**
     * Keeps fewer bits of each channel until no more than maxColors colours are left, then
     * replaces each pixel by its index into the returned palette, whose colours spread the kept
     * bits over the full 0..255 range.
     */
    public static int[] quantizeImage(int[][] pixels, int maxColors)
    {
        for (int bits = 8; bits >= 0; bits--)
        {
            // 8 bits keeps everything, and 5 bits masks each channel with 0xf8. 0 bits keeps
            // nothing, so every pixel becomes one colour.
            int channelMask = (0xff << (8 - bits)) & 0xff;
            // Alpha is masked off, so pixels that differ only in alpha share an entry.
            int mask = (channelMask << 16) | (channelMask << 8) | channelMask;
            Hashtable_ii indexes = new Hashtable_ii();
            Queue palette = new Queue();

            // Stops scanning after the column where the palette passes maxColors, since this depth
            // has already failed.
            for (int x = 0; x < pixels.length && palette.size() <= maxColors; x++)
            {
                for (int y = 0; y < pixels[x].length; y++)
                {
                    int color = pixels[x][y] & mask;
                    if (indexes.get(color) == Hashtable_ii.NOT_FOUND)
                    {
                        // A colour's index is its position in the palette.
                        indexes.put(color, palette.size());
                        palette.addObject(color);
                    }
                }
            }

            if (palette.size() <= maxColors)
            {
                int[] result = new int[palette.size()];
                for (int i = 0; i < result.length; i++)
                {
                    int color = (Integer) palette.elementAt(i);
                    for (int shift = 0; shift < 24 && bits > 0; shift += 8)
                    {
                        // Scales each kept value to 0..255. With 5 bits, 0xf8 gives 31 and then
                        // 255, and 0x08 gives 1 and then 8. The bits > 0 guard leaves black at 0
                        // bits.
                        result[i] |= ((color >> shift & 0xff) >> (8 - bits)) * 255 / ((1 << bits) - 1) << shift;
                    }
                }
                for (int x = 0; x < pixels.length; x++)
                {
                    for (int y = 0; y < pixels[x].length; y++)
                    {
                        // Overwrites the caller's pixels in place with palette indexes.
                        pixels[x][y] = indexes.get(pixels[x][y] & mask);
                    }
                }
                return result;
            }
        }
        // Reached only when maxColors is below the single colour left at 0 bits.
        return null;
    }
}
