package com.zalberio.midev.service.common.geojson.v1;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * POJO representation of a GeoJSON Polygon: its exterior ring, then its holes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Polygon")
public class Polygon extends Geometry<List<Coordinate>> {
	/**
	 * Constructs a Polygon with no rings
	 */
	public Polygon() {
		// An empty raw array passes no elements; a generic List<Coordinate>[] cannot be created.
		super(new List[0]);
	}

	/**
	 * Constructs a Polygon with its exterior ring
	 * 
	 * @param exteriorRing
	 *            the exterior ring
	 */
	public Polygon(List<Coordinate> exteriorRing) {
		super(new List[0]);
		// The exterior ring must come first; holes are added after it with add.
		this.add(exteriorRing);
	}
}
