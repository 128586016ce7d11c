package com.zalberio.midev.service.common.json.datatypes.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A double attribute value.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DoubleValue", propOrder = { "value"
    })
public class DoubleValue
    extends AttributeValue
{

    // Element name "Value", tied to propOrder by the field name. Boxed, so null stays apart from
    // 0.0.
    @XmlElement(name = "Value")
    protected Double value;

    /**
     * Gets the value of the value property.
     * 
     */
    public Double getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     */
    public void setValue(Double value) {
        // Null is stored as given, and so is NaN. Nothing here checks the value.
        this.value = value;
    }

}
