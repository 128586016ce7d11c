package com.zalberio.midev.image.spi;

import java.awt.image.RenderedImage;
import java.io.OutputStream;
import java.util.Collection;

/**
 * Interface used for all image writers, loaded as service providers through the Image I/O service registry.
 */
public interface IImageWriter {

    /**
     * Tries to write this image to <tt>outputStream</tt> unless the writer does not support the requested format.
     *
     * @param param        the parameters necessary to define the format of <tt>image</tt>
     * @param image        the image to encode to <tt>format</tt>
     * @param outputStream the OutputStream to write to
     * @return <tt>true</tt> if the request <tt>format</tt> is supported, <tt>false</tt> otherwise
     */
    public boolean write(ImageWriterParam param, RenderedImage image, OutputStream outputStream);

    /**
     * Returns an unmodifiable collection of MIME types that are supported for image output.
     *
     * @return a collection of mime types
     */
    public Collection<String> getSupportedMIMETypes();

    /**
     * Queries the writer as to whether this format is supported or not.
     *
     * @param format the requested image format string
     * @return the MIME type for this image format, <tt>null</tt> if the requested format is not supported
     */
    public String getMIMEType(String format);
}
