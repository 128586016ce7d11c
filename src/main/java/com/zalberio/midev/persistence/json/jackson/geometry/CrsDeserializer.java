package com.zalberio.midev.persistence.json.jackson.geometry;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalberio.midev.persistence.json.jackson.ObjectMapperFactory;

import java.io.IOException;

/**
 * Reads a GeoJSON crs object into the coordinate system's name: the name of a "name" crs, or
 * "epsg:CODE" for an "EPSG" crs. It reads with its own mapper, so that a parser without a codec will do.
 */
public final class CrsDeserializer extends JsonDeserializer<String> {

    private static final ObjectMapper MAPPER = ObjectMapperFactory.create();

    @Override
    public String deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        // Reads the whole crs object at the parser's current position.
        JsonNode crs = MAPPER.readTree(jp);
        JsonNode properties = crs.path("properties");
        // The type is compared ignoring case, and "name" is checked first.
        if ("name".equalsIgnoreCase(crs.path("type").asText()) && properties.has("name")) {
            return properties.get("name").asText();
        }
        // E.g. {"type": "EPSG", "properties": {"code": 4326}} gives "epsg:4326".
        if ("EPSG".equalsIgnoreCase(crs.path("type").asText()) && properties.has("code")) {
            return "epsg:" + properties.get("code").asText();
        }
        // Any other type, or a type missing its property, fails with the whole crs object in the
        // message.
        throw new IOException("Unsupported GeoJSON crs: " + crs);
    }
}
