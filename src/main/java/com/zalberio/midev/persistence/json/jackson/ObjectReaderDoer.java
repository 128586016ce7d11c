package com.zalberio.midev.persistence.json.jackson;

import com.fasterxml.jackson.databind.ObjectReader;

import java.io.IOException;

/**
 * Reads values of one type from JSON text with an ObjectReader.
 *
 * @param <T> the type read
 */
public final class ObjectReaderDoer<T> {

    private final ObjectReader m_reader;

    public ObjectReaderDoer(ObjectReader reader) {
        m_reader = reader;
    }

    public T readValue(String json) throws IOException {
        // The reader's configured type decides what is built; T is not checked, so a mismatch
        // shows up as a ClassCastException at the caller.
        return m_reader.readValue(json);
    }
}
