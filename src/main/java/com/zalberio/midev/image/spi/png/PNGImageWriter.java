/*
 * Handles PNG output by giving the whole writer param to PNGWriter and letting it encode the
 * image. It accepts only image/png, in any letter case.
 */
package com.zalberio.midev.image.spi.png;

import com.zalberio.midev.image.png.PNGWriter;
import com.zalberio.midev.image.spi.IImageWriter;
import com.zalberio.midev.image.spi.ImageWriterParam;

import java.awt.image.RenderedImage;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;

public final class PNGImageWriter implements IImageWriter
{

    private static final String MIME_TYPE = "image/png";
    private static final Collection<String> MIME_TYPE_LIST =
            Collections.singletonList(MIME_TYPE);


    @Override
    public boolean write(final ImageWriterParam param, final RenderedImage image, final OutputStream outputStream)
    {
    	if (MIME_TYPE_LIST.contains(param.getMimeType().toLowerCase())) {
            // PNGWriter receives the whole param object instead of selected fields, unlike the
            // JPEG and TIFF providers.
            PNGWriter writer = new PNGWriter(param);
            writer.write(image, outputStream);
            return true;
        }
        else {
            return false;
        }
    }


	@Override
	public Collection<String> getSupportedMIMETypes() {
		return MIME_TYPE_LIST;
	}


	@Override
	public String getMIMEType(final String format) {
		// Only "png" maps, in any letter case. A null or unknown format returns null.
		return "png".equalsIgnoreCase(format) ? MIME_TYPE : null;
	}
}
