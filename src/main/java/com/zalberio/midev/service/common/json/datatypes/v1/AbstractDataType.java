package com.zalberio.midev.service.common.json.datatypes.v1;

import com.zalberio.midev.service.common.json.GeoJsonObject;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Base class of the data types of the attributes of a table.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AbstractDataType")
@SuppressWarnings("serial")
public abstract class AbstractDataType
    extends GeoJsonObject
{

    /**
     * Bound as an XML attribute, not a child element.
     */
    @XmlAttribute(name = "name")
    private String name;

    /**
     * Gets the value of the name property.
     * 
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     */
    public void setName(String name) {
        this.name = name;
    }
}
