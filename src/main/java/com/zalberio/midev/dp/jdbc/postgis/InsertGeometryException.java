package com.zalberio.midev.dp.jdbc.postgis;

import com.zalberio.midev.geometry.GeometryType;

/**
 * Exception thrown when a geometry cannot be inserted into a geometry column of a different type
 */
public final class InsertGeometryException extends RuntimeException {

    /**
     * Package-private constructor, so only code in this package can raise it; the message names
     * both geometry types.
     */
    InsertGeometryException(GeometryType sourceGeometryType, GeometryType targetGeometryType) {
        super("Cannot insert geometry of type: " + sourceGeometryType + " into geometry column of type: " + targetGeometryType);
    }

}
