package com.zalberio.midev.service.common.json.datatypes.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A binary attribute value.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BinaryValue", propOrder = { "value"
    })
public class BinaryValue
    extends AttributeValue
{

    // JAXB binds byte[] as base64Binary, in the element "Value".
    @XmlElement(name = "Value")
    protected byte[] value;

    /**
     * Gets the value of the value property.
     * 
     */
    public byte[] getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     */
    public void setValue(byte[] value) {
        this.value = value;
    }

}
