package com.zalberio.midev.image.png;

import ar.com.hjg.pngj.FilterType;
import ar.com.hjg.pngj.IImageLine;
import ar.com.hjg.pngj.IImageLineSet;
import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.ImageLineByte;
import ar.com.hjg.pngj.PngWriter;

import com.zalberio.midev.image.spi.ImageWriterParam;

import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.PackedColorModel;
import java.awt.image.RenderedImage;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * The minimum parameters you need to provide before you can write.
 * 1) The image you want to write out
 * 2) An output stream to provide the store into which you want to write the image.
 *
 * If you do not provide an image quality, we assume that you want maximum compression.
 *
 * If you do not provide a resolution, then no DPI information is written.
 *
 *
 */

public final class PNGWriter {

    public static final String MIME_TYPE = "image/png";

    private final ImageWriterParam m_params;


    /**
     * Constructs a <code>PNGWriter</code> with the specified parameters.
     */
    public PNGWriter(final ImageWriterParam params) {

        m_params = params;
    }


    /**
     * Writes the specified image to the specified OutputStream
     *
     * @param  os                            An OutputStream instance.  Consider wrapping it in a BufferedOutputStream to
     *                                       improve performance.
     */
    public void write(final RenderedImage renderedImage, final OutputStream os) {

        // A resolution of 0 becomes -1, and any value below 72 also fails the check below, so no
        // DPI chunk is written.
        final int dpi = m_params.getResolution() == 0 ? -1 : m_params.getResolution();

        final Float imageQuality = m_params.getImageQuality();

        // Map image quality to compression level
        int compressionLevel;

        if (imageQuality == null) {
            compressionLevel = 9;
        }
        else {
            // Higher quality means less compression. Quality 1.0 gives level 0, 0.5 gives 4 (4.5
            // truncated) and 0.0 gives 9. Quality 1.2 gives (int) -1.8 = -1, which is clamped to
            // 0.
            compressionLevel = (int) (9f - imageQuality * 9f);
            if (compressionLevel < 0) {
                compressionLevel = 0;
            }
            else if (compressionLevel > 9) {
                compressionLevel = 9;
            }
        }

        final int width = renderedImage.getWidth();
        final int height = renderedImage.getHeight();
        // 8 bits per channel with alpha means 4 bytes per pixel, in the RGBA order ImageLineSet
        // produces.
        final ImageInfo imageInfo = new ImageInfo(width, height, 8, true);
        final PngWriter pngWriter = new PngWriter(os, imageInfo);

        pngWriter.setFilterType(FilterType.FILTER_NONE);

        pngWriter.getPixelsWriter().setDeflaterCompLevel(compressionLevel);

        // The caller keeps ownership of os. end() finishes the PNG without closing it.
        pngWriter.setShouldCloseStream(false);

        // Add DPI information into the resulting image if the DPI is specified and greater than or equal to 72.
        if (dpi >= 72) {
            pngWriter.getMetadata().setDpi(dpi);
        }

        final IScanLineProvider scanLineProvider = getScanLineProvider(renderedImage);

        pngWriter.writeRows(new ImageLineSet(scanLineProvider, imageInfo));

        pngWriter.end();

    }

    /**
     * The int fast path is taken only for non-premultiplied, 4-component, int-packed models with
     * R, G, B, A masks in ARGB layout. Everything else converts each pixel through its ColorModel.
     */
    IScanLineProvider getScanLineProvider(final RenderedImage renderedImage) {
        final ColorModel colorModel = renderedImage.getColorModel();
        if (colorModel instanceof PackedColorModel
                && colorModel.getNumComponents() == 4
                && !colorModel.isAlphaPremultiplied()
                && colorModel.getTransferType() == DataBuffer.TYPE_INT
                && Arrays.equals(new int[]{255 << 16, 255 << 8, 255, 255 << 24}, ((PackedColorModel) colorModel).getMasks())) {
            return new IntARGBScanLineProvider(renderedImage.getData());
        }
        return new ScanLineProvider(renderedImage.getData(), renderedImage.getColorModel());
    }

    /**
     * Builds each row on demand in one reused buffer. The returned line is overwritten by the next
     * call.
     */
    private static final class ImageLineSet implements IImageLineSet<IImageLine> {

        private final IScanLineProvider m_scanLineProvider;

        // Buffers reused for every row.
        private final int[] m_rgbScanLine;

        private final byte[] m_imageLineBytes;

        private final IImageLine m_imageLine;

        private int m_y;

        public ImageLineSet(final IScanLineProvider scanLineProvider, final ImageInfo imageInfo) {

            m_scanLineProvider = scanLineProvider;

            m_rgbScanLine = new int[m_scanLineProvider.getWidth()];

            m_imageLineBytes = new byte[imageInfo.bytesPerRow];

            m_imageLine = new ImageLineByte(imageInfo, m_imageLineBytes);
        }

        @Override
        public IImageLine getImageLine(int n) {

            // Only row m_y may be requested, and any other index throws. Rows must therefore be
            // asked for as 0, 1, 2 and so on, once each.
            if (m_y != n) {
              throw new RuntimeException();
            }

            m_scanLineProvider.fillScanLine(m_rgbScanLine);

            int j = 0;

            // Convert ARGB ints to RGBA bytes
            for (int i = 0; i < m_rgbScanLine.length; i++) {
                final int x = m_rgbScanLine[i];

                // An ARGB int 0x80112233 becomes the bytes 0x11, 0x22, 0x33, 0x80. The signed
                // shift for alpha sign-extends, but the byte cast keeps only the low 8 bits.
                m_imageLineBytes[j++] = (byte) ((x & 0x00FF0000) >> 16);
                m_imageLineBytes[j++] = (byte) ((x & 0x0000FF00) >> 8);
                m_imageLineBytes[j++] = (byte) (x & 0x000000FF);
                m_imageLineBytes[j++] = (byte) ((x & 0xFF000000) >> 24);
            }

            m_y++;

            return m_imageLine;
        }

        public IImageLine getImageLineRawNum(int n) {
            return getImageLine(n);
        }

        @Override
        public boolean hasImageLine(int n) {
            // Only the next unread row counts as available.
            return m_y == n;
        }

        @Override
        public int size() {
            return m_scanLineProvider.getHeight();
        }
    }


}
