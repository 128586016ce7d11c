package com.zalberio.midev.converters;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

/**
 * JAX-RS exception mapper for the exceptions that are, or are caused by, an exception of the given class: the
 * response has the status that the subclass chooses for that exception, and its message as a plain-text entity.
 * Other exceptions give an internal server error.
 *
 * @param <T> the exception class handled
 */
public abstract class CausedByExceptionConverter<T extends Throwable> implements ExceptionMapper<Throwable> {

    private final Class<T> m_exceptionClass;

    protected CausedByExceptionConverter(Class<T> exceptionClass) {
        m_exceptionClass = exceptionClass;
    }

    @Override
    public Response toResponse(Throwable exception) {
        Throwable cause = exception;
        while (cause != null && !m_exceptionClass.isInstance(cause)) {
            cause = cause.getCause();
        }
        // No exception in the chain matched: status 500 with the outer exception's message.
        if (cause == null) {
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity(exception.getMessage()).type(MediaType.TEXT_PLAIN).build();
        }
        // The entity is the matched cause's message, not the wrapper's.
        return Response.status(handleException(m_exceptionClass.cast(cause)))
                .entity(cause.getMessage()).type(MediaType.TEXT_PLAIN).build();
    }

    /**
     * @param exception the exception found in the cause chain
     * @return the response status for it
     */
    protected abstract Response.Status handleException(T exception);
}
