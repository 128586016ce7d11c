package com.zalberio.midev.persistence.json.jackson.style;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

/**
 * A style as the SDK's JSON persistence carries it: the style's JSON object, kept as it was read and written
 * back unchanged.
 */
public class AbstractStyle implements Serializable {

    private final JsonNode m_json;

    /**
     * Delegating: the whole JSON value is handed in, whatever its shape.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public AbstractStyle(JsonNode json) {
        m_json = json;
    }

    /**
     * @return the style's "type", such as "MapBasicAreaStyle"
     */
    public String getType() {
        // Null when "type" is missing or JSON null; any other value is given as text.
        return m_json.path("type").asText(null);
    }

    /**
     * Writes the stored tree back exactly as it was read.
     */
    @JsonValue
    public JsonNode toJson() {
        return m_json;
    }
}
