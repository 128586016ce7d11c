package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.zalberio.midev.service.common.json.JsonObjectAssertions;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A layer that renders a list of geometries.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GeometryLayer")
public class GeometryLayer extends Layer {

    protected GeometryList geometryList;

    /**
     * Gets the value of the geometryList property.
     * 
     */
    public GeometryList getGeometryList() {
        // Checked on read as well, because the protected field can be set without the setter.
        JsonObjectAssertions.assertGeometryList(geometryList);
        return geometryList;
    }

    /**
     * Sets the value of the geometryList property.
     * 
     */
    public void setGeometryList(GeometryList value) {
        // Checked before assigning, so if the check throws, the earlier list stays in place.
        JsonObjectAssertions.assertGeometryList(value);
        this.geometryList = value;
    }
}
