package com.zalberio.midev.dp.jdbc.postgis.exception;

/**
 * Indicates that a coordinate system could not be found.
 */
public final class CoordSysNotFoundException
    extends PostGISDataAccessRuntimeException
{
    /** message key */
    private static final String MISSING_COORDSYS =
                                        "PostGISEx_MissingCoordSys";

    /** constructor */
    public CoordSysNotFoundException()
    {
        // The message text comes from the PostGIS bundle chain under this key; no arguments are
        // supplied.
        super(MISSING_COORDSYS);
    }
}
