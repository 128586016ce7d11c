/*
 * Writes an image as BMP. It removes the alpha channel first, then passes the image to IIOWriter
 * with the ImageIO writers found for the "image/bmp" MIME type.
 */
package com.zalberio.midev.image.bmp;

import com.zalberio.midev.image.IIOImageWriterIterator;
import com.zalberio.midev.image.IIOWriter;
import com.zalberio.midev.image.ImageUtilities;

import java.awt.image.RenderedImage;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.ImageWriter;

public final class BMPWriter {
    public final static String MIME_TYPE = "image/bmp";

    public void write(RenderedImage image, OutputStream stream) {
        image = ImageUtilities.stripAlpha(image);
        Iterator<ImageWriter> writerIterator = new IIOImageWriterIterator(MIME_TYPE);
        IIOWriter writer = new IIOWriter();
        writer.writeTo(image, writerIterator, stream);
    }
}
