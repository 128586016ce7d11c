/*
 * Wraps a java.util.logging logger for the SDK and maps its debug calls onto java.util.logging
 * levels.
 */
package com.zalberio.midev.logging;

import java.util.logging.Level;

/**
 * The SDK's logger; it writes through java.util.logging.
 */
public final class Logger
{
    private final java.util.logging.Logger m_baseLogger;

    Logger(final java.util.logging.Logger baseLogger)
    {
        m_baseLogger = baseLogger;
    }

    public void debug(final String message, final Throwable t)
    {
        // debug logs at FINE.
        m_baseLogger.log(Level.FINE, message, t);
    }
}
