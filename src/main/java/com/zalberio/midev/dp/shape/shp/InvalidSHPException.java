package com.zalberio.midev.dp.shape.shp;

import java.io.File;
import java.io.IOException;

/**
 * Unchecked exception thrown when an error occurs while reading
 * a Shape file header.
 */
public final class InvalidSHPException extends RuntimeException {
	
	private final File m_shpFile;
	
	/**
	 * Create a new InvalidSHPException.
	 * @param shpFile The SHP file being read.
	 * @param rootCause The original exception.
	 */
	public InvalidSHPException(File shpFile, IOException rootCause) {
		// shpFile must not be null, because getPath() is called while the message is built, before
		// the field is set.
		super("Error reading SHP file: " + shpFile.getPath(), rootCause);
		m_shpFile = shpFile;
	}
	
	public File getSHPFile() {
		return m_shpFile;
	}
}
