package com.zalberio.midev.service.common.json.mapping.style.v1;

import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A MapBasic font: name, style, size, foreground and background colors.
 * 
 */
@JsonNaming(PropertyNamingStrategy.UpperCamelCaseStrategy.class)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MapBasicFontStyle")
public class MapBasicFontStyle extends MapBasicStyle {

    /**
     * The UpperCamelCase naming on the class makes Jackson write these as Name, Style, Size,
     * ForeColor and BackColor.
     */
    protected String name;
    /**
     * Style and size are Short, so each holds -32768 to 32767, or null for unset.
     */
    protected Short style;
    protected Short size;
    protected String foreColor;
    protected String backColor;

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
    public void setName(String value) {
        // Renaming this property changes its JSON key, Name here, through the naming strategy.
        this.name = value;
    }

    /**
     * Gets the value of the style property.
     * 
     */
    public Short getStyle() {
        return style;
    }

    /**
     * Sets the value of the style property.
     * 
     */
    public void setStyle(Short value) {
        this.style = value;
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
     * Gets the value of the foreColor property.
     * 
     */
    public String getForeColor() {
        return foreColor;
    }

    /**
     * Sets the value of the foreColor property.
     * 
     */
    public void setForeColor(String value) {
        // Colors are stored as strings with no format check.
        this.foreColor = value;
    }

    /**
     * Gets the value of the backColor property.
     * 
     */
    public String getBackColor() {
        return backColor;
    }

    /**
     * Sets the value of the backColor property.
     * 
     */
    public void setBackColor(String value) {
        this.backColor = value;
    }
}
