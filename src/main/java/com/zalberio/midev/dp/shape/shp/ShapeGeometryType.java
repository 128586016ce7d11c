package com.zalberio.midev.dp.shape.shp;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum with values corresponding to the shape geometry types that can occur
 * in a SHP file.
 */
public enum ShapeGeometryType {
	
	/** No shape. */
	NULL(0, false, false),
	
	/** Point geometry. */
	POINT(1, false, false),
	
	/** Polyline geometry. */
	POLYLINE(3, false, false),
	
	/** Polygon geometry. */
	POLYGON(5, false, false),
	
	/** MultiPoint geometry. */
	MULTIPOINT(8, false, false),
	
	/** Point geometry with Z. */
	POINT_Z(11, true, true),
	
	/** Polyline geometry with Z. */
	POLYLINE_Z(13, true, true),
	
	/** Polygon geometry with Z. */
	POLYGON_Z(15, true, true),
	
	/** MultiPoint geometry with Z. */
	MULTIPOINT_Z(18, true, true),
	
	/** Point geometry with M. */
	POINT_M(21, false, true),
	
	/** Polyline geometry with M. */
	POLYLINE_M(23, false, true),
	
	/** Polygon geometry with M. */
	POLYGON_M(25, false, true),
	
	/** MultiPoint geometry with M. */
	MULTIPOINT_M(28, false, true),
	
	/** Multipatch geometry. */
	MULTIPATCH(31, true, true);
	
	private final int m_value;
	private final boolean m_hasZ;
	private final boolean m_hasM;
	/**
	 * This map must stay above the static block that fills it. Enum constants are created first,
	 * so values() is complete when the block runs.
	 */
	private static final Map<Integer, ShapeGeometryType> m_valueMap = new HashMap<Integer, ShapeGeometryType>();
	
	static {
		for(ShapeGeometryType type : values()) {
			m_valueMap.put(type.m_value, type);
		}
	}
	
	private ShapeGeometryType(int value, boolean hasZ, boolean hasM) {
		m_value = value;
		m_hasZ = hasZ;
		m_hasM = hasM;
	}
	
	/**
	 * Get the integer associated with this enum.
	 * @return Integer associated with this enum.
	 */
	public int getValue() {
		return m_value;
	}
	
	/**
	 * Returns whether or not this geometry type has z coordinates.
	 * @return {@code true} if the geometry type has z coordinates, 
	 * otherwise {@code false}.
	 */
	public boolean hasZ() {
		return m_hasZ;
	}
	
	/**
	 * Returns whether or not this geometry type has m values.
	 * @return {@code true} if the geometry type has m values, 
	 * otherwise {@code false}.
	 */
	public boolean hasM() {
		return m_hasM;
	}
	
	/**
	 * Get a ShapeGeometryType from its associated integer.
	 * @param type Associated integer.
	 * @return ShapeGeometryType.
	 * @throws InvalidShapeTypeException If the type is not recognized.
	 */
	public static ShapeGeometryType valueOf(int type) {
		// The codes are not contiguous, so a map lookup is used, and an unknown code throws
		// instead of returning null. This int overload is separate from the generated
		// valueOf(String).
		ShapeGeometryType result = m_valueMap.get(type);
		if(result == null) {
			throw new InvalidShapeTypeException(type);
		}
		return result;
	}
}
