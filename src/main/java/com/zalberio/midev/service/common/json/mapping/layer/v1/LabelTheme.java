/*
 * Abstract, serializable base of label themes, and @XmlSeeAlso registers the four listed classes
 * with JAXB so they can be bound when only LabelTheme is named. Each theme may carry a
 * VisibilityConstraintList, kept in a private field and reached through the plain getter and
 * setter here.
 */
package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.zalberio.midev.service.common.json.GeoJsonObject;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LabelTheme")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({LabelIndividualValueTheme.class, LabelCustomRangeTheme.class, LabelOverrideTheme.class,
        LabelRangeTheme.class})
public abstract class LabelTheme extends GeoJsonObject implements Serializable {

    @XmlElement(name = "VisibilityConstraintList")
    private VisibilityConstraintList visibilityConstraintList;

    public VisibilityConstraintList getVisibilityConstraintList() {
        return this.visibilityConstraintList;
    }

    public void setVisibilityConstraintList(VisibilityConstraintList value) {
        this.visibilityConstraintList = value;
    }
}
