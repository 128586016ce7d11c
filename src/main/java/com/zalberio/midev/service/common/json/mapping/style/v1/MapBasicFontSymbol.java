package com.zalberio.midev.service.common.json.mapping.style.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A MapBasic font symbol: shape, color, size, font name, font style and rotation.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MapBasicFontSymbol")
public class MapBasicFontSymbol extends MapBasicSymbol {

    /**
     * This class has no naming strategy of its own, so its keys keep the lowercase names, unlike
     * MapBasicFontStyle.
     */
    protected Short shape;
    protected String color;
    /**
     * Shape, size and fontStyle are Short, from -32768 to 32767, or null for unset.
     */
    protected Short size;
    /**
     * Kept as text, with no check that such a font exists.
     */
    protected String fontName;
    protected Short fontStyle;
    /**
     * Boxed, so null for unset differs from 0.0. Nothing here limits the range.
     */
    protected Double rotation;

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

    /**
     * Gets the value of the fontName property.
     * 
     */
    public String getFontName() {
        return fontName;
    }

    /**
     * Sets the value of the fontName property.
     * 
     */
    public void setFontName(String value) {
        this.fontName = value;
    }

    /**
     * Gets the value of the fontStyle property.
     * 
     */
    public Short getFontStyle() {
        return fontStyle;
    }

    /**
     * Sets the value of the fontStyle property.
     * 
     */
    public void setFontStyle(Short value) {
        this.fontStyle = value;
    }

    /**
     * Gets the value of the rotation property.
     * 
     */
    public Double getRotation() {
        return rotation;
    }

    /**
     * Sets the value of the rotation property.
     * 
     */
    public void setRotation(Double value) {
        // Stored as given. No range check or wrapping is applied.
        this.rotation = value;
    }
}
