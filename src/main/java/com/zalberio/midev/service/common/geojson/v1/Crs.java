/*
 * A GeoJSON named coordinate reference system, registered under the Jackson type name "name". Its
 * properties map carries the system's name.
 */
package com.zalberio.midev.service.common.geojson.v1;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.zalberio.midev.service.common.json.GeoJsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A GeoJSON named coordinate reference system: {"type": "name", "properties": {"name": "epsg:4326"}}.
 */
@JsonTypeName("name")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Crs")
public class Crs extends GeoJsonObject {
	/**
	 * This holds the "name" entry, such as "epsg:4326". LinkedHashMap keeps entries in insertion
	 * order.
	 */
	private Map<String, Object> properties = new LinkedHashMap<String, Object>();

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}
}
