package com.zalberio.midev.service.common.json.datatypes.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An integer attribute value.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IntValue", propOrder = { "value"
    })
public class IntValue
    extends AttributeValue
{

    // Element name "Value", tied to propOrder by the field name. Boxed, so null differs from 0.
    @XmlElement(name = "Value")
    protected Integer value;

    /**
     * Gets the value of the value property.
     * 
     */
    public Integer getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     */
    public void setValue(Integer value) {
        // Null is accepted and stored. No range is checked beyond what an int can hold.
        this.value = value;
    }

}
