/*
 * Parses JSON text into an AbstractGeometry and requires a "type" member.
 */
package com.zalberio.midev.persistence.json.jackson.geometry;

import com.fasterxml.jackson.databind.ObjectReader;
import com.zalberio.midev.persistence.json.jackson.ObjectMapperFactory;

import java.io.IOException;

/**
 * Reads a GeoJSON geometry.
 */
public final class AbstractGeometryReader {

    /**
     * The reader is built once and shared; ObjectReader is immutable.
     */
    private static final ObjectReader READER = ObjectMapperFactory.create().readerFor(AbstractGeometry.class);

    public AbstractGeometry read(String json) throws IOException {
        AbstractGeometry geometry = READER.readValue(json);
        // AbstractGeometry has no default type, so a missing or null "type" fails. Any non-null
        // type name is accepted.
        if (geometry.getType() == null) {
            throw new IOException("Not a GeoJSON geometry: no \"type\"");
        }
        return geometry;
    }
}
