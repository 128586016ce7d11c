package com.zalberio.midev.dp.jdbc.postgis.exception;

import com.zalberio.midev.util.MapInfoRuntimeException;
import com.zalberio.midev.util.ResourceBundleChain;
import com.zalberio.midev.util.ResourceBundleChainFactory;

/**
 * Base class for the PostGIS Data Provider runtime exceptions.
 */
public class PostGISDataAccessRuntimeException
    extends MapInfoRuntimeException
{
    /** resource bundle chain */
    private static ResourceBundleChain resourceBundleChain = null;

    /**
     * Creates an instance with the specified message key.
     *
     * @param messageKey message key
     */
    public PostGISDataAccessRuntimeException(String messageKey)
    {
        super(messageKey);
    }

    /**
     * Creates an instance with the specified message key and cause.
     *
     * @param messageKey message key
     * @param cause cause
     */
    public PostGISDataAccessRuntimeException(String messageKey,
                                          Throwable cause)
    {
        super(messageKey, cause);
    }

    /**
     * Creates an instance with the specified message key and message
     * arguments.
     *
     * @param messageKey message key
     * @param msgArgs message arguments
     */
    public PostGISDataAccessRuntimeException(String messageKey,
                                          Object...msgArgs)
    {
        // A call with a key and a single Throwable selects the cause constructor instead, so that
        // Throwable is not treated as a message argument.
        super(messageKey, msgArgs);
    }

    /**
     * Creates an instance with the specified message key, cause and message
     * arguments.
     *
     * @param messageKey message key
     * @param cause cause
     * @param msgArgs message arguments
     */
    public PostGISDataAccessRuntimeException(String messageKey,
                  Throwable cause, Object...msgArgs)
    {
        // The cause must come before the arguments to select this overload.
        super(messageKey, cause, msgArgs);
    }

    /**
     * Returns the resource bundle chain.
     *
     * @return resource bundle chain
     */
    @Override
	protected ResourceBundleChain getResourceBundleChain()
    {
        // Built on first call and kept in a static field, so all instances and subclasses share
        // one chain.
        if (resourceBundleChain == null)
        {
            // The inherited chain serves as the parent; only its name is passed to the factory.
            ResourceBundleChain parent = super.getResourceBundleChain();
            resourceBundleChain =
                  ResourceBundleChainFactory.getResourceBundleChain(
                          "com.zalberio.midev.dp.jdbc.postgis.exception." +
                          "PostGISDataProvider", parent.getName());
        }
        return resourceBundleChain;
    }
}
