/*
 * Handles JPEG output for two MIME types and builds a JPGWriter from the param's resolution and
 * image quality. It returns false for any other type so the registry can move on.
 */
package com.zalberio.midev.image.spi.jpg;

import com.zalberio.midev.image.jpg.JPGWriter;
import com.zalberio.midev.image.spi.IImageWriter;
import com.zalberio.midev.image.spi.ImageWriterParam;

import java.awt.image.RenderedImage;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public final class JPGImageWriter implements IImageWriter
{
    /*This IImageWriter handles two formats, one official, one not*/
    private static final Collection<String> MIME_TYPES = Collections.unmodifiableList(Arrays.asList("image/jpeg", "image/jpg"));


    @Override
    public boolean write(ImageWriterParam parameters, RenderedImage renderedImage, OutputStream outputStream)
    {
        // Both "image/jpeg" and "image/jpg" are accepted after lowercasing. The resolution passed
        // on is -1 when the param was built without one, and the quality is null unless it was
        // set.
        if (MIME_TYPES.contains(parameters.getMimeType().toLowerCase())) {
        	//newing up new JPGWriter, writing image to outputstream
            JPGWriter writer = new JPGWriter(parameters.getResolution(), parameters.getImageQuality());
            writer.write(renderedImage, outputStream);

            return true;
        }
        else {
            return false;
        }
    }



    @Override
    public Collection<String> getSupportedMIMETypes()
    {
        // Both types are reported, so the registry's sorted list holds "image/jpeg" and
        // "image/jpg".
        return MIME_TYPES;
    }


    @Override
    public String getMIMEType(final String format) {
        // Only the "jpg" extension maps, and it maps to the official "image/jpeg". "jpeg" returns
        // null here.
        return "jpg".equalsIgnoreCase(format) ? "image/jpeg" : null;
    }
}
