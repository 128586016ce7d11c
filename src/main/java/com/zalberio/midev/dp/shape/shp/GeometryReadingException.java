package com.zalberio.midev.dp.shape.shp;

import java.io.File;

/**
 * Unchecked exception thrown when an error occurs while reading a geometry from a SHP.
 */
public final class GeometryReadingException extends RuntimeException {
	
	private final File m_file;
	
	/**
	 * Create a new GeometryReadingException.
	 * @param file The name of the file being read
	 * @param rootCause The original exception.
	 */
	public GeometryReadingException(File file, Throwable rootCause) {
		// The file is joined into the message by string concatenation, so a null file produces the
		// text "null" rather than an exception.
		super("Error reading geometry from file: " + file, rootCause);
		m_file = file;
	}
	
	public File getFile() {
		return m_file;
	}
}
