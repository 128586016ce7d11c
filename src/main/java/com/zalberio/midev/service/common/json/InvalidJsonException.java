package com.zalberio.midev.service.common.json;

/**
 * Thrown when JSON handed to the service cannot be read, or misses a value it must have.
 */
public class InvalidJsonException extends RuntimeException {

	public InvalidJsonException(String message) {
		super(message);
	}

	/**
	 * Keeps the parser's error as the cause.
	 */
	public InvalidJsonException(String message, Throwable cause) {
		super(message, cause);
	}
}
