package com.zalberio.midev.service.common.json.mapping.style.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A MapBasic 3.0 symbol: shape, color and size.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MapBasic30Symbol")
public class MapBasic30Symbol extends MapBasicSymbol {

    /**
     * Shape and size are Short, so each holds -32768 to 32767, or null for unset.
     */
    protected Short shape;
    /**
     * Kept as a string, with no check on its format.
     */
    protected String color;
    protected Short size;

    /**
     * Gets the value of the shape property.
     * 
     */
    public Short getShape() {
        return shape;
    }

    /**
     * Sets the value of the shape property.
     * 
     */
    public void setShape(Short value) {
        // Stored as given. No range of valid shapes is checked here.
        this.shape = value;
    }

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
     * Gets the value of the size property.
     * 
     */
    public Short getSize() {
        return size;
    }

    /**
     * Sets the value of the size property.
     * 
     */
    public void setSize(Short value) {
        this.size = value;
    }
}
