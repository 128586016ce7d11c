package com.zalberio.midev.service.common.geojson.v1;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a set of Lines encoded in an MultiLine object.
 * 
 */
@XmlType(name = "MultiLineString")
@XmlAccessorType(XmlAccessType.FIELD)
public class MultiLineString extends Geometry<List<Coordinate>> {

	/**
	 * Constructs an empty MultiLineString instance
	 */
	public MultiLineString() {
		// Java cannot create generic arrays, so a raw zero-length List array serves as the empty
		// starting value.
		super(new List[0]);
	}

	/**
	 * Constructs a MultiLineString with a single list
	 * 
	 * @param line a the list of coordinates
	 */
	public MultiLineString(List<Coordinate> line) {
		super(new List[0]);
		this.add(line);
	}
}
