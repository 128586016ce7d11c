package com.zalberio.midev.persistence.json.jackson.geometry;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A GeoJSON geometry of any type as the SDK's JSON persistence reads and writes it: its type, its coordinates
 * (or, for a GeometryCollection, its geometries) and its coordinate system, written as a named GeoJSON crs.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"type", "coordinates", "geometries", "crs"})
public class AbstractGeometry implements Serializable {

    private String type;
    // Kept as the raw JSON tree, so any nesting depth is read and written unchanged.
    private JsonNode coordinates;
    // Set only for a GeometryCollection; left out when null.
    private List<AbstractGeometry> geometries;
    // Read from a crs object into its name only; there is no String getter, so writing goes
    // through getCrsObject.
    @JsonDeserialize(using = CrsDeserializer.class)
    private String crs;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public JsonNode getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(JsonNode coordinates) {
        this.coordinates = coordinates;
    }

    public List<AbstractGeometry> getGeometries() {
        return geometries;
    }

    public void setGeometries(List<AbstractGeometry> geometries) {
        this.geometries = geometries;
    }

    /**
     * @param crs the coordinate system's name, such as "epsg:4326"
     */
    public void setCrs(String crs) {
        this.crs = crs;
    }

    // Always writes a named crs, so an EPSG crs that was read is written back as {"type": "name",
    // "properties": {"name": "epsg:CODE"}}.
    @JsonGetter("crs")
    private Map<String, Object> getCrsObject() {
        if (crs == null) {
            // Null leaves "crs" out of the output under the NON_NULL rule.
            return null;
        }
        Map<String, Object> crsObject = new LinkedHashMap<String, Object>();
        crsObject.put("type", "name");
        crsObject.put("properties", Collections.singletonMap("name", crs));
        return crsObject;
    }
}
