package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.zalberio.midev.service.common.json.datatypes.v1.AttributeValue;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Set of overridable Label properties set for individual Labels in IndividualValueTheme Labels.
 * <p>
 * Java class for LabelBin complex type.
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LabelBin")
public class LabelBin implements Serializable {

    /**
     * The value to match for this label.
     */
    @XmlElement(name = "Value", required = true)
    protected AttributeValue value;

    /**
     * LabelProperties to be applied.
     */
    @XmlElement(name = "LabelProperties", required = true)
    protected LabelProperties labelProperties;

    /**
     * Gets the value of the value property.
     */
    public AttributeValue getValue() {
        // Required in the schema, but not enforced here; null until set or read from input.
        return value;
    }

    /**
     * Sets the value of the value property.
     */
    public void setValue(AttributeValue value) {
        this.value = value;
    }

    /**
     * Gets the value of the labelProperties property.
     */
    public LabelProperties getLabelProperties() {
        // Also required yet unchecked, so code reading a bin must allow for null.
        return labelProperties;
    }

    /**
     * Sets the value of the labelProperties property.
     */
    public void setLabelProperties(LabelProperties value) {
        this.labelProperties = value;
    }

}
