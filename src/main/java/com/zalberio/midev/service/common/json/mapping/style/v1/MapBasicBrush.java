package com.zalberio.midev.service.common.json.mapping.style.v1;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A MapBasic brush: pattern, foreground and background colors.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MapBasicBrush")
public class MapBasicBrush implements Serializable {

    /**
     * Short, from -32768 to 32767, or null for unset. No set of valid patterns is checked here.
     */
    protected Short pattern;
    /**
     * Colors are strings with no format check.
     */
    protected String foreColor;
    protected String backColor;

    /**
     * Gets the value of the pattern property.
     * 
     */
    public Short getPattern() {
        return pattern;
    }

    /**
     * Sets the value of the pattern property.
     * 
     */
    public void setPattern(Short value) {
        this.pattern = value;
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
        // Set apart from backColor. Nothing ties the two colors together.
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
