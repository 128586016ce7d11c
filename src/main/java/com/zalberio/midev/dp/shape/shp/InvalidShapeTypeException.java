package com.zalberio.midev.dp.shape.shp;

/**
 * Unchecked exception thrown when an invalid shape type is
 * read in a SHP file.
 */
public final class InvalidShapeTypeException extends RuntimeException {
	
	private final int m_type;
	
	/**
	 * Create a new InvalidShapeTypeException.
	 * @param type The invalid shape type.
	 */
	public InvalidShapeTypeException(int type) {
		// ShapeGeometryType.valueOf throws this for any integer code that no enum constant
		// carries.
		super("Invalid shape type: " + type);
		m_type = type;
	}
	
	public int getType() {
		return m_type;
	}
}
