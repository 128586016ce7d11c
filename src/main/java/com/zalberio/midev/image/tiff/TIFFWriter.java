/*
 * Writes TIFF images through Java Image I/O. It gets the Image I/O writers for image/tiff, keeps
 * only those that PREDICATE accepts, and gives that filtered iterator, together with a
 * ResolutionHandler built from the optional resolution, to IIOWriter. The resolution is fixed when
 * the object is created, so one instance can write several images with the same setting.
 */
package com.zalberio.midev.image.tiff;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterators;
import com.zalberio.midev.image.IIOImageWriterIterator;
import com.zalberio.midev.image.IIOWriter;
import com.zalberio.midev.image.JAIImageIOPredicate;
import com.zalberio.midev.image.ResolutionHandler;

import java.awt.image.RenderedImage;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.ImageWriter;

public final class TIFFWriter
{
    public static final String MIME_TYPE = "image/tiff";

    /**
     * Compared as an exact class name, so only this exact class matches, not a subclass of it.
     */
    private static final String ALLOWED_TIFF_IMAGE_WRITER_CLASS_NAME =
            "com.sun.media.imageioimpl.plugins.tiff.TIFFImageWriter";
    // Accepts the JAI Image I/O TIFF writer
    private static final Predicate<ImageWriter> ALLOWED_TIFF_WRITER_PREDICATE = new Predicate<ImageWriter>()
    {
        @Override
        public boolean apply(ImageWriter imageWriter) {
            Class<? extends ImageWriter> imageWriterClass = imageWriter.getClass();
            String imageWriterClassName = imageWriterClass.getName();
            return imageWriterClassName.equals(ALLOWED_TIFF_IMAGE_WRITER_CLASS_NAME);
        }
    };


    /**
     * A writer passes the filter if either check accepts it: the class-name match above or
     * JAIImageIOPredicate.
     */
    private static final Predicate<ImageWriter> PREDICATE =
            Predicates.or
                    (
                            ALLOWED_TIFF_WRITER_PREDICATE,
                            JAIImageIOPredicate.INSTANCE
                    );


    /**
     * Null when no positive resolution was requested.
     */
    private final Integer m_resolution;


    public TIFFWriter(final Integer resolution)
    {
        m_resolution = resolution;
    }


    public void write(final RenderedImage image, final OutputStream out)
    {
        Iterator<ImageWriter> imageWriterIterator = new IIOImageWriterIterator(MIME_TYPE);

        // Guava's filter is a lazy view, so writers are checked only as IIOWriter asks for them.
        imageWriterIterator = Iterators.filter(imageWriterIterator, PREDICATE);
        ResolutionHandler resolutionHandler = new ResolutionHandler(m_resolution);
        new IIOWriter().setResolutionHandler(resolutionHandler).writeTo(image, imageWriterIterator, out);
    }
}
