/*
 * Holds the settings of a label theme that works over ranges, bound to XML through its fields and
 * inheriting the visibility constraints of LabelTheme. It carries three sets of label properties,
 * for the start, the end and all other cases, plus the range settings. Each is a plain field with
 * an unchecked getter and setter.
 */
package com.zalberio.midev.service.common.json.mapping.layer.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LabelRangeTheme")
@XmlAccessorType(XmlAccessType.FIELD)
public class LabelRangeTheme extends LabelTheme {

    /**
     * Marked required for XML binding, as are the end properties and the range settings; allOthers
     * is the one optional element in this class.
     */
    @XmlElement(name = "StartLabelProperties", required = true)
    protected LabelProperties startLabelProperties;
    @XmlElement(name = "EndLabelProperties", required = true)
    protected LabelProperties endLabelProperties;
    @XmlElement(name = "AllOthers")
    protected LabelProperties allOthers;
    @XmlElement(name = "RangeThemeProperties", required = true)
    protected RangeThemeProperties rangeThemeProperties;

    public LabelProperties getStartLabelProperties() {
        return this.startLabelProperties;
    }

    public void setStartLabelProperties(LabelProperties value) {
        this.startLabelProperties = value;
    }

    public LabelProperties getEndLabelProperties() {
        return this.endLabelProperties;
    }

    public void setEndLabelProperties(LabelProperties value) {
        this.endLabelProperties = value;
    }

    public LabelProperties getAllOthers() {
        return this.allOthers;
    }

    public void setAllOthers(LabelProperties value) {
        this.allOthers = value;
    }

    public RangeThemeProperties getRangeThemeProperties() {
        return this.rangeThemeProperties;
    }

    public void setRangeThemeProperties(RangeThemeProperties value) {
        this.rangeThemeProperties = value;
    }

}
