/*
 * Handles TIFF output: it reads the MIME type from TIFFWriter so that both classes agree on it,
 * and turns the param's resolution into an optional value for TIFFWriter.
 */
package com.zalberio.midev.image.spi.tiff;

import com.zalberio.midev.image.spi.IImageWriter;
import com.zalberio.midev.image.spi.ImageWriterParam;
import com.zalberio.midev.image.tiff.TIFFWriter;

import java.awt.image.RenderedImage;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;

public final class TIFFImageWriter implements IImageWriter
{
    private static final Collection<String> MIME_TYPE_LIST = Collections.singletonList(TIFFWriter.MIME_TYPE);

    @Override
    public boolean write(final ImageWriterParam param, final RenderedImage image, final OutputStream out)
    {
        if (MIME_TYPE_LIST.contains(param.getMimeType().toLowerCase())) {
            // A resolution of zero or less, such as the -1 default, becomes null, which means none
            // was given. A param set to 300 passes 300 through.
            TIFFWriter tiffWriter = new TIFFWriter(param.getResolution() > 0 ? param.getResolution() : null);
            tiffWriter.write(image, out);
            return true;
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
        // Both "tif" and "tiff" map to the same MIME type, each in any letter case.
        return "tif".equalsIgnoreCase(format) || "tiff".equalsIgnoreCase(format) ?
                TIFFWriter.MIME_TYPE :
                null;
    }
}
