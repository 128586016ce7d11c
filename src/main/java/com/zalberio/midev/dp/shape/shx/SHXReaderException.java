/*
 * Unchecked exception that wraps an I/O failure on an index file; its message names the file
 * rather than the cause.
 */
package com.zalberio.midev.dp.shape.shx;

import java.io.File;

public class SHXReaderException extends RuntimeException {

    private final File m_shxFile;

    public SHXReaderException(Throwable cause, File shxFile) {
        super(cause);
        m_shxFile = shxFile;
    }

    @Override
    public String getMessage() {
        return "Unable to read from " + m_shxFile;
    }

}
