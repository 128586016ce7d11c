package com.zalberio.midev.service.common.json.datatypes.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for LongValue.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="LongValue">
 *   &lt;complexContent>
 *     &lt;extension base="AttributeValue">
 *       &lt;sequence>
 *         &lt;element name="Value" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LongValue", propOrder = { "value"
    })
public class LongValue
    extends AttributeValue
{

    // This is a boxed Long matching the 64-bit xs:long range. A missing Value leaves null, which
    // throws NullPointerException if unboxed. JAXB accesses this field directly and skips the
    // accessors.
    @XmlElement(name = "Value")
    protected Long value;

    /**
     * Gets the value of the value property.
     * 
     */
    public Long getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     */
    public void setValue(Long value) {
        this.value = value;
    }

}
