package com.zalberio.midev.dp.shape;

import java.io.File;

/**
 * Runtime exception thrown when the coordinate system for a .shp cannot be determined.
 */
public final class MissingCoordinateSystemException extends RuntimeException
{
	public MissingCoordinateSystemException(final File shpFile)
	{
		// shpFile must not be null, because its path is read for the message.
		super("Missing coordinate system for .shp: " + shpFile.getPath());
	}
}
