package com.zalberio.midev.image;

import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.logging.LoggerFactory;

import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;

/**
 * IIOWriter is used to convert an image to another format. Both the input of the conversion 
 * (java.awt.image.RenderedImage) and the candidate ImageWriters are given to its writeTo method. The 
 * destination is given as an OutputStream, so that output can be piped
 * to a servlet or socket. Not just to a File on disk.
 *
 */
public final class IIOWriter
{
	private static final Logger LOG = LoggerFactory.getLogger(IIOWriter.class);
	
	/**
	 * Null leaves each writer's default compression.
	 */
	private Float m_compressionQuality;
	private IResolutionHandler m_resolutionHandler = new ResolutionHandler();

	public IIOWriter setCompressionQuality(final Float compressionQuality)
	{
		m_compressionQuality = compressionQuality;
		return this;
	}
	
	/**
	 * Null becomes a handler with no dpi, which leaves the metadata unchanged.
	 */
	public IIOWriter setResolutionHandler(IResolutionHandler resolutionHandler)
	{
		if (resolutionHandler == null)
		{
			resolutionHandler = new ResolutionHandler(null);
		}
		m_resolutionHandler = resolutionHandler;
		return this;
	}	

	/**
	 * Save an image to an OutputStream using one of the given ImageWriters.
	 * 
	 * All iterated ImageWriters are tried until one succeeds in writing the output without throwing an
	 * Exception.
	 * 
	 * @param image The image to be written.
	 * @param imageWriters An attempt to get one of these to work will be made in the order of the Iterator.
	 * @param outputStream The output stream to which the encoded image should be written.
	 */
	public void writeTo(final RenderedImage image, final Iterator<ImageWriter> imageWriters, final OutputStream outputStream)
	{
		boolean bWritten = false;
		// The specifier is built once and reused for every writer's default metadata.
		final ImageTypeSpecifier imageTypeSpecifier = new ImageTypeSpecifier(image);

		while (!bWritten && imageWriters.hasNext())
		{
			final ImageWriter imageWriter = imageWriters.next();

			try
			{
				final ImageWriteParam writeParam = imageWriter.getDefaultWriteParam();

				if (m_compressionQuality != null)
				{
					// Explicit mode must be set before a quality is accepted. A writer without
					// compression support throws here, and the next writer is tried.
					writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					writeParam.setCompressionQuality(m_compressionQuality);
				}
				
				final IIOMetadata imageMetadata = imageWriter.getDefaultImageMetadata(imageTypeSpecifier, writeParam);
				m_resolutionHandler.setResolution(imageMetadata);
				final IIOImage iioImage = new IIOImage(image, null, imageMetadata);
				
				try
				{
					// the image is written aside, so that a writer that fails leaves nothing in the output
					final ByteArrayOutputStream written = new ByteArrayOutputStream();
					final ImageOutputStream imageOut = ImageIO.createImageOutputStream(written);
					try
					{
						imageWriter.setOutput(imageOut);
						imageWriter.write(iioImage);
						imageOut.flush();
					}
					finally
					{
						imageOut.close();
					}
					written.writeTo(outputStream);

					bWritten = true;
				}
				catch (final IOException e)
				{
					// Wrapped so that the catch below logs the failure and moves on to the next
					// writer.
					throw new RuntimeException(e);
				}
			}
			catch (final Throwable t)    // Might be an Error.
			{
				// Any failure, Errors included, is only logged at debug level.
				LOG.debug("ImageWriter did not work. Trying another.", t);
			}
			finally
			{
				// Every writer taken from the iterator is disposed, whether it succeeded or
				// failed.
				imageWriter.dispose();
			}
		}
		
		if (!bWritten)
		{
			// This is also reached when the iterator was empty.
			throw new IllegalStateException("Could not find a suitable ImageWriter.");
		}
	}
}
