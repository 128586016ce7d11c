package com.zalberio.midev.image.jpg;

import com.google.common.collect.Iterators;
import com.zalberio.midev.graphics.JaiUtils;
import com.zalberio.midev.image.IIOImageWriterIterator;
import com.zalberio.midev.image.IIOWriter;
import com.zalberio.midev.image.IResolutionHandler;
import com.zalberio.midev.image.ImageUtilities;
import com.zalberio.midev.image.JAIImageIOPredicate;

import java.awt.image.RenderedImage;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.ImageWriter;

/**
 * JPG image writer. Use the write method to write directly to
 * an OutputStream.
 *
 * This writer is thread safe.
 *
 */
public final class JPGWriter {

    public static final String MIME_TYPE = "image/jpeg";

    public static final Float MIN_QUALITY = 0.2f;

    public static final Float MAX_QUALITY = 1.0f;

    private final Integer m_resolution;

    private final Float m_quality;

    public JPGWriter(final Integer resolution, final Float quality) {

        m_resolution = resolution;
        m_quality = quality;
    }

    /**
     * Writes the image to the specified OutputStream.
     *
     * @param image     Image to write to stream.
     * @param os        An OutputStream instance.  Consider wrapping it in a BufferedOutputStream to improve performance.
     */
    public void write(RenderedImage image, final OutputStream os) {

        // Remove alpha channel
        image = ImageUtilities.stripAlpha(image);

        // Convert to RGB if the colour space is not sRGB
        if (!image.getColorModel().getColorSpace().isCS_sRGB()) {
            // This runs after stripAlpha, so only the colour space of the alpha-free image decides
            // whether conversion happens.
            image = JaiUtils.toRgb(image);
        }

        Iterator<ImageWriter> iter = new IIOImageWriterIterator(MIME_TYPE);

        // Only writers accepted by JAIImageIOPredicate are offered to IIOWriter.
        iter = Iterators.filter(iter, JAIImageIOPredicate.INSTANCE);

        // A resolution below 72 is raised to 72, so 50 becomes 72 and 300 stays 300. Null means no
        // density is written, because the handler returns early.
        final Integer resolution = m_resolution == null ? null : Math.max(72, m_resolution);

        Float quality;
        if (m_quality == null) {
            quality = MAX_QUALITY;
        }
        else {
            // Quality is clamped to [0.2, 1.0], so 1.5 becomes 1.0 and 0.1 becomes 0.2. Null means
            // 1.0.
            quality = Math.max(Math.min(m_quality, MAX_QUALITY), MIN_QUALITY);
        }

        final IResolutionHandler resolutionHandler = new JPGResolutionHandler(resolution);

        new IIOWriter()
            .setCompressionQuality(quality)
            .setResolutionHandler(resolutionHandler)
            .writeTo(image, iter, os);
    }


}
