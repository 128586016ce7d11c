/*
 * Reads a style's JSON into an AbstractStyle, which keeps the JSON tree as it is, and refuses
 * input that is not a typed object.
 */
package com.zalberio.midev.persistence.json.jackson.style;

import com.fasterxml.jackson.databind.ObjectReader;
import com.zalberio.midev.persistence.json.jackson.ObjectMapperFactory;

import java.io.IOException;

/**
 * Reads a style from its JSON object.
 */
public final class StyleReader {

    /**
     * This is one shared immutable reader built by ObjectMapperFactory.
     */
    private static final ObjectReader READER = ObjectMapperFactory.create().readerFor(AbstractStyle.class);

    public AbstractStyle deserialize(String json) throws IOException {
        // The delegating creator takes any JSON value, so arrays and scalars get this far.
        AbstractStyle style = READER.readValue(json);
        // The check rejects non-objects and any style whose getType() gives null.
        if (!style.toJson().isObject() || style.getType() == null) {
            throw new IOException("Not a style: " + json);
        }
        return style;
    }
}
