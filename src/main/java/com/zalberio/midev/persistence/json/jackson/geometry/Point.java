package com.zalberio.midev.persistence.json.jackson.geometry;

/**
 * A GeoJSON Point geometry.
 */
public class Point extends AbstractGeometry {

    public Point() {
        // A "type" in the JSON replaces this value when reading.
        setType("Point");
    }
}
