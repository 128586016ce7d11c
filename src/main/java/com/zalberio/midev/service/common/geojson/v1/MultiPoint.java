package com.zalberio.midev.service.common.geojson.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a set of Points encoded in an Multipoint object. 
 * 
 */
@XmlType(name = "MultiPoint")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso(LineString.class)
public class MultiPoint extends Geometry<Coordinate> {

	/**
	 * Constructs an empty MultiPoint
	 */
	public MultiPoint() {
		// A zero-length array gives a MultiPoint with no points.
		super(new Coordinate[0]);
	}

	/**
	 * Constructs a MultiPoint with a set of Points provided via a variable length list 
	 * parameter
	 * @param p the variable length list of Points
	 */
	public MultiPoint(Coordinate... p) {
		// Called with no arguments, p is an empty array, not null.
		super(p);
	}
}
