package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.zalberio.midev.persistence.json.jackson.geometry.AbstractGeometry;
import com.zalberio.midev.service.common.json.GeoJsonObject;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Base class for interpolators.
 * <p>
 * Java class for Interpolator complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Interpolator")
@XmlSeeAlso({
        // Registers the only known subclass so JAXB can bind it where the abstract type is
        // declared.
        IDWInterpolator.class
})
public abstract class Interpolator extends GeoJsonObject implements Serializable {

    /**
     * A polygon of interpolation.
     * A zone with boundary representing the region on which interpolated values
     * are computed.
     */
    @XmlElement(name = "ClipGeometry")
    private AbstractGeometry clipGeometry;

    // Optional element; null when no ClipGeometry is given.
    public AbstractGeometry getClipGeometry() {
        return clipGeometry;
    }

    public void setClipGeometry(AbstractGeometry clipGeometry) {
        this.clipGeometry = clipGeometry;
    }
}
