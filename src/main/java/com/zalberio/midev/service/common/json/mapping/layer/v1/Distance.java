package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A distance on the map: its value and its unit of measure (such as "mi" or "km").
 * 
 */
@JsonPropertyOrder({"value", "uom"})
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Distance")
public class Distance implements Serializable {

    // A primitive, so an unset distance reads as 0.0, the same as a real zero. The class
    // annotation writes value before uom.
    protected double value;
    // Free text with no check against known units. Null is accepted.
    protected String uom;

    /**
     * Gets the value of the value property.
     * 
     */
    public double getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     */
    public void setValue(double value) {
        this.value = value;
    }

    /**
     * Gets the value of the uom property.
     * 
     */
    public String getUom() {
        return uom;
    }

    /**
     * Sets the value of the uom property.
     * 
     */
    public void setUom(String value) {
        this.uom = value;
    }
}
