package com.zalberio.midev.service.common.json.mapping.layer.v1;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A color for the corresponding Bin.
 * <p>
 * Java class for InflectionColorBin complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InflectionColorBin")
public class InflectionColorBin implements Serializable {

    /**
     * The color of the Bin.
     */
    @XmlElement(name = "Color", required = true)
    protected String color;

    /**
     * Gets the value of the color property.
     */
    public String getColor() {
        // Returned exactly as stored; the color text is neither parsed nor checked here.
        return color;
    }

    /**
     * Sets the value of the color property.
     */
    public void setColor(String value) {
        this.color = value;
    }

}
