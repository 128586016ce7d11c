package com.zalberio.midev.dp.jdbc.postgis.exception;

/**
 * Indicates that a table definition is unknown.
 */
public final class UnknownTableDefinitionException
    extends PostGISDataAccessRuntimeException
{
    /** message key */
    private static final String UNKNOWN_TABLE_DEFINITION =
                                        "PostGISEx_UnknownTableDefinition";

    /**
     * Constructor.
     *
     * @param msgArgs optional message arguments
     */
    public UnknownTableDefinitionException(Object...msgArgs)
    {
        // Arguments pass through as one array, so even a lone Throwable becomes a message
        // argument, never the cause.
        super(UNKNOWN_TABLE_DEFINITION, msgArgs);
    }
}
