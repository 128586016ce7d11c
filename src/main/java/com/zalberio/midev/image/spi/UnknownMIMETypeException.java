/*
 * An unchecked error that includes the rejected MIME type in its message.
 */
package com.zalberio.midev.image.spi;

import com.zalberio.midev.util.MapInfoRuntimeException;

public final class UnknownMIMETypeException extends MapInfoRuntimeException
{

    public UnknownMIMETypeException(final String mimeType)
    {
        super("Unknown MIME type: " + mimeType);
    }

}
