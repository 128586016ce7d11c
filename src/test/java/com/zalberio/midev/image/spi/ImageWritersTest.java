/*
 * Exercises ImageWriters and IIOWriter by encoding in-memory pictures and reading them back with
 * ImageIO. picture builds the source, assertSamePixels compares it channel by channel within a
 * tolerance, and pixelSize reads the format-neutral metadata tree. The tests cover several things:
 * stream, file and byte-array output must match byte for byte; a requested resolution must reach
 * the metadata; names must map to MIME types and unknown types must be refused; and a writer that
 * fails must be disposed, with the next writer taking over cleanly.
 */
package com.zalberio.midev.image.spi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import com.zalberio.midev.image.IIOWriter;
import com.zalberio.midev.image.bmp.BMPMetadata;

import org.junit.Test;

public class ImageWritersTest
{
    /**
     * Each type here is written by the round-trip test and must appear among the supported MIME
     * types.
     */
    private static final String[] MIME_TYPES = {"image/png", "image/gif", "image/bmp", "image/jpeg", "image/tiff"};

    /** A smooth picture, so that JPEG comes back close. */
    static BufferedImage picture()
    {
        final BufferedImage image = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 24; y++)
        {
            for (int x = 0; x < 32; x++)
            {
                // Red steps by 8 across 32 columns (0 to 248), green takes y / 4 * 40, giving six
                // bands of four rows (0 to 200), and blue stays 128, so there are 32 × 6 distinct
                // values.
                image.setRGB(x, y, (x * 8) << 16 | (y / 4 * 40) << 8 | 128); // 192 colours: GIF keeps them
            }
        }
        return image;
    }

    static void assertSamePixels(final BufferedImage expected, final BufferedImage actual, final int tolerance)
    {
        assertEquals(expected.getWidth(), actual.getWidth());
        assertEquals(expected.getHeight(), actual.getHeight());
        for (int y = 0; y < expected.getHeight(); y++)
        {
            for (int x = 0; x < expected.getWidth(); x++)
            {
                // Shifts 0, 8, 16 and 24 cover blue, green, red and alpha; masking with 0xFF
                // removes the sign that >> carries down from the alpha byte.
                for (int shift = 0; shift < 32; shift += 8)
                {
                    final int e = expected.getRGB(x, y) >> shift & 0xFF;
                    final int a = actual.getRGB(x, y) >> shift & 0xFF;
                    assertTrue("at " + x + "," + y + ": " + e + " vs " + a, Math.abs(e - a) <= tolerance);
                }
            }
        }
    }

    /** The pixel size in millimetres that the file's metadata gives, or null. */
    static String pixelSize(final byte[] bytes) throws Exception
    {
        final ImageInputStream input = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes));
        // Takes the first reader for the detected format; if none exists, next() throws and the
        // test errors.
        final ImageReader reader = ImageIO.getImageReaders(input).next();
        reader.setInput(input);
        final IIOMetadataNode root =
                (IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_1.0");
        final IIOMetadataNode size = (IIOMetadataNode) root.getElementsByTagName("HorizontalPixelSize").item(0);
        // item(0) is null when the metadata has no pixel size, which is how the no-resolution
        // cases get null.
        return size == null ? null : size.getAttribute("value");
    }

    @Test
    public void writesEachTypeToStreamFileAndByteArray() throws Exception
    {
        final BufferedImage image = picture();
        for (final String mimeType : MIME_TYPES)
        {
            // JPEG is lossy, so up to 12 per channel is allowed; the others, GIF included since
            // its palette holds all the colours, must match exactly.
            final int tolerance = mimeType.equals("image/jpeg") ? 12 : 0;
            final ImageWriterParam param = new ImageWriterParam(mimeType);

            // The byte-array output is the reference; the stream and file paths below must
            // reproduce it exactly.
            final byte[] bytes = ImageWriters.toByteArray(param, image);
            assertSamePixels(image, ImageIO.read(new ByteArrayInputStream(bytes)), tolerance);

            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            ImageWriters.write(param, image, stream);
            assertArrayEquals(mimeType, bytes, stream.toByteArray());

            final File file = File.createTempFile("written", ".img");
            file.deleteOnExit();
            ImageWriters.write(param, image, file);
            assertArrayEquals(mimeType, bytes, Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void resolutionReachesTheMetadata() throws Exception
    {
        final BufferedImage image = picture();
        for (final String mimeType : new String[] {"image/png", "image/jpeg", "image/tiff"})
        {
            // At 254 dots per inch, 25.4 mm / 254 gives a pixel size of 0.1 mm.
            final byte[] bytes = ImageWriters.toByteArray(new ImageWriterParam(mimeType, 254), image);
            assertEquals(mimeType, 0.1, Float.parseFloat(pixelSize(bytes)), 0.001);
        }
        // no resolution: none is written, but JPEG's JFIF density is at least 72 dpi
        assertNull(pixelSize(ImageWriters.toByteArray(new ImageWriterParam("image/png"), image)));
        assertNull(pixelSize(ImageWriters.toByteArray(new ImageWriterParam("image/tiff"), image)));
        // Asking JPEG for 30 still yields 25.4 / 72 ≈ 0.353 mm per pixel.
        assertEquals(25.4 / 72, Float.parseFloat(
                pixelSize(ImageWriters.toByteArray(new ImageWriterParam("image/jpeg", 30), image))), 0.001);
    }

    @Test
    public void listsAndMapsTheTypes()
    {
        assertTrue(ImageWriters.getSupportedMIMETypes().containsAll(java.util.Arrays.asList(MIME_TYPES)));
        // Lookup ignores case ("PNG") and takes short forms such as "jpg" and "tif"; an unknown
        // name yields null rather than throwing, unlike writing with an unknown type.
        assertEquals("image/png", ImageWriters.getMimeType("PNG"));
        assertEquals("image/jpeg", ImageWriters.getMimeType("jpg"));
        assertEquals("image/tiff", ImageWriters.getMimeType("tif"));
        assertNull(ImageWriters.getMimeType("webp"));
    }

    @Test(expected = UnknownMIMETypeException.class)
    public void refusesAnUnknownType()
    {
        ImageWriters.toByteArray(new ImageWriterParam("image/webp"), picture());
    }

    @Test
    public void pngTakesPremultipliedAndTranslatedImages() throws Exception
    {
        final BufferedImage premultiplied = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB_PRE);
        // The half-transparent red is stored premultiplied, and getRGB converts it back, which can
        // be off by one, hence the tolerance of 1.
        premultiplied.setRGB(1, 1, 0x80FF0000);
        final BufferedImage read = ImageIO.read(new ByteArrayInputStream(
                ImageWriters.toByteArray(new ImageWriterParam("image/png"), premultiplied)));
        assertSamePixels(premultiplied, read, 1);

        final BufferedImage picture = picture();
        // Shares the picture's raster but reports its origin at (5,7) and returns translated data;
        // an exact match shows the writer reads from the reported origin instead of assuming
        // (0,0).
        final BufferedImage translated = new BufferedImage(picture.getColorModel(), picture.getRaster(), false, null)
        {
            @Override
            public int getMinX()
            {
                return 5;
            }

            @Override
            public int getMinY()
            {
                return 7;
            }

            @Override
            public Raster getData()
            {
                return super.getData().createTranslatedChild(5, 7);
            }
        };
        assertSamePixels(picture, ImageIO.read(new ByteArrayInputStream(
                ImageWriters.toByteArray(new ImageWriterParam("image/png"), translated))), 0);
    }

    @Test
    public void bmpMetadataTakesReservedFields()
    {
        final byte[] bytes = ImageWriters.toByteArray(new ImageWriterParam("image/bmp"), picture());
        // In a BMP file header, bytes 6 to 9 hold the two reserved 16-bit fields; setting them
        // non-zero must not make the metadata constructor throw.
        bytes[6] = 1;
        bytes[9] = 2;
        new BMPMetadata(bytes);
    }

    @Test
    public void aFailedImageWriterLeavesNothingBehind() throws Exception
    {
        // A one-element array lets the anonymous writer record the dispose call from inside its
        // method.
        final boolean[] disposed = new boolean[1];
        // Without a provider, this writer emits 100 bytes and then fails, leaving partial output;
        // the metadata methods return null only because the abstract class requires them.
        final ImageWriter failing = new ImageWriter(null)
        {
            @Override
            public void write(final IIOMetadata streamMetadata, final IIOImage image, final ImageWriteParam param)
                    throws IOException
            {
                final ImageOutputStream output = (ImageOutputStream) getOutput();
                output.write(new byte[100]);
                output.flush();
                throw new IOException("disk full");
            }

            @Override
            public void dispose()
            {
                disposed[0] = true;
            }

            @Override
            public IIOMetadata getDefaultStreamMetadata(final ImageWriteParam param)
            {
                return null;
            }

            @Override
            public IIOMetadata getDefaultImageMetadata(final ImageTypeSpecifier type, final ImageWriteParam param)
            {
                return null;
            }

            @Override
            public IIOMetadata convertStreamMetadata(final IIOMetadata data, final ImageWriteParam param)
            {
                return null;
            }

            @Override
            public IIOMetadata convertImageMetadata(final IIOMetadata data, final ImageTypeSpecifier type,
                                                    final ImageWriteParam param)
            {
                return null;
            }
        };
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The failing writer is tried first and a real PNG writer second; writeTo must dispose the
        // first and discard its 100 bytes.
        new IIOWriter().writeTo(picture(), Arrays.asList(failing, ImageIO.getImageWritersByFormatName("png").next())
                .iterator(), out);
        assertTrue(disposed[0]);
        // If the zero bytes were left in front, the output would not start as a PNG and reading it
        // back would not produce this picture.
        assertSamePixels(picture(), ImageIO.read(new ByteArrayInputStream(out.toByteArray())), 0);
    }
}
