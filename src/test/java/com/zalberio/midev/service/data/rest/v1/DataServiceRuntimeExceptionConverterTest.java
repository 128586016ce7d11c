/*
 * Checks that the converter turns a DataServiceRuntimeException into a response carrying its
 * status and its message as the entity, and that it does the same when that exception is only the
 * cause of another exception.
 */
package com.zalberio.midev.service.data.rest.v1;

import static org.junit.Assert.assertEquals;

import com.zalberio.midev.service.data.DataServiceRuntimeException;

import javax.ws.rs.core.Response;

import org.junit.Test;

public class DataServiceRuntimeExceptionConverterTest
{
    private final DataServiceRuntimeExceptionConverter m_converter = new DataServiceRuntimeExceptionConverter();

    @Test
    public void mapsTheExceptionToItsStatusAndMessage()
    {
        Response response = m_converter.toResponse(
                new DataServiceRuntimeException("no such table", Response.Status.NOT_FOUND));
        assertEquals(404, response.getStatus());
        assertEquals("no such table", response.getEntity());

        response = m_converter.toResponse(new IllegalStateException("wrapped",
                new DataServiceRuntimeException("bad request", Response.Status.BAD_REQUEST)));
        assertEquals(400, response.getStatus());
        assertEquals("bad request", response.getEntity());

        // An exception built without a status maps to 500, just as an unrelated exception does.
        assertEquals(500, m_converter.toResponse(new DataServiceRuntimeException("failed")).getStatus());
        assertEquals(500, m_converter.toResponse(new IllegalStateException("other")).getStatus());
    }
}
