package com.zalberio.midev.service.common.geojson.v1;

import com.zalberio.midev.persistence.json.jackson.geometry.AbstractGeometry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a geometry collection according to the GeoJSON GeometryCollection type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GeometryCollection")
public class GeometryCollection extends GeometryObject implements Iterable<AbstractGeometry>
{
    /**
     * Starts as an empty list so that add() and iterator() work on a newly built instance.
     */
    private List<AbstractGeometry> geometries = new ArrayList<AbstractGeometry>();
    /**
     * Fetches the list of geometry objects
     * @return the list of Geometry objects
     */

    public List<AbstractGeometry> getGeometries()

    {
        // Returns the held list itself, so changes made through it show up in this collection.
        return geometries;
    }

    /**
     * Sets the list of geometry objects
     * @param geometries list of Geometry objects
     */
    public void setGeometries(List<AbstractGeometry> geometries)
    {
        // Keeps the given reference; if it is null, iterator() and add() throw
        // NullPointerException.
        this.geometries = geometries;
    }

    @Override
    public Iterator<AbstractGeometry> iterator() {
        return geometries.iterator();
    }

    /**
     * Adds the geometry to the end of the Collection
     * @param geometry the Geometry to add
     * @return this Geometry collection
     */
    public GeometryCollection add(AbstractGeometry geometry)
    {
        geometries.add(geometry);
        // Returns this so that calls can be chained.
        return this;
    }
}
