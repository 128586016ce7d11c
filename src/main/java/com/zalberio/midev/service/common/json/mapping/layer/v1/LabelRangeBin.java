package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.zalberio.midev.service.common.json.datatypes.v1.AttributeValue;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Set of overridable Label properties for a range of values in CustomRangeTheme Labels.
 * <p>
 * Java class for LabelRangeBin complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LabelRangeBin", propOrder = {
        "upperBound",
        "lowerBound",
        "labelProperties"
})
public class LabelRangeBin implements Serializable {

    /**
     * The upper bound value.
     */
    @XmlElement(name = "UpperBound", required = true)
    protected AttributeValue upperBound;

    /**
     * The lower bound value.
     */
    @XmlElement(name = "LowerBound", required = true)
    protected AttributeValue lowerBound;

    /**
     * The LabelProperties to be applied.
     */
    @XmlElement(name = "LabelProperties", required = true)
    protected LabelProperties labelProperties;

    /**
     * Gets the value of the upperBound property.
     */
    public AttributeValue getUpperBound() {
        // propOrder puts UpperBound ahead of LowerBound, so JAXB writes them in that order; keep
        // it if the fields are moved. Neither setter compares the two bounds.
        return upperBound;
    }

    /**
     * Sets the value of the upperBound property.
     */
    public void setUpperBound(AttributeValue value) {
        this.upperBound = value;
    }

    /**
     * Gets the value of the lowerBound property.
     */
    public AttributeValue getLowerBound() {
        return lowerBound;
    }

    /**
     * Sets the value of the lowerBound property.
     */
    public void setLowerBound(AttributeValue value) {
        this.lowerBound = value;
    }

    /**
     * Gets the value of the labelProperties property.
     */
    public LabelProperties getLabelProperties() {
        // Required in the schema, but may be null until set.
        return labelProperties;
    }

    /**
     * Sets the value of the labelProperties property.
     */
    public void setLabelProperties(LabelProperties value) {
        this.labelProperties = value;
    }

}
