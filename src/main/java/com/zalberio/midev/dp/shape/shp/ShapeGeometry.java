package com.zalberio.midev.dp.shape.shp;

import com.zalberio.midev.geometry.IFeatureGeometry;

/**
 * Geometry of a shape from a Shape file. Also contains the shape ID
 * from the SHP file.
 */
public final class ShapeGeometry {

	/**
	 * This is the record number read from the SHP record, kept beside the geometry so a caller can
	 * tell which record the geometry came from.
	 */
	private final int m_id;
	private final IFeatureGeometry m_geometry;
	
	/**
	 * Create a ShapeGeometry.
	 * @param id The shape ID from the SHP file.
	 * @param geometry The geometry.
	 */
	public ShapeGeometry(int id, IFeatureGeometry geometry) {
		m_id = id;
		m_geometry = geometry;
	}
	
	/**
	 * Get the shape ID.
	 * @return Shape ID.
	 */
	public int getID() {
		return m_id;
	}
	
	/**
	 * Get the geometry.
	 * @return Geometry.
	 */
	public IFeatureGeometry getGeometry() {
		return m_geometry;
	}
}
