/*
 * Handles GIF output: it converts the rendered image to a BufferedImage and encodes it with
 * GIFEncoder, passing the optional transparent color from the param. It flushes the stream before
 * reporting success and returns false for every other MIME type.
 */
package com.zalberio.midev.image.spi.gif;

import com.zalberio.midev.image.ImageUtilities;
import com.zalberio.midev.image.gif.GIFEncoder;
import com.zalberio.midev.image.spi.IImageWriter;
import com.zalberio.midev.image.spi.ImageWriterParam;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;

public final class GIFImageWriter implements IImageWriter
{
    private static final String MIME_TYPE = "image/gif";
    private static final Collection<String> MIME_TYPE_LIST = Collections.singletonList(MIME_TYPE);

    @Override
    public boolean write(final ImageWriterParam parameters, final RenderedImage renderedImage, final OutputStream outputStream)
    {
        if (MIME_TYPE_LIST.contains(parameters.getMimeType().toLowerCase())) {
            try {
                // The transparent color is null unless the caller set one on the param. The
                // conversion gives the encoder a BufferedImage, whatever type of RenderedImage
                // came in.
                GIFEncoder encoder = new GIFEncoder(ImageUtilities.toBufferedImage(renderedImage), parameters.getTransparentColor());
                encoder.Write(outputStream);
                // Flushing makes sure the encoded bytes have been pushed to the caller's stream
                // before true is returned.
                outputStream.flush();
                return true;
            }
            catch (IOException ioe) {
                // The interface's write declares no checked exceptions, so I/O failures are
                // wrapped in an unchecked exception.
                throw new RuntimeException(ioe);
            }
        }
        else {
            return false;
        }
    }



    @Override
    public Collection<String> getSupportedMIMETypes()
    {
        return MIME_TYPE_LIST;
    }



    @Override
    public String getMIMEType(final String format)
    {
        // Comparing from the literal side returns null instead of throwing when format is null.
        return "gif".equalsIgnoreCase(format) ? MIME_TYPE : null;
    }
}
