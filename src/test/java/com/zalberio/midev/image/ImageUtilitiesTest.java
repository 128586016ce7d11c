/*
 * Tests ImageUtilities on a small ARGB image. It round-trips the image through PNG and BMP bytes,
 * converts between BufferedImage types, strips alpha and waits for a Toolkit image to load. The
 * checks use the two set pixels, a half-transparent one and an opaque one, because their packed
 * ARGB values show whether alpha survived.
 */
package com.zalberio.midev.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;

public class ImageUtilitiesTest
{
    /**
     * A new image is all zero, so every other pixel is fully transparent black.
     */
    private static BufferedImage argb()
    {
        final BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(1, 1, 0x80123456);
        image.setRGB(2, 0, 0xFF654321);
        return image;
    }

    @Test
    public void writesAndReadsBack() throws Exception
    {
        final BufferedImage image = argb();
        // PNG keeps alpha, so the half-transparent pixel comes back exactly.
        final byte[] bytes = ImageUtilities.toByteArray(image, "image/png");
        assertEquals(0x80123456, ((BufferedImage) ImageUtilities.read(new ByteArrayInputStream(bytes))).getRGB(1, 1));

        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The BMP check reads back only the opaque pixel (2, 0).
        ImageUtilities.write(image, out, "image/bmp", 96);
        final File file = File.createTempFile("image", ".bmp");
        file.deleteOnExit();
        java.nio.file.Files.write(file.toPath(), out.toByteArray());
        assertEquals(0xFF654321, ((BufferedImage) ImageUtilities.read(file)).getRGB(2, 0));
        // The MIME type maps to the ImageIO format name bmp.
        assertEquals("bmp", ImageUtilities.getImageType("image/bmp"));
    }

    @Test
    public void convertsToBufferedImages()
    {
        final BufferedImage image = argb();
        // When the image already has the requested type it comes back as the same instance.
        assertSame(image, ImageUtilities.toBufferedImage(image, BufferedImage.TYPE_INT_ARGB));
        final BufferedImage bgr = ImageUtilities.toBufferedImage(image, BufferedImage.TYPE_4BYTE_ABGR);
        assertEquals(BufferedImage.TYPE_4BYTE_ABGR, bgr.getType());
        // ABGR keeps alpha, so the packed value matches the source.
        assertEquals(0x80123456, bgr.getRGB(1, 1));

        // Only the opaque pixel is checked after stripping, since its colour doesn't depend on
        // alpha.
        final RenderedImage stripped = ImageUtilities.stripAlpha(image);
        assertFalse(stripped.getColorModel().hasAlpha());
        assertEquals(0xFF654321, ImageUtilities.toBufferedImage(stripped).getRGB(2, 0));

        // grey with alpha keeps its grey band
        final ColorModel greyAlpha = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), true, false,
                Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
        final BufferedImage grey = new BufferedImage(greyAlpha, greyAlpha.createCompatibleWritableRaster(2, 2), false,
                null);
        // Sets grey 77 with alpha 128 in the two-band raster.
        grey.getRaster().setPixel(1, 0, new int[] {77, 128});
        final Raster greyStripped = ImageUtilities.stripAlpha(grey).getData();
        // Stripping leaves one grey band, not three RGB bands.
        assertEquals(1, greyStripped.getNumBands());
        assertEquals(77, greyStripped.getSample(1, 0, 0));
    }

    @Test
    public void waitsForAToolkitImage()
    {
        // The GIF bytes come from ImageUtilities, and Toolkit decodes them asynchronously.
        final Image image = Toolkit.getDefaultToolkit().createImage(ImageUtilities.toByteArray(argb(), "image/gif"));
        // waitForImage returns the same image once loading has finished. Before that,
        // getWidth(null) can return -1 instead of 3.
        assertSame(image, ImageUtilities.waitForImage(image));
        assertEquals(3, image.getWidth(null));
    }
}
