package com.zalberio.midev.service.common.json.mapping.layer.v1;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>Java class for Angle.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Angle", propOrder = {
    "value"
})
public class Angle implements Serializable
{
    // Written as the element's text content. Being a primitive, it reads 0.0 until set.
    @XmlValue
    protected double value;
    // Written as an attribute; the getter returns null until a unit is set.
    @XmlAttribute(name = "uom", required = true)
    protected AngularUnit uom;

    /**
     * Gets the value of the value property.
     */
    public double getValue()
    {
        return value;
    }

    /**
     * Sets the value of the value property.
     */
    public void setValue(double value)
    {
        this.value = value;
    }

    /**
     * Gets the value of the uom property.
     */
    public AngularUnit getUom()
    {
        return uom;
    }

    /**
     * Sets the value of the uom property.
     */
    public void setUom(AngularUnit value)
    {
        this.uom = value;
    }

}
