package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Fixes the JSON field order to mapScale, then useScale.
 */
@JsonPropertyOrder({
    "mapScale",
    "useScale"
})
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BaseSize")
public class BaseSize
        implements Serializable {

    // Primitive, so it reads 0.0 when never set. useScale is a Boolean and may be null when not
    // given.
    private double mapScale;
    private Boolean useScale;

    /**
     * Gets the value of the mapScale property.
     */
    public double getMapScale()
    {
        return mapScale;
    }

    /**
     * Sets the value of the mapScale property.
     */
    public void setMapScale(double mapScale)
    {
        this.mapScale = mapScale;
    }

    /**
     * Gets the value of the useScale property.
     */
    public Boolean getUseScale()
    {
        return useScale;
    }

    /**
     * Sets the value of the useScale property.
     */
    public void setUseScale(Boolean useScale)
    {
        this.useScale = useScale;
    }

}
