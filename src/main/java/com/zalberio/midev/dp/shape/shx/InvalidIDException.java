/*
 * Unchecked exception that carries the record ID that could not be found in an index file.
 */
package com.zalberio.midev.dp.shape.shx;

public class InvalidIDException extends RuntimeException {

    private final int m_id;

    public InvalidIDException(int id) {
        super("Invalid ID: " + id);
        m_id = id;
    }

    public int getID() {
        return m_id;
    }
}
