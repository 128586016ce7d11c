/*
 * A GeoJSON position that Jackson reads and writes as a two-element array, x then y, e.g. [1.5,
 * 2.5]. JAXB binds it through its fields.
 */
package com.zalberio.midev.service.common.geojson.v1;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A GeoJSON position, written as the array [x, y].
 */
@JsonFormat(shape = JsonFormat.Shape.ARRAY)
@JsonPropertyOrder({"x", "y"})
@JsonIgnoreProperties(ignoreUnknown = true)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Coordinate")
public class Coordinate implements Serializable {
	// The array shape takes element order from @JsonPropertyOrder, so x must stay first.
	private double x;
	private double y;

	// A no-arg constructor for Jackson and JAXB; it leaves the position at (0, 0).
	public Coordinate() {
	}

	public Coordinate(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}
}
