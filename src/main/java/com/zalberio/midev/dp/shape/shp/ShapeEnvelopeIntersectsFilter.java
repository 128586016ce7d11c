package com.zalberio.midev.dp.shape.shp;

import com.zalberio.midev.util.DoubleRect;

/**
 * Class used to filter SHP records when reading based on whether the record's
 * envelope intersects another bounding box.
 */
public final class ShapeEnvelopeIntersectsFilter {

	/**
	 * This may be null, in which case every record passes the filter.
	 */
	private final DoubleRect m_bounds;
	
	/**
	 * Create an ShapeEnvelopeIntersectsFilter with a reference bounding box.
	 * @param bounds Bounding box.
	 */
	public ShapeEnvelopeIntersectsFilter(DoubleRect bounds) {
		m_bounds = bounds;
	}
	
	/**
	 * Determine whether or not a record should be kept based on its envelope
	 * intersecting the bounding box specified when the filter was created.
	 * If the bounding box specified when the filter was created is {@code null}
	 * this method always returns {@code true}.
	 * @param bounds Bounding box of the shape.
	 * @return {@code true} if the shape should be included, otherwise {@code false}.
	 */
	public boolean accept(DoubleRect bounds) {
		// A point shape arrives here as a zero-area rectangle whose two corners are both the point
		// itself.
		return (m_bounds == null) ? true : m_bounds.intersects(bounds);
	}
}
