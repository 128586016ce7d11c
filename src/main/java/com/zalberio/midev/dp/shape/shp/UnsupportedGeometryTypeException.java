/*
 * Unchecked exception that carries the shape geometry type that could not be handled and names it
 * in its message.
 */
package com.zalberio.midev.dp.shape.shp;

public final class UnsupportedGeometryTypeException extends RuntimeException {

    private final ShapeGeometryType m_type;

    public UnsupportedGeometryTypeException(ShapeGeometryType type) {
        super("Unsupported shape geometry type: " + type);
        m_type = type;
    }

    public ShapeGeometryType getType() {
        return m_type;
    }
}
