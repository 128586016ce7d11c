package com.zalberio.midev.logging;

/**
 * Hands out the SDK's loggers, one per class.
 */
public final class LoggerFactory
{
    private LoggerFactory()
    {
    }

    public static Logger getLogger(final Class<?> clazz)
    {
        // Named by the class's full name; each call makes a new wrapper.
        return new Logger(java.util.logging.Logger.getLogger(clazz.getName()));
    }
}
