/*
 * Parses JSON text into a Feature bean and rejects objects whose type is not Feature.
 */
package com.zalberio.midev.persistence.json.jackson.feature;

import com.fasterxml.jackson.databind.ObjectReader;
import com.zalberio.midev.persistence.json.jackson.ObjectMapperFactory;

import java.io.IOException;

/**
 * Reads a GeoJSON Feature.
 */
public final class FeatureReader {

    /**
     * This is one shared immutable reader that uses the SDK's calendar handling.
     */
    private static final ObjectReader READER = ObjectMapperFactory.create().readerFor(Feature.class);

    public Feature read(String json) throws IOException {
        Feature feature = READER.readValue(json);
        // A missing "type" keeps the default "Feature"; any other explicit type is refused.
        if (!"Feature".equals(feature.getType())) {
            throw new IOException("Not a GeoJSON Feature: " + feature.getType());
        }
        return feature;
    }
}
