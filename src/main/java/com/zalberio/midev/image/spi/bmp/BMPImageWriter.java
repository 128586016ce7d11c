/*
 * Handles BMP output: it accepts only the image/bmp MIME type and passes the image unchanged to a
 * new BMPWriter, ignoring every other field of the param.
 */
package com.zalberio.midev.image.spi.bmp;

import com.zalberio.midev.image.bmp.BMPWriter;
import com.zalberio.midev.image.spi.IImageWriter;
import com.zalberio.midev.image.spi.ImageWriterParam;

import java.awt.image.RenderedImage;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;

public final class BMPImageWriter implements IImageWriter
{
	private static final Collection<String> MIME_TYPE_LIST = Collections.singletonList("image/bmp");


	@Override
	public boolean write(final ImageWriterParam parameters, final RenderedImage renderedImage, final OutputStream outputStream)
	{
		// Lowercasing the requested type lets "IMAGE/BMP" match. Any other type returns false so
		// the registry can try the next provider.
		if (MIME_TYPE_LIST.contains(parameters.getMimeType().toLowerCase())) {
			BMPWriter writer = new BMPWriter();
			writer.write(renderedImage, outputStream);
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
	public String getMIMEType(final String format)
	{
		// Only the "bmp" extension maps, in any letter case. Other formats return null so the
		// registry keeps searching.
		if (format.equalsIgnoreCase("bmp")) {
			return "image/bmp";
		}
		else {
			return null;
		}
	}

}
