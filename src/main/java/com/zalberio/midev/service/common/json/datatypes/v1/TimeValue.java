package com.zalberio.midev.service.common.json.datatypes.v1;

import javax.xml.datatype.XMLGregorianCalendar;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A time attribute value (xs:time).
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TimeValue", propOrder = { "value"
    })
public class TimeValue
    extends AttributeValue
{

    // Written under the element name "Value". propOrder names the field, so renaming it means
    // updating propOrder.
    @XmlElement(name = "Value")
    protected XMLGregorianCalendar value;

    /**
     * Gets the value of the value property.
     * 
     */
    public XMLGregorianCalendar getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     */
    public void setValue(XMLGregorianCalendar value) {
        // Keeps the caller's mutable calendar as is, so later changes by the caller show through.
        this.value = value;
    }

}
