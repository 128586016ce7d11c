package com.zalberio.midev.dp.jdbc.postgis.exception;

/**
 * Indicates that a geometry type is unknown.
 */
public final class UnknownGeometryTypeException
    extends PostGISDataAccessRuntimeException
{
    /** message key */
    private static final String UNKNOWN_GEOMETRY =
                                        "PostGISEx_UnknownGeometryType";

    /**
     * Constructor.
     *
     * @param msgArgs optional message arguments
     */
    public UnknownGeometryTypeException(Object...msgArgs)
    {
        // msgArgs is typed Object[], so this always binds to the key-and-arguments constructor; an
        // empty array is allowed.
        super(UNKNOWN_GEOMETRY, msgArgs);
    }
}
