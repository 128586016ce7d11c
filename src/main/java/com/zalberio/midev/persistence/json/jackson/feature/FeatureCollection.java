/*
 * A Jackson bean for a GeoJSON FeatureCollection, read and checked by FeatureCollectionReader.
 */
package com.zalberio.midev.persistence.json.jackson.feature;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A GeoJSON FeatureCollection.
 */
@JsonPropertyOrder({"type", "features"})
public class FeatureCollection implements Serializable {

    // The field defaults to "FeatureCollection", so JSON without "type" passes the reader's check.
    private String type = "FeatureCollection";
    // This class has no NON_NULL rule, so a null bbox is written as "bbox": null.
    private double[] bbox;
    // The list starts empty, so a collection with no "features" member reads as empty.
    private List<Feature> features = new ArrayList<Feature>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Feature> getFeatures() {
        return features;
    }

    public void setFeatures(List<Feature> features) {
        this.features = features;
    }

    public double[] getBbox() {
        return bbox;
    }

    public void setBbox(double[] bbox) {
        this.bbox = bbox;
    }
}
