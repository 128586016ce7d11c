package com.zalberio.midev.service.common.geojson.v1;

import com.zalberio.midev.service.common.json.GeoJsonObject;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Base class of the GeoJSON geometry objects, which may name their coordinate reference system.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GeometryObject")
@XmlSeeAlso({Point.class, Geometry.class, GeometryCollection.class})
public abstract class GeometryObject extends GeoJsonObject {
	// Null when the geometry names no coordinate system.
	private Crs crs;

	/**
	 * @return the coordinate reference system, or null
	 */
	public Crs getCrs() {
		return crs;
	}

	/**
	 * @param crs the coordinate reference system
	 */
	public void setCrs(Crs crs) {
		this.crs = crs;
	}
}
