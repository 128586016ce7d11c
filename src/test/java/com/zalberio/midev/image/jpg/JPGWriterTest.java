/*
 * Checks that JPGWriter produces JPEG bytes ImageIO can read back. It drops the alpha channel,
 * turns a greyscale image into three colour bands, and clamps a requested quality into the range
 * from MIN_QUALITY to MAX_QUALITY. Every case encodes through the write helper and, where pixels
 * matter, decodes again through read.
 */
package com.zalberio.midev.image.jpg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class JPGWriterTest
{
    /**
     * Encodes into memory with the same first constructor argument each time, so two calls differ
     * only in quality and their returned bytes can be compared directly.
     */
    private static byte[] write(final BufferedImage image, final Float quality)
    {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        new JPGWriter(96, quality).write(image, out);
        return out.toByteArray();
    }

    private static BufferedImage read(final byte[] bytes) throws Exception
    {
        return ImageIO.read(new ByteArrayInputStream(bytes));
    }

    @Test
    public void stripsAlpha() throws Exception
    {
        final BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < 256; i++)
        {
            // Every pixel gets alpha 0x80 with red 0x40, green 0x80 and blue 0x20 in the ARGB
            // layout that setRGB takes.
            image.setRGB(i % 16, i / 16, 0x80408020);
        }
        final BufferedImage read = read(write(image, null));
        assertFalse(read.getColorModel().hasAlpha());
        // Each channel must come back within 2 of what was stored, not scaled by the half alpha;
        // the slack absorbs JPEG loss.
        assertEquals(0x40, read.getRGB(5, 5) >> 16 & 0xFF, 2);
        assertEquals(0x80, read.getRGB(5, 5) >> 8 & 0xFF, 2);
        assertEquals(0x20, read.getRGB(5, 5) & 0xFF, 2);
    }

    @Test
    public void convertsGreyToRgb() throws Exception
    {
        final BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_BYTE_GRAY);
        // Only pixel (3,3) is set to 200; every other sample stays 0, which the check at (12,12)
        // relies on.
        image.getRaster().setSample(3, 3, 0, 200);
        final BufferedImage read = read(write(image, null));
        assertEquals(3, read.getRaster().getNumBands());
        assertEquals(image.getRGB(3, 3) & 0xFF, read.getRaster().getSample(3, 3, 0), 8);   // linear grey in sRGB
        // A pixel far from (3,3) must stay black in the green band, showing the conversion did not
        // smear or shift the grey.
        assertEquals(0, read.getRaster().getSample(12, 12, 1), 2);
    }

    @Test
    public void clampsTheQuality()
    {
        final BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        image.setRGB(7, 7, 0xFFFFFF);
        // A quality above the maximum (3f) and one below the minimum (0f) must give the same bytes
        // as the bounds themselves.
        assertArrayEquals(write(image, JPGWriter.MAX_QUALITY), write(image, 3f));
        assertArrayEquals(write(image, JPGWriter.MIN_QUALITY), write(image, 0f));
        // Quality must actually change the output, otherwise the two clamping checks above would
        // pass for any writer.
        assertFalse(java.util.Arrays.equals(write(image, JPGWriter.MIN_QUALITY), write(image, 0.6f)));
    }
}
