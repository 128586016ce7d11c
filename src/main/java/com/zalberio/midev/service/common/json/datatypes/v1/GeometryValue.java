/*
 * Attribute value holding a single AbstractGeometry, written by JAXB as the geometry element; it
 * stays null until setGeometry is called, and the setter stores whatever it is given.
 */
package com.zalberio.midev.service.common.json.datatypes.v1;

import com.zalberio.midev.persistence.json.jackson.geometry.AbstractGeometry;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GeometryValue", propOrder = { "geometry"
    })
public class GeometryValue
    extends AttributeValue {
	
    @XmlElement(name = "geometry")
	protected AbstractGeometry geometry;

    public AbstractGeometry getGeometry() {
        return geometry;
    }

    public void setGeometry(AbstractGeometry value) {
        this.geometry = value;
    }
}
