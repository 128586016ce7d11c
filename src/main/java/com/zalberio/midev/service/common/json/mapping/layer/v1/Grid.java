package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.zalberio.midev.persistence.json.jackson.style.AbstractStyle;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The grid lines of a chart plot axis: whether they show, and their style.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Grid")
public class Grid implements Serializable {

    /**
     * Boxed, so there are three states: true, false and null for unset. Unboxing a null in a
     * caller throws NullPointerException.
     */
    protected Boolean visible;
    protected AbstractStyle style;

    /**
     * Gets the value of the visible property.
     * 
     */
    public Boolean getVisible() {
        return visible;
    }

    /**
     * Sets the value of the visible property.
     * 
     */
    public void setVisible(Boolean value) {
        this.visible = value;
    }

    /**
     * Gets the value of the style property.
     * 
     */
    public AbstractStyle getStyle() {
        return style;
    }

    /**
     * Sets the value of the style property.
     * 
     */
    public void setStyle(AbstractStyle value) {
        // Not checked. A null style is stored as given.
        this.style = value;
    }
}
