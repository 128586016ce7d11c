package com.zalberio.midev.service.common.geojson.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * POJO representation of a GeoJSON LineString.
 */
@XmlType(name = "LineString")
@XmlAccessorType(XmlAccessType.FIELD)
public class LineString extends MultiPoint {
	/**
	 * Constructs a LineString with no Points
	 */
	public LineString() {
		super();
	}

	/**
	 * Constructs a LineString with a set of Points
	 * 
	 * @param p
	 *            variable length parameter of Points
	 */
	public LineString(Coordinate... p) {
		// Hands the points to MultiPoint as given; this constructor adds no check on how many
		// points there are.
		super(p);
	}
}
