package com.zalberio.midev.util;

/**
 * Base class of the SDK's unchecked exceptions.
 */
public class MapInfoRuntimeException extends RuntimeException
{
    public MapInfoRuntimeException(final String message)
    {
        super(message);
    }

    /**
     * Keeps the cause so the underlying exception shows in the stack trace.
     */
    public MapInfoRuntimeException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
