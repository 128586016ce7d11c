/*
 * Encodes a BufferedImage as a single-frame GIF89a. The constructor redraws the image as
 * TYPE_INT_ARGB when needed. processValues then builds an exact palette and one index byte per
 * pixel. If the image has more distinct colours than slots, it hands the whole image to
 * ImageQuantization instead. When the source has alpha, palette slot 0 holds the transparent
 * colour. Write emits the header, screen descriptor, palette, an optional graphic control
 * extension, the image descriptor, LZW data and the trailer.
 */
package com.zalberio.midev.image.gif;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.IOException;
import java.io.OutputStream;

public final class GIFEncoder
{
    /**
     * Magenta with its alpha byte masked off; it becomes palette slot 0 when alpha images get no
     * transparent colour.
     */
    private static final int DEFAULT_TRANSPARENT_COLOR = Color.MAGENTA.getRGB() & 0x00FFFFFF;
    private static final int DEFAULT_MAX_COLORS = 256;

    private final int m_width;
    private final int m_height;
    /**
     * Count of used slots while processValues scans; afterwards it is rounded to a power of two,
     * which Write uses for the table size.
     */
    private int m_numColors;
    private byte[] m_pixels;
    /**
     * 768 bytes, i.e. 256 RGB triples.
     */
    private byte[] m_palette;
    private final int m_transparentColor;
    private final Color m_specifiedTransparentColor;
    /**
     * 0 for images with alpha, -1 when there is no transparency; processValues and Write test for
     * -1.
     */
    private int m_transparentColorIndex;
    private final int m_maxColors;

    public GIFEncoder(final BufferedImage image)
    {
        this(image, null);
    }

    public GIFEncoder(final BufferedImage img, final Color transparentColor)
    {
        m_palette = new byte[768];
        m_width = img.getWidth();
        m_height = img.getHeight();
        m_specifiedTransparentColor = transparentColor;
        final int type = img.getType();
        final BufferedImage image;

        // With alpha, one slot goes to transparency, so at most 255 exact colours are tracked.
        if (img.getColorModel().hasAlpha())
        {
            m_maxColors = DEFAULT_MAX_COLORS - 1;
            if (type != BufferedImage.TYPE_INT_ARGB) //should assert that DataBuffer is DataBufferInt
            {
                image = new BufferedImage(m_width, m_height, BufferedImage.TYPE_INT_ARGB);
                final Graphics2D g2 = image.createGraphics();
                g2.drawImage(img, null, 0, 0);
            }
            else
            {
                image = img;
            }
            // Example: a given colour of 0xFFFF0000 becomes 0xFF0000 and is written as palette
            // bytes FF 00 00.
            m_transparentColor = (transparentColor == null ? DEFAULT_TRANSPARENT_COLOR : transparentColor.getRGB()) & 0x00FFFFFF;
            m_transparentColorIndex = 0;
            m_palette[0] = (byte) ((m_transparentColor & 0x00FF0000) >> 16);
            m_palette[1] = (byte) ((m_transparentColor & 0x0000FF00) >> 8);
            m_palette[2] = (byte) (m_transparentColor & 0x000000FF);
        }
        else
        {
            m_maxColors = DEFAULT_MAX_COLORS;
            if (type != BufferedImage.TYPE_INT_ARGB) //TYPE_INT_RGB has no alpha byte, which processValues reads
            {
                image = new BufferedImage(m_width, m_height, BufferedImage.TYPE_INT_ARGB);
                final Graphics2D g2 = image.createGraphics();
                g2.drawImage(img, null, 0, 0);
            }
            else
            {
                image = img;
            }
            m_transparentColor = -1;
            m_transparentColorIndex = -1;
        }
        processValues(image);
    }

    @SuppressWarnings({"AssignmentToForLoopParameter", "MagicNumber"})
    private void processValues(final BufferedImage img)
    {
        // The cast holds because the constructor always passes a TYPE_INT_ARGB image; the array
        // has one int per pixel, in row order.
        final int[] dataArray = ((DataBufferInt) img.getRaster().getDataBuffer()).getData();

        final int[] colorLookup = new int[m_maxColors];
        if (m_transparentColorIndex != -1)
        {
            colorLookup[0] = m_transparentColor;
        }
        // In the opaque case slot 0 starts as black (zeros in both the lookup and the palette), so
        // black pixels map to index 0 without taking a new slot.
        m_numColors = 1;
        m_pixels = new byte[dataArray.length];
        int search;
        int len = dataArray.length;
        for (int i = 0; i < len; i++)
        {
            final int nPixel = dataArray[i];

            final int alpha = ((nPixel >> 24) & 0xff);
            final boolean alphaTransparent = alpha < 128;
            if (alphaTransparent)
            {
                m_pixels[i] = (byte) m_transparentColorIndex;
            }
            else
            {
                final int rgb = nPixel & 0x00FFFFFF;
                // Opaque pixels whose RGB equals the transparent colour also go to the transparent
                // slot.
                if (m_transparentColorIndex == -1 || rgb != m_transparentColor)
                {
                    // Linear search; it stops at m_numColors when the colour is new.
                    for (search = 0; search < m_numColors && rgb != colorLookup[search]; search++)
                    {
                        // empty
                    }

                    // Reached only when every slot is used and the colour is new; e.g. with alpha,
                    // 255 slots are filled and search hits 255.
                    if (search == m_maxColors)
                    {
                        // Too many distinct colors: fall back to octree quantization
                        m_numColors = quantize(dataArray);
                        // quantize remaps every pixel from the full array, so the scan stops here.
                        break;
                    }
                    else
                    {
                        m_pixels[i] = (byte) search;
                        if (search == m_numColors)
                        {
                            colorLookup[search] = rgb;
                            m_palette[search * 3] = (byte) (rgb >> 16);
                            m_palette[search * 3 + 1] = (byte) (rgb >> 8);
                            m_palette[search * 3 + 2] = (byte) rgb;
                            m_numColors++;
                        }
                    }
                }
                else
                {
                    m_pixels[i] = (byte) m_transparentColorIndex;
                }
            }
        }
        // 1 << n is always a power of two, so the colour table size written by Write is one.
        m_numColors = 1 << BitUtilities.BitsNeeded(m_numColors);
    }

    @SuppressWarnings("MagicNumber")
    private int quantize(final int[] values)
    {
        // The caller's colour, possibly null, is passed here, not m_transparentColor. The current
        // palette and pixel arrays already meet ImageQuantization's size checks (768 and
        // width*height), so it fills them in place.
        final ImageQuantization imageQuantization = new ImageQuantization(DEFAULT_MAX_COLORS, m_specifiedTransparentColor);
        imageQuantization.quantize(m_width, m_height, values, m_palette, m_pixels);
        m_palette = imageQuantization.getPalette();
        m_pixels = imageQuantization.getPixels();
        return imageQuantization.getNumColors();
    }

    public void Write(final OutputStream output) throws IOException
    {
        if (m_pixels[0] < 0)
            m_pixels[0] = 0;

        BitUtilities.writeString(output, "GIF89a");
        ScreenDescriptor screenDescriptor = new ScreenDescriptor(m_width, m_height, m_numColors);
        screenDescriptor.Write(output);
        // Writes m_numColors RGB triples, so m_numColors must not exceed the 256 triples in
        // m_palette.
        output.write(m_palette, 0, m_numColors * 3);
        // Only images with alpha get the extension: disposal 0, zero delay, transparent index 0.
        if (m_transparentColorIndex != -1)
        {
            writeGraphicControlExtention(output, (byte) 0, m_transparentColorIndex, (short) 0);
        }
        ImageDescriptor imageDescriptor = new ImageDescriptor(m_width, m_height, ',');
        imageDescriptor.Write(output);
        // The LZW minimum code size is raised from 1 to 2 for a two-colour table, since GIF does
        // not allow a code size below 2.
        byte codesize = BitUtilities.BitsNeeded(m_numColors);
        if (codesize == 1)
            codesize++;
        output.write(codesize);
        LZWCompressor.LZWCompress(output, codesize, m_pixels);
        // A zero-length sub-block ends the image data before the ';' trailer.
        output.write(0);
        imageDescriptor = new ImageDescriptor(0, 0, ';');
        imageDescriptor.Write(output);
        output.flush();
    }

    /*************************************************
     * GIF89_Graphic_Control_Extension
     *
     * This is an Optional GIF89 Extention Block.
     * ExtensionIntroducer = (char)33
     * GraphicControlLabel = (char)0xF9
     *
     * BlockSize           = (char)4
     * DisposalMethod      = 3 bits
     * UserInputFlag       = 1 bit
     * TransparentFlag     = 1 bit
     * DelayTime           = 2 bytes, little-endian
     * TransparentIndex    = char
     * BlockTerminator     = char
     * <p/>
     * Disposal method
     * 0 No disposal method specified
     * 1 Do not dispose (Dispose later);
     * 2 Restore to background color;
     * 3 Restore to previous image state;
     * User input flag
     * 0 Ignore user input
     * 1 Respect user input
     * Transparent Index
     * 1 Transparent Index Given
     *
     * @param output
     * @param DisposalMethod
     * @param TransparentIndex
     * @param DelayTime
     */

    private static void writeGraphicControlExtention(final OutputStream output,
                                                     final byte DisposalMethod, final int TransparentIndex,
                                                     final short DelayTime) throws IOException
    {
        output.write((byte) 0x21);
        output.write((byte) 0xf9);
        output.write((byte) 0x04);
        // Disposal goes into bits 2 to 4 and the transparent flag into bit 0, e.g. disposal 2 with
        // transparency gives 0x09.
        byte fields = (byte) (DisposalMethod << 2);
        if (TransparentIndex != -1)
        {
            fields |= 0x01;
        }

        final byte empty = 0x00;
        output.write(fields);
        // The delay is written low byte first.
        output.write((byte) (DelayTime & 0x000000FF));
        output.write((byte) ((DelayTime & 0x0000FF00) >>> 8));
        output.write((byte) (TransparentIndex));
        output.write(empty);
    }

}
