/*
 * Maps a DataServiceRuntimeException to the HTTP status the exception itself carries, using the
 * generic caused-by converter base.
 */
package com.zalberio.midev.service.data.rest.v1;

import com.zalberio.midev.converters.CausedByExceptionConverter;
import com.zalberio.midev.service.data.DataServiceRuntimeException;

import javax.ws.rs.core.Response;

/**
 * The data service runtime exception converter JAX-RS mapper.
 *
 */
public class DataServiceRuntimeExceptionConverter extends CausedByExceptionConverter<DataServiceRuntimeException> {

    protected DataServiceRuntimeExceptionConverter() {
        super(DataServiceRuntimeException.class);
    }

    @Override
    protected Response.Status handleException(DataServiceRuntimeException exception) {

        // The status set where the exception was raised is returned unchanged, with no lookup
        // table.
        return exception.getErrorStatus();
    }
}
