package com.zalberio.midev.service.common.json.mapping.style.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A MapBasic bitmap symbol: bitmap file name, color, size and custom style.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MapBasicBitmapSymbol")
public class MapBasicBitmapSymbol extends MapBasicSymbol {

    /**
     * Only a name is stored. Nothing checks that such a file exists or that the name is non-empty.
     */
    protected String fileName;
    protected String color;
    /**
     * Size and customStyle are Short, from -32768 to 32767, or null for unset.
     */
    protected Short size;
    protected Short customStyle;

    /**
     * Gets the value of the fileName property.
     * 
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Sets the value of the fileName property.
     * 
     */
    public void setFileName(String value) {
        // Stored as given, null and the empty string included.
        this.fileName = value;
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
     * Gets the value of the customStyle property.
     * 
     */
    public Short getCustomStyle() {
        return customStyle;
    }

    /**
     * Sets the value of the customStyle property.
     * 
     */
    public void setCustomStyle(Short value) {
        // Not checked against the other fields. It is set on its own.
        this.customStyle = value;
    }
}
