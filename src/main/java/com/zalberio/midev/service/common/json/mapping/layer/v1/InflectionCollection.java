package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.zalberio.midev.service.common.json.GeoJsonObject;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of Inflections used to recompute the Inflections.
 * <p>
 * Java class for InflectionCollection complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InflectionCollection")
@XmlSeeAlso({
        // Lists the concrete subclasses so that a JAXB context built from this abstract base can
        // bind them.
        CustomInflectionCollection.class,
        ComputedInflectionCollection.class
})
public abstract class InflectionCollection extends GeoJsonObject implements Serializable {

    /**
     * Inflection are rounded to the nearest integer
     * that is divisible by the round_by value.
     */
    @XmlElement(name = "RoundBy")
    protected double roundBy;

    /**
     * Defines how to recompute the Inflections.
     */
    @XmlAttribute(name = "inflectionMethod")
    protected InflectionMethod inflectionMethod;

    /**
     * Gets the value of the roundBy property.
     */
    public double getRoundBy() {
        // Primitive double, so an absent RoundBy reads as 0.0.
        return roundBy;
    }

    /**
     * Sets the value of the roundBy property.
     */
    public void setRoundBy(double value) {
        this.roundBy = value;
    }

    /**
     * Gets the value of the inflectionMethod property.
     */
    public InflectionMethod getInflectionMethod() {
        // An absent attribute means EQUAL_COUNT; the stored field stays null.
        if (inflectionMethod == null) {
            return InflectionMethod.EQUAL_COUNT;
        } else {
            return inflectionMethod;
        }
    }

    /**
     * Sets the value of the inflectionMethod property.
     */
    public void setInflectionMethod(InflectionMethod value) {
        this.inflectionMethod = value;
    }

}
