package com.zalberio.midev.service.common.json.datatypes.v1;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A decimal attribute value.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DecimalValue", propOrder = { "value"
    })
public class DecimalValue
    extends AttributeValue
{

    // Written under the element name "Value". propOrder names the field, so a field rename must be
    // matched there.
    @XmlElement(name = "Value")
    protected BigDecimal value;

    /**
     * Gets the value of the value property.
     * 
     */
    public BigDecimal getValue() {
        // Null means no value was given. It is a different state from zero.
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     */
    public void setValue(BigDecimal value) {
        this.value = value;
    }

}
