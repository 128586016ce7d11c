package com.zalberio.midev.service.data;

import javax.ws.rs.core.Response;

/**
 * Class representing an exception specific to the function of the Data service.
 */
public class DataServiceRuntimeException extends RuntimeException
{
	/** The error code for this exception. */
	private final Response.Status m_errorStatus;

	/**
	 * Constructor.
	 */
	public DataServiceRuntimeException()
	{
		// The no-argument form has no message but still reports INTERNAL_SERVER_ERROR.
		super();
		m_errorStatus = Response.Status.INTERNAL_SERVER_ERROR;
	}

	/**
	 * Constructor.
	 * 
	 * @param message
	 *            the exception message
	 */
	public DataServiceRuntimeException(String message)
	{
		// Every constructor without an explicit status uses INTERNAL_SERVER_ERROR.
		this(message, Response.Status.INTERNAL_SERVER_ERROR);
	}

	/**
	 * Constructor.
	 * 
	 * @param message
	 *            the exception message
	 * @param cause
	 *            the cause of this exception
	 */
	public DataServiceRuntimeException(String message, Throwable cause)
	{
		this(message, cause, Response.Status.INTERNAL_SERVER_ERROR);
	}

	/**
	 * Constructor.
	 * 
	 * @param message
	 *            the exception message
	 * @param errorStatus
	 *            the error code.
	 */
	public DataServiceRuntimeException(String message, Response.Status errorStatus)
	{
		// The status is stored as given. A null status is not replaced by the default.
		super(message);
		m_errorStatus = errorStatus;
	}

	/**
	 * Constructor.
	 * 
	 * @param message
	 *            the exception message
	 * @param cause
	 *            the cause of this exception
	 * @param errorStatus
	 *            the error code.
	 */
	public DataServiceRuntimeException(String message, Throwable cause, Response.Status errorStatus)
	{
		super(message, cause);
		m_errorStatus = errorStatus;
	}

	/**
	 * Gets the error code for this exception. Defaults to INTERNAL_SERVER_ERROR.
	 * 
	 * @return the errorStatus
	 */
	public Response.Status getErrorStatus()
	{
		return m_errorStatus;
	}

}
