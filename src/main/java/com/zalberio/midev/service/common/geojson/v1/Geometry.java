package com.zalberio.midev.service.common.geojson.v1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A GeoJSON geometry whose coordinates are a list of elements: positions, or lists of them.
 * 
 * @param <T>
 *            the type of the elements
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Geometry")
public abstract class Geometry<T> extends GeometryObject {
	/**
	 * Starts as a growable list, so elements passed to the constructor and to add are appended to
	 * it.
	 */
	protected List<T> coordinates = new ArrayList<T>();

	/**
	 * Constructs a geometry with the given elements
	 * 
	 * @param elements
	 *            variable length parameter of elements
	 */
	@SafeVarargs
	public Geometry(T... elements) {
		// The varargs array is only read, never kept, which is why @SafeVarargs applies.
		coordinates.addAll(Arrays.asList(elements));
	}

	public List<T> getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(List<T> coordinates) {
		this.coordinates = coordinates;
	}

	/**
	 * Adds the element to the end of the coordinates
	 * 
	 * @param element
	 *            the element to add
	 * @return this geometry
	 */
	public Geometry<T> add(T element) {
		// Appends to whichever list was last set.
		coordinates.add(element);
		return this;
	}
}
