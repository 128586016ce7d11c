/*
 * Wraps the ImageIO writers for one MIME type in an iterator that reads one writer ahead. The
 * constructor and every next() call _next to fetch the following writer, and hasNext only checks
 * whether that prefetched writer is non-null. remove is refused.
 */
package com.zalberio.midev.image;

import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;

/**
 * An Iterator\<ImageWriter\> over the ImageIO writers registered for a MIME type.
 */
public final class IIOImageWriterIterator implements Iterator<ImageWriter>
{
	private final String m_mimeType;
	private Iterator<ImageWriter> m_imageWriterIterator;
	private ImageWriter m_nextImageWriter;

	public IIOImageWriterIterator(final String mimeType)
	{
		m_mimeType = mimeType;
		m_imageWriterIterator = ImageIO.getImageWritersByMIMEType(mimeType);
		_next();
	}	
	
	@Override
	public boolean hasNext()
	{
		return m_nextImageWriter != null;
	}

	@Override
	public ImageWriter next()
	{
		if (!hasNext())
		{
			throw new NoSuchElementException();
		}

		final ImageWriter imageWriter = m_nextImageWriter;
		_next();
		return imageWriter;
	}

	@Override
	public void remove()
	{
		throw new UnsupportedOperationException();
	}
	
	private void _next()
	{
		m_nextImageWriter = m_imageWriterIterator.hasNext() ? m_imageWriterIterator.next() : null;
	}	
}
