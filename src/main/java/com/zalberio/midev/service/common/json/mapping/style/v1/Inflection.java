package com.zalberio.midev.service.common.json.mapping.style.v1;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * An inflection of a grid style: the color at a value.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Inflection")
public class Inflection implements Serializable {

    /**
     * Free text. Nothing here checks the color's format.
     */
    protected String color;
    /**
     * Boxed, so a null value is kept apart from 0.0. Nothing sorts inflections by value here.
     */
    protected Double value;

    /**
     * Gets the value of the color property.
     * 
     */
    public String getColor() {
        return color;
    }

    /**
     * Sets the value of the color property.
     * 
     */
    public void setColor(String value) {
        this.color = value;
    }

    /**
     * Gets the value of the value property.
     * 
     */
    public Double getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     */
    public void setValue(Double value) {
        this.value = value;
    }
}
