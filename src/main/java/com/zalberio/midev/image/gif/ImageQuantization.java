/*
 * Adapts OctreeQuantization to an array of ARGB ints. quantize keeps the caller's palette and
 * index arrays, or allocates them if null, and records the size. It then builds the tree, clears
 * and fills the palette, and maps the colours. getPixel and setPixel give the superclass access to
 * the pixel values and to index output. Results are read through the getters after quantize
 * returns.
 */
package com.zalberio.midev.image.gif;

import java.awt.Color;
import java.util.Arrays;

public final class ImageQuantization extends OctreeQuantization
{
    private int[] m_values;
    private byte[] m_pixels;
    private byte[] m_palette;
    private int m_numColor;

    ImageQuantization(final int maxColors, final Color transparentColor)
    {
        // One less than the requested count goes to the superclass, so GIFEncoder's 256 becomes
        // 255.
        super(maxColors - 1, transparentColor);
    }

    @SuppressWarnings("MagicNumber")
    void quantize(final int width, final int height, final int[] values, byte[] palette, byte[] pixels)
    {
        // Null arrays are allocated and arrays that are too short are rejected; longer arrays are
        // used as they are.
        if (palette == null)
        {
            palette = new byte[256 * 3];
        }
        else if (palette.length < 256 * 3)
        {
            throw new IllegalArgumentException("palette must be bigger than 256 * 3 (e.g. 768)");
        }
        m_palette = palette;
        if (pixels == null)
        {
            pixels = new byte[width * height];
        }
        else if (pixels.length < width * height)
        {
            throw new IllegalArgumentException("pixels must be bigger than width * height");
        }
        m_pixels = pixels;
        setWidth(width);
        setHeight(height);

        m_values = values;

        buildTree();
        // Clearing first leaves every entry past the filled count black.
        Arrays.fill(m_palette, (byte) 0x00);
        // fillPalette's return value is the colour count reported by getNumColors.
        m_numColor = fillPalette(m_palette);

        mapColors();
    }

    @Override
    @SuppressWarnings("MagicNumber")
    protected OctColor getPixel(final int location, final OctColor octcolor)
    {
        final int argb = m_values[location];

        // An unsigned shift plus a byte cast takes each channel, e.g. 0x80FF4020 gives alpha 0x80,
        // red 0xFF, green 0x40 and blue 0x20.
        octcolor.setAlpha((byte) (argb >>> 24));
        octcolor.setRed((byte) (argb >>> 16));
        octcolor.setGreen((byte) (argb >>> 8));
        octcolor.setBlue((byte) argb);

        return octcolor;
    }

    @Override
    protected void setPixel(final int location, final byte color)
    {
        m_pixels[location] = color;
    }

    public byte[] getPixels()
    {
        return m_pixels;
    }

    public byte[] getPalette()
    {
        return m_palette;
    }

    public int getNumColors()
    {
        return m_numColor;
    }
}
