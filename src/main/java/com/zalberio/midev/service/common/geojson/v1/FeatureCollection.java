/*
 * A GeoJSON FeatureCollection in the v1 service model: a list of v1 Features and an optional
 * bounding box.
 */
package com.zalberio.midev.service.common.geojson.v1;

import com.zalberio.midev.service.common.json.GeoJsonObject;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * POJO representation of a GeoJSON FeatureCollection.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FeatureCollection")
public class FeatureCollection extends GeoJsonObject {
	/**
	 * The list starts empty, not null, so features can be added to it directly.
	 */
	private List<Feature> features = new ArrayList<Feature>();
	/**
	 * bbox is null unless set.
	 */
	private double[] bbox;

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
