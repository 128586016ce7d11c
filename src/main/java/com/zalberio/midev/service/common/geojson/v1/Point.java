/*
 * A GeoJSON Point in the v1 model. It holds a single Coordinate rather than the list that Geometry
 * subclasses carry.
 */
package com.zalberio.midev.service.common.geojson.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * POJO representation of a GeoJSON Point.
 */
@XmlType(name = "Point")
@XmlAccessorType(XmlAccessType.FIELD)
public class Point extends GeometryObject {
	private Coordinate coordinates;

	/**
	 * The no-arg constructor leaves coordinates null until setCoordinates is called.
	 */
	public Point() {
	}

	public Point(Coordinate coordinates) {
		this.coordinates = coordinates;
	}

	public Coordinate getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(Coordinate coordinates) {
		this.coordinates = coordinates;
	}
}
