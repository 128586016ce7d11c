package com.zalberio.midev.service.common.json.mapping.layer.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A LabelTheme of type Override.
 * <p>
 * Java class for LabelOverrideTheme complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LabelOverrideTheme")
public class LabelOverrideTheme extends LabelTheme {

    /**
     * LabelProperties to apply.
     */
    @XmlElement(name = "LabelProperties", required = true)
    protected LabelProperties labelProperties;

    /**
     * Gets the value of the labelProperties property.
     */
    public LabelProperties getLabelProperties() {
        // Required in the schema, but nothing here enforces it; null until set.
        return labelProperties;
    }

    /**
     * Sets the value of the labelProperties property.
     */
    public void setLabelProperties(LabelProperties value) {
        this.labelProperties = value;
    }

}
