/*
 * Keeps one shared, static list of IImageWriter providers found through ServiceLoader, filled when
 * the class is first loaded and refilled by reload. Every write, MIME type listing and format
 * lookup walks that list in load order and asks each provider in turn, so the first provider that
 * accepts wins. The File and byte-array variants only wrap the stream-based write. The list is
 * copy-on-write, so each iteration works on a snapshot taken when it starts.
 */
package com.zalberio.midev.image.spi;

import java.awt.image.RenderedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import java.util.ServiceLoader;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Registry of all IImageWriter service providers.
 */
public final class ImageWriters
{

    // javax.imageio.spi.ServiceRegistry takes only Image I/O categories since Java 9
    private static final List<IImageWriter> registry = new CopyOnWriteArrayList<IImageWriter>();

    static{
        // Filling the registry during class initialisation means callers never have to call reload
        // before the first write.
        reload();
    }


    private ImageWriters()
    {
    }


    public static void reload()
    {
        // Clearing first keeps a repeated reload from registering each provider a second time.
        deregisterAll();
        // A new ServiceLoader creates fresh provider instances and adds them in the order it finds
        // them, and that order decides which provider wins a shared MIME type.
        ServiceLoader.load(IImageWriter.class).forEach(registry::add);
    }


    public static void deregisterAll()
    {
        registry.clear();
    }

    /**
     * Writes the image with the first registered writer that supports the requested MIME type.
     * @param param
     * @param image
     * @param outputStream
     */
    public static void write(ImageWriterParam param, RenderedImage image, OutputStream outputStream)
    {
        // Each provider checks the MIME type itself and returns false when it does not match. For
        // "image/PNG", for example, BMP returns false, then PNG lowercases the type, matches,
        // writes and ends the loop.
        Iterator<IImageWriter> providers = registry.iterator();

        while (providers.hasNext()) {
            IImageWriter writer = providers.next();

            if(writer.write(param, image, outputStream)) {
                return;
            }
        }

        // Reached when the registry is empty or no provider accepted the type.
        throw new UnknownMIMETypeException(param.getMimeType());
    }


	public static void write(ImageWriterParam parameters, RenderedImage renderedImage, File file) {
		OutputStream outputStream = null;
		try {
			// Commons IO creates any missing parent directories before it opens the file.
			outputStream = new BufferedOutputStream(FileUtils.openOutputStream(file));
			write(parameters, renderedImage, outputStream);
			// The explicit flush lets a failed final write surface as an IOException, because
			// closeQuietly below swallows any error raised while closing.
			outputStream.flush();
		}
		catch (IOException ioe) {
			throw new RuntimeException("Unable to write to " + file, ioe);
		}
		finally {
			// closeQuietly accepts null, which covers the case where opening the file threw before
			// outputStream was assigned.
			IOUtils.closeQuietly(outputStream);
		}
	}


	public static byte[] toByteArray(ImageWriterParam parameters, RenderedImage renderedImage) {
		ByteArrayOutputStream result = new ByteArrayOutputStream();
        	// For an unsupported type this throws UnknownMIMETypeException, and no array is
        	// returned.
        	write(parameters, renderedImage, result);
		return result.toByteArray();
	}
 

	public static List<String> getSupportedMIMETypes() {
		List<String> validFormats = new ArrayList<String>();
		Iterator<IImageWriter> providers = registry.iterator();
		while (providers.hasNext()) {
			IImageWriter writer = providers.next();
			validFormats.addAll(writer.getSupportedMIMETypes());
		}
		// Types that more than one provider lists stay duplicated, and the result is sorted
		// alphabetically into a new list the caller may change.
		Collections.sort(validFormats);
		return validFormats;
	}


	public static String getMimeType(final String format) {
		String mimeType = null;
		Iterator<IImageWriter> providers = registry.iterator();
		// The loop stops at the first non-null answer. "tiff" yields "image/tiff", while a format
		// no provider knows leaves mimeType null.
		while (mimeType == null && providers.hasNext()) {
			IImageWriter writer = providers.next();
			mimeType = writer.getMIMEType(format);
		}
		return mimeType;
	}
}
