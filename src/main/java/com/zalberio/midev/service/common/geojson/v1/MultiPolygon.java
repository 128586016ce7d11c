package com.zalberio.midev.service.common.geojson.v1;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a collection of Polygon objects according to the GeoJSON MultiPolygon type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MultiPolygon")
public class MultiPolygon extends Geometry<List<List<Coordinate>>> {

	/**
	 * Constructs an empty MultiPolygon instance
	 */
	public MultiPolygon() {
		// Java cannot create generic arrays, so a raw zero-length List array is used as the empty
		// start.
		super(new List[0]);
	}

	/**
	 * Creates a MultiPolygon with a single Polygon
	 * @param polygon the Polygon to add
	 */
	public MultiPolygon(Polygon polygon) {
		super(new List[0]);
		this.add(polygon);
	}

	/**
	 * Adds a Polygon to this MultiPolygon
	 * @param polygon the Polygon to add
	 * @return this MultiPolygon instance
	 */
	public MultiPolygon add(Polygon polygon) {
		// Only the polygon's coordinates are kept, not the Polygon object; a null polygon throws
		// NullPointerException here.
		this.coordinates.add(polygon.getCoordinates());
		return this;
	}
}
