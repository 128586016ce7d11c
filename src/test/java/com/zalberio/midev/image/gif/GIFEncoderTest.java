/*
 * Tests GIFEncoder by writing images to memory and decoding the bytes with ImageIO. With 256
 * colours or fewer the pixels must come back exactly. With more colours they may drift by less
 * than 24 per channel. With a transparent colour, both the matching pixels and the mostly
 * transparent ones must read back with alpha 0.
 */
package com.zalberio.midev.image.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class GIFEncoderTest
{
    /**
     * Encodes into a byte array and decodes it with ImageIO, so the result shows what any GIF
     * reader would see.
     */
    private static BufferedImage encodeAndRead(final GIFEncoder encoder) throws Exception
    {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        encoder.Write(out);
        return ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
    }

    @Test
    public void exactPaletteKeepsEveryColour() throws Exception
    {
        final BufferedImage image = new BufferedImage(90, 70, BufferedImage.TYPE_3BYTE_BGR);
        for (int i = 0; i < 90 * 70; i++)
        {
            image.setRGB(i % 90, i / 90, (i * 7919 % 200) * 0x010305);   // 200 colours, little repetition
        }
        final BufferedImage read = encodeAndRead(new GIFEncoder(image));
        // The palette read back has 256 entries, though only 200 colours are used.
        assertEquals(256, ((IndexColorModel) read.getColorModel()).getMapSize());
        for (int i = 0; i < 90 * 70; i++)
        {
            // Every pixel must match exactly, so no colour is changed when the image fits the
            // palette.
            assertEquals(image.getRGB(i % 90, i / 90), read.getRGB(i % 90, i / 90));
        }
    }

    @Test
    public void quantizesMoreThan256Colours() throws Exception
    {
        final BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++)
        {
            for (int x = 0; x < 64; x++)
            {
                // Red and green both change with position, so each of the 4096 pixels has its own
                // colour, well past 256.
                image.setRGB(x, y, new Color(x * 4, y * 4, 255 - x * 2).getRGB());
            }
        }
        final BufferedImage read = encodeAndRead(new GIFEncoder(image));
        // Samples every ninth pixel and allows less than 24 difference per channel.
        for (int y = 0; y < 64; y += 9)
        {
            for (int x = 0; x < 64; x += 9)
            {
                final Color expected = new Color(image.getRGB(x, y));
                final Color actual = new Color(read.getRGB(x, y), true);
                // No quantised pixel may become transparent.
                assertEquals(255, actual.getAlpha());
                assertTrue(expected + " vs " + actual, Math.abs(expected.getRed() - actual.getRed()) < 24
                        && Math.abs(expected.getGreen() - actual.getGreen()) < 24
                        && Math.abs(expected.getBlue() - actual.getBlue()) < 24);
            }
        }
    }

    @Test
    public void transparentPixelsAndColour() throws Exception
    {
        final BufferedImage image = new BufferedImage(4, 1, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, 0xFFFF0000);
        // Alpha 0x10 is 16 of 255, and it must read back fully transparent.
        image.setRGB(1, 0, 0x10FF0000);   // mostly transparent
        image.setRGB(2, 0, 0xFF00FF00);   // the transparent colour
        image.setRGB(3, 0, 0xFF0000FF);
        // Green is the transparent colour, so pixel (2, 0) loses its colour too.
        final BufferedImage read = encodeAndRead(new GIFEncoder(image, Color.GREEN));
        assertEquals(0xFFFF0000, read.getRGB(0, 0));
        // Shifting right by 24 leaves just the alpha byte.
        assertEquals(0, read.getRGB(1, 0) >>> 24);
        assertEquals(0, read.getRGB(2, 0) >>> 24);
        assertEquals(0xFF0000FF, read.getRGB(3, 0));
    }
}
