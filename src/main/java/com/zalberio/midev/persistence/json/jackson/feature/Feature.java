/*
 * A Jackson bean for a GeoJSON Feature. FeatureReader reads it and checks its type. Null members
 * are left out when it is written, and the listed properties come in GeoJSON order.
 */
package com.zalberio.midev.persistence.json.jackson.feature;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.zalberio.midev.persistence.json.jackson.geometry.AbstractGeometry;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A GeoJSON Feature: an id, a geometry and properties.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"type", "id", "geometry", "properties"})
public class Feature implements Serializable {

    // The field defaults to "Feature", so JSON with no "type" still passes FeatureReader's check.
    // An explicit other value fails it.
    private String type = "Feature";
    // The field is typed Object so that a string or a numeric id is kept as read.
    private Object id;
    // bbox is not in the property order, so it is written after the listed properties and left out
    // when null.
    private double[] bbox;
    // A null geometry is left out of the written JSON.
    private AbstractGeometry geometry;
    // LinkedHashMap keeps properties in the order they were read or put. The map starts empty, so
    // it is written as {} unless it is set to null.
    private Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getId() {
        return id;
    }

    public void setId(Object id) {
        this.id = id;
    }

    public AbstractGeometry getGeometry() {
        return geometry;
    }

    public void setGeometry(AbstractGeometry geometry) {
        this.geometry = geometry;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    public double[] getBbox() {
        return bbox;
    }

    public void setBbox(double[] bbox) {
        this.bbox = bbox;
    }
}
