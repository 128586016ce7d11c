/*
 * Parses JSON text into a FeatureCollection bean and rejects any object whose type is not
 * FeatureCollection.
 */
package com.zalberio.midev.persistence.json.jackson.feature;

import com.fasterxml.jackson.databind.ObjectReader;
import com.zalberio.midev.persistence.json.jackson.ObjectMapperFactory;

import java.io.IOException;

/**
 * Reads a GeoJSON FeatureCollection.
 */
public final class FeatureCollectionReader {

    /**
     * The reader is built once and shared; Jackson ObjectReaders are immutable, so concurrent
     * reads are fine.
     */
    private static final ObjectReader READER = ObjectMapperFactory.create().readerFor(FeatureCollection.class);

    public FeatureCollection read(String json) throws IOException {
        FeatureCollection featureCollection = READER.readValue(json);
        // An explicit "type" such as "Feature", or null, fails here; a missing one keeps the
        // bean's default.
        if (!"FeatureCollection".equals(featureCollection.getType())) {
            throw new IOException("Not a GeoJSON FeatureCollection: " + featureCollection.getType());
        }
        return featureCollection;
    }
}
