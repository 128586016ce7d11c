package com.zalberio.midev.dp.shape;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.dp.shape.shp.ShapeGeometry;
import com.zalberio.midev.dp.shape.util.ICloseableIterator;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.util.CursorSupport;

import java.util.NoSuchElementException;

/**
 * Forward-only cursor that builds one feature per geometry from the iterator. It always holds the
 * next feature ready, so hasNext only checks for null.
 */
final class GeometryFirstCursor implements ICursor
{
	private final ICloseableIterator<ShapeGeometry> m_geomIterator;
	private final IFeatureBuilder m_featureBuilder;
	private IFeature m_nextFeature;
	private final CursorSupport m_cursorSupport;
	
	public GeometryFirstCursor(final ICloseableIterator<ShapeGeometry> geomIterator, final IFeatureBuilder featureBuilder)
	{
		m_geomIterator = geomIterator;
		m_featureBuilder = featureBuilder;
		m_cursorSupport = new CursorSupport(this);
		// Reading ahead here means the first build, and any builder error, happens during
		// construction.
		m_nextFeature = _next();
	}

	/**
	 * Gets the AttributeDefinitions for this cursor.
	 * @return the AttributeDefinitionCollection
	 */
	public AttributeDefinitionCollection getAttributeDefinitions()
	{
		return m_featureBuilder.getAttributeDefinitions(); 
	}
	
	/**
	 * Returns <code>true</code> if the iteration has more
	 * elements. (In other words, returns <code>true</code> if
	 * {@link #next} would return an element rather than throwing an exception
	 * or returning null.)
	 *
	 * @return <code>true</code> if the iterator has more elements.
	 */
	public boolean hasNext()
	{
		m_cursorSupport.assertNotDisposed();
		return m_nextFeature != null;
	}

	/**
	 * Gets the next feature in the cursor
	 * @return the next feature
	 * @throws NoSuchElementException if the end is reached
	 */
	public IFeature next()
	{
		m_cursorSupport.assertNotDisposed();
		if (!hasNext())
			throw new NoSuchElementException();
		final IFeature result = m_nextFeature;
		// Advance before returning so that hasNext reflects the element after the one handed out.
		m_nextFeature = _next();
		return result;
	}

	/**
	 * Iterates to find the next geometry/feature. If there are no features left,
	 * then null is returned.
	 * @return the IFeature representing the next row of data, or null if no more.
	 */
	private IFeature _next()
	{
		IFeature result = null;
		// Ends with null once the iterator is used up, which is what marks the end of the cursor.
		while (m_geomIterator.hasNext() && result == null) //last result can be null because of empty geometries
		{
			final ShapeGeometry geometry = m_geomIterator.next();
			result = m_featureBuilder.build(geometry.getID(), geometry.getGeometry());
		}
		return result;
	}

	// scrollable:
	
	@Override
	public boolean isScrollable()
	{
		m_cursorSupport.assertNotDisposed();
		return false; 
	}

	@Override
	public boolean hasPrevious()
	{
		m_cursorSupport.assertNotDisposed();
		return false;
	}

	@Override
	public IFeature previous()
	{
		m_cursorSupport.assertNotDisposed();
		throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean isRewindable()
	{
		m_cursorSupport.assertNotDisposed();
		return false;
	}
	
	@Override
	public void rewind()
	{
		m_cursorSupport.assertRewindable();
	}
		
	@Override
	public void dispose()
	{
		// Each close has its own try, so a failing builder close still closes the iterator. Close
		// errors are dropped, and the cursor is always marked disposed.
		try{if (m_featureBuilder != null) m_featureBuilder.close();} catch(Exception ignore){}
		try{if (m_geomIterator != null) m_geomIterator.close();} catch(Exception ignore){}
		m_cursorSupport.setDisposed(true);
	}
	
	@Override
	public boolean isDisposed()
	{
		return m_cursorSupport.isDisposed();
	}

	@Override
	public boolean isTransient()
	{
		m_cursorSupport.assertNotDisposed();
		return false;
	}	
}
