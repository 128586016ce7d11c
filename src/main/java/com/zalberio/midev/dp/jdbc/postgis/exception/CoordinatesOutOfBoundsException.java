package com.zalberio.midev.dp.jdbc.postgis.exception;

/**
 * Indicates that coordinates are out of bounds.
 */
public final class CoordinatesOutOfBoundsException
    extends PostGISDataAccessRuntimeException
{
    /** message key */
    private static final String COORDINATES_OUT_OF_BOUNDS =
                                        "PostGISEx_CoordinatesOutOfBounds";

    /** constructor */
    public CoordinatesOutOfBoundsException()
    {
        // Resolved through the PostGIS bundle chain; no message arguments or cause are supplied.
        super(COORDINATES_OUT_OF_BOUNDS);
    }
}
