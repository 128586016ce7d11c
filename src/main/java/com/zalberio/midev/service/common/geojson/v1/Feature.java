/*
 * A GeoJSON Feature in the v1 service model. It holds an id, an optional bounding box, a geometry
 * of any GeometryObject subclass, and free-form properties, and JAXB binds it field by field.
 */
package com.zalberio.midev.service.common.geojson.v1;

import com.zalberio.midev.service.common.json.GeoJsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * POJO representation of a GeoJSON Feature.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Feature")
public class Feature extends GeoJsonObject {
	/**
	 * The field is typed Object so that a string or a numeric id is kept as given.
	 */
	private Object id;
	/**
	 * bbox is null unless set.
	 */
	private double[] bbox;
	/**
	 * The geometry may be any GeometryObject, such as a Point or a Polygon, and may be null.
	 */
	private GeometryObject geometry;
	/**
	 * LinkedHashMap keeps properties in insertion order. The map starts empty, not null, so
	 * callers can add to it at once.
	 */
	private Map<String, Object> properties = new LinkedHashMap<String, Object>();

	public Object getId() {
		return id;
	}

	public void setId(Object id) {
		this.id = id;
	}

	public GeometryObject getGeometry() {
		return geometry;
	}

	public void setGeometry(GeometryObject geometry) {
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
