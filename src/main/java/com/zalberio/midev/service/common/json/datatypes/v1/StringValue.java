package com.zalberio.midev.service.common.json.datatypes.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A string attribute value.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StringValue", propOrder = { "value"
    })
public class StringValue
    extends AttributeValue
{

    // Element name "Value", tied to propOrder by the field name. Null and the empty string are
    // separate states.
    @XmlElement(name = "Value")
    protected String value;

    /**
     * Gets the value of the value property.
     * 
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     */
    public void setValue(String value) {
        // Stored as given. Nothing here checks length or content.
        this.value = value;
    }

}
