/*
 * Abstract base for label sources, with the two listed kinds registered for JAXB, adding only a
 * renderable flag.
 */
package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.zalberio.midev.service.common.json.GeoJsonObject;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LabelSource")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({NamedLabelSource.class, FeatureLabelSource.class})
public abstract class LabelSource extends GeoJsonObject {

    private Boolean renderable;

    public Boolean getRenderable() {
        // An unset flag reads as true, so only an explicit false turns rendering off, and setting
        // null brings back that default.
        return renderable == null ? true : renderable;
    }

    public void setRenderable(Boolean renderable) {
        this.renderable = renderable;
    }

}
