/*
 * Tests JaiUtils' image operations on small images built in memory: adding alpha, grey and RGB
 * conversion, loading from URIs, brightness and contrast, greyscale and transparency. Each test
 * reads single pixels back and compares them with numbers worked out from the test colour 64, 160,
 * 240. Both component images and indexed images are checked, since for indexed images the palette
 * is changed, not the pixels.
 */
package com.zalberio.midev.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class JaiUtilsTest
{
    private static final int RGB = 0x40A0F0;   // r 64, g 160, b 240

    /**
     * Fills the 4 x 3 image row by row with the opaque test colour, so i = 5 lands on (1, 1). Then
     * only (0, 0) is made pure red, which the transparency tests use as a colour to match.
     */
    private static BufferedImage rgbImage(final int type)
    {
        final BufferedImage image = new BufferedImage(4, 3, type);
        for (int i = 0; i < 12; i++)
        {
            image.setRGB(i % 4, i / 4, 0xFF000000 | RGB);
        }
        image.setRGB(0, 0, 0xFFFF0000);
        return image;
    }

    private static int[] pixel(final RenderedImage image, final int x, final int y)
    {
        final Raster data = image.getData();
        // The array is sized from the band count, so it holds three values for RGB and four once
        // an alpha band exists.
        return data.getPixel(x, y, new int[data.getNumBands()]);
    }

    /**
     * The palette has index 0 red and index 1 the test colour. A new raster is all zeros, so every
     * pixel is red except (1, 1), which is set to index 1.
     */
    private static BufferedImage indexedImage()
    {
        final byte[] r = {(byte) 255, 64};
        final byte[] g = {0, (byte) 160};
        final byte[] b = {0, (byte) 240};
        final BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_BYTE_INDEXED,
                new IndexColorModel(8, 2, r, g, b));
        image.getRaster().setSample(1, 1, 0, 1);
        return image;
    }

    @Test
    public void addsAnAlphaBand()
    {
        // Pixel (2, 2) keeps the test colour, and the given alpha 100 becomes a fourth band.
        final RenderedImage image = JaiUtils.addAlphaBand(rgbImage(BufferedImage.TYPE_INT_RGB), (byte) 100);
        assertTrue(image.getColorModel().hasAlpha());
        assertEquals("[64, 160, 240, 100]",
                Arrays.toString(pixel(image, 2, 2)));
    }

    @Test
    public void convertsGreyToRgb()
    {
        final BufferedImage grey = new BufferedImage(2, 2, BufferedImage.TYPE_BYTE_GRAY);
        // Only (1, 0) is set to 77; the other samples stay 0.
        grey.getRaster().setSample(1, 0, 0, 77);
        final RenderedImage image = JaiUtils.toRgb(grey);
        assertTrue(image.getColorModel().getColorSpace().isCS_sRGB());
        // The expected value comes from Java2D's own conversion of the grey pixel to sRGB, not
        // from 77. All three bands of the result must equal it.
        final int srgb = grey.getRGB(1, 0) & 0xFF;   // the linear grey 77 in sRGB
        assertEquals("[" + srgb + ", " + srgb + ", " + srgb + "]", Arrays.toString(pixel(image, 1, 0)));
    }

    @Test
    public void loadsARasterFromAFileAndAUrl() throws Exception
    {
        final BufferedImage image = rgbImage(BufferedImage.TYPE_INT_RGB);
        // Creates target so the writes below work in a fresh checkout.
        new File("target").mkdirs();
        ImageIO.write(image, "png", new File("target/loaded.png"));
        ImageIO.write(image, "tiff", new File("target/loaded.tif"));
        // loadRaster takes a URI string, and (0, 0) is the red pixel.
        assertEquals(0xFFFF0000, rgb(JaiUtils.loadRaster(new File("target/loaded.png").toURI().toString()), 0, 0));
        assertEquals(0xFF000000 | RGB,
                rgb(JaiUtils.loadRaster(new File("target/loaded.tif").toURI().toString()), 1, 0));

        final File zip = new File("target/loaded.zip");
        // Try-with-resources finishes the zip before loadRaster opens it.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
        {
            out.putNextEntry(new ZipEntry("loaded.png"));
            ImageIO.write(image, "png", out);
        }
        // The jar: URI with !/ addresses the PNG entry inside the zip, and (3, 2) is its last
        // pixel.
        assertEquals(0xFF000000 | RGB,
                rgb(JaiUtils.loadRaster("jar:" + zip.toURI() + "!/loaded.png"), 3, 2));
    }

    @Test(expected = IOException.class)
    public void refusesARasterWithNoReader() throws Exception
    {
        final File file = new File("target/unreadable.png");
        // Text bytes under a .png name leave no image reader able to decode them, so loadRaster
        // must throw IOException.
        Files.write(file.toPath(), "not an image".getBytes("US-ASCII"));
        JaiUtils.loadRaster(file.toURI().toString());
    }

    private static int rgb(final RenderedImage image, final int x, final int y)
    {
        // Turns any RenderedImage into a BufferedImage so a pixel can be read as packed ARGB.
        return com.zalberio.midev.image.ImageUtilities.toBufferedImage(image).getRGB(x, y);
    }

    @Test
    public void rgbToGrayscaleKeepsAlpha()
    {
        final BufferedImage image = rgbImage(BufferedImage.TYPE_4BYTE_ABGR);
        // Alpha 0x80 is 128, the value the result must keep.
        image.setRGB(3, 0, 0x80000000 | RGB);
        // 0.299 * 64 + 0.587 * 160 + 0.114 * 240 = 19.136 + 93.92 + 27.36 = 140.416, which rounds
        // to 140.
        final int grey = (int) Math.round(0.299 * 64 + 0.587 * 160 + 0.114 * 240);
        final RenderedImage result = JaiUtils.RgbToGrayscale(image);
        assertEquals("[" + grey + ", " + grey + ", " + grey + ", 128]", Arrays.toString(pixel(result, 3, 0)));
    }

    @Test
    public void brightnessAndContrast()
    {
        final BufferedImage image = rgbImage(BufferedImage.TYPE_INT_RGB);
        // A brightness of 50 and a contrast of 50 leave the image unchanged, and the same instance
        // comes back.
        assertSame(image, JaiUtils.applyBrightnessAndContrast(50, 50, image));

        // translation (70 - 50) * 256 / 50 = 102, slope tan(60 * 0.015708); the table steps by the slope
        final double slope = Math.tan(60 * 0.0157079);
        final int[] expected = new int[3];
        final int[] rgb = {64, 160, 240};
        for (int band = 0; band < 3; band++)
        {
            // Starts from the translation 102 and adds the slope once per input level. This copies
            // the way the lookup table steps, so its floating-point sums match.
            double value = 102;
            for (int i = 0; i < rgb[band]; i++)
            {
                // The slope is about 1.376, so red 64 reaches about 102 + 88.1 = 190.
                value += slope;
            }
            // Truncates, then clamps to 0..255, so green 160 and blue 240, which go past 255, both
            // become 255.
            expected[band] = Math.max(Math.min((int) value, 255), 0);
        }
        assertEquals(Arrays.toString(expected),
                Arrays.toString(pixel(JaiUtils.applyBrightnessAndContrast(70, 60, image), 1, 1)));

        // an indexed image has its palette mapped
        final RenderedImage indexed = JaiUtils.applyBrightnessAndContrast(70, 60, indexedImage());
        // The result is still indexed, so the expected colour is read from its palette entry.
        final IndexColorModel colorModel = (IndexColorModel) indexed.getColorModel();
        // Pixel (1, 1) holds palette index 1, the test colour, so its red and blue entries must
        // match the component result.
        assertEquals(expected[0], colorModel.getRed(pixel(indexed, 1, 1)[0]));
        assertEquals(expected[2], colorModel.getBlue(pixel(indexed, 1, 1)[0]));

        // the highest contrast makes the steepest curve, not a black image
        assertEquals("[255, 255, 255]", Arrays.toString(pixel(JaiUtils.applyBrightnessAndContrast(50, 100, image), 1, 1)));
    }

    @Test
    public void grayscale()
    {
        final int grey = (int) Math.round(0.299 * 64 + 0.587 * 160 + 0.114 * 240);
        // Every band of the grey pixel is the rounded 140.
        final RenderedImage component = JaiUtils.applyGrayscale(rgbImage(BufferedImage.TYPE_INT_RGB));
        assertEquals("[" + grey + ", " + grey + ", " + grey + "]", Arrays.toString(pixel(component, 1, 1)));

        // the palette is made grey, truncating
        final RenderedImage indexed = JaiUtils.applyGrayscale(indexedImage());
        final int index = pixel(indexed, 1, 1)[0];
        // For the palette the cast truncates 140.416, which also gives 140.
        assertEquals((int) (0.299 * 64 + 0.587 * 160 + 0.114 * 240),
                ((IndexColorModel) indexed.getColorModel()).getGreen(index));
    }

    @Test
    public void transparency()
    {
        final BufferedImage image = rgbImage(BufferedImage.TYPE_INT_RGB);
        // Full opacity and no transparent colour return the same instance.
        assertSame(image, JaiUtils.applyTransparency(image, 1.0, null));

        // Pixel (0, 0) matches the transparent colour red, so its alpha is 0 while its colour
        // bands stay.
        final RenderedImage result = JaiUtils.applyTransparency(image, 0.5, Color.RED);
        assertEquals("[255, 0, 0, 0]", Arrays.toString(pixel(result, 0, 0)));
        // Half of 255 is kept as 127.
        assertEquals("[64, 160, 240, 127]", Arrays.toString(pixel(result, 1, 0)));

        // an image with alpha keeps its fully transparent pixels
        final BufferedImage translucent = rgbImage(BufferedImage.TYPE_INT_ARGB);
        // Writing 0 makes pixel (2, 2) fully transparent, and scaling its alpha by 0.5 leaves it
        // at 0.
        translucent.setRGB(2, 2, 0);
        final RenderedImage withAlpha = JaiUtils.applyTransparency(translucent, 0.5, null);
        assertEquals(127, pixel(withAlpha, 1, 0)[3]);
        assertEquals(0, pixel(withAlpha, 2, 2)[3]);

        // an indexed image gets the alpha in its palette
        final RenderedImage indexed = JaiUtils.applyTransparency(indexedImage(), 0.5, Color.RED);
        final IndexColorModel colorModel = (IndexColorModel) indexed.getColorModel();
        // Palette index 0, red, matches the transparent colour and gets alpha 0, while index 1
        // gets 127.
        assertEquals(0, colorModel.getAlpha(pixel(indexed, 0, 0)[0]));
        assertEquals(127, colorModel.getAlpha(pixel(indexed, 1, 1)[0]));

        // an image in linear RGB is compared, and labelled, in sRGB
        final ComponentColorModel linearRgb = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_LINEAR_RGB),
                false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
        final BufferedImage linear = new BufferedImage(linearRgb, linearRgb.createCompatibleWritableRaster(4, 3), false,
                null);
        // With null hints the filter converts the sRGB pixels into linear RGB, so the stored
        // samples are no longer 64, 160, 240.
        new ColorConvertOp(null).filter(rgbImage(BufferedImage.TYPE_INT_RGB), linear);
        // The transparent colour is given in sRGB, so a pixel matches it only if the linear
        // samples are converted back to sRGB first.
        final RenderedImage fromLinear = JaiUtils.applyTransparency(linear, 1.0, new Color(RGB));
        assertEquals(0, pixel(fromLinear, 1, 0)[3]);
        // Masking off the alpha byte compares just the colour, which must come back as the sRGB
        // test colour.
        assertEquals(RGB, rgb(fromLinear, 1, 0) & 0xFFFFFF);
    }
}
