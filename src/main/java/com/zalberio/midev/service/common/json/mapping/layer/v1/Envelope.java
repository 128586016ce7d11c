package com.zalberio.midev.service.common.json.mapping.layer.v1;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A rectangle on the map: its minimum and maximum x and y.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Envelope")
public class Envelope implements Serializable {

    /**
     * All four bounds are primitives, so an unset envelope is the point (0, 0).
     */
    protected double minX;
    protected double minY;
    protected double maxX;
    protected double maxY;

    /**
     * Gets the value of the minX property.
     * 
     */
    public double getMinX() {
        return minX;
    }

    /**
     * Sets the value of the minX property.
     * 
     */
    public void setMinX(double value) {
        // Each bound is set on its own, and nothing keeps min at or below max. Read the envelope
        // only after all four are set to matching pairs.
        this.minX = value;
    }

    /**
     * Gets the value of the minY property.
     * 
     */
    public double getMinY() {
        return minY;
    }

    /**
     * Sets the value of the minY property.
     * 
     */
    public void setMinY(double value) {
        this.minY = value;
    }

    /**
     * Gets the value of the maxX property.
     * 
     */
    public double getMaxX() {
        return maxX;
    }

    /**
     * Sets the value of the maxX property.
     * 
     */
    public void setMaxX(double value) {
        this.maxX = value;
    }

    /**
     * Gets the value of the maxY property.
     * 
     */
    public double getMaxY() {
        return maxY;
    }

    /**
     * Sets the value of the maxY property.
     * 
     */
    public void setMaxY(double value) {
        this.maxY = value;
    }
}
