/*
 * Blocks the caller until the toolkit reports an image loaded. waitForImage polls every 100 ms for
 * flags that imageUpdate sets from observer callbacks. The flags are volatile because those
 * callbacks may run on another thread.
 */
package com.zalberio.midev.image;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

public final class ImageTracker implements ImageObserver
{
	private static final long WAIT_MILLISECONDS = 100;
	
	private final Toolkit m_toolkit;
	private volatile boolean m_bDone;
	private volatile boolean m_bError;

	public ImageTracker()
	{
		m_toolkit = Toolkit.getDefaultToolkit();
	}
	
	public ImageTracker(final Toolkit toolkit)
	{
		m_toolkit = toolkit;
	}

	public boolean waitForImage(final Image image)
	{
		m_bDone = false;
		m_bError = false;

		// If prepareImage returns true, the image is already fully prepared and there is nothing
		// to wait for.
		if (!m_toolkit.prepareImage(image, -1, -1, this))
		{
			try
			{
				while (!m_bDone)
				{
					Thread.sleep(WAIT_MILLISECONDS);
				}
			}
			catch (final InterruptedException e)
			{
				// An interrupt ends the wait and is reported as a failure.
				m_bError = true;
			}
		}
		
		return !m_bError;	
	}

	@Override
	public boolean imageUpdate(
		final Image img,
		final int infoflags,
		final int x,
		final int y,
		final int width,
		final int height)
	{
		if ((infoflags & (ImageObserver.ERROR | ImageObserver.ABORT)) != 0)
		{
			m_bError = true;
		}

		// A complete frame, the whole image or an abort ends the wait. Returning false tells the
		// toolkit that no further updates are wanted.
		if ((infoflags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS | ImageObserver.ABORT)) != 0)
		{
			m_bDone = true;
		}

		return !m_bDone;
	}
}
