package com.zalberio.midev.service.common.json.datatypes.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for BooleanValue.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="BooleanValue">
 *   &lt;complexContent>
 *     &lt;extension base="AttributeValue">
 *       &lt;sequence>
 *         &lt;element name="Value" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BooleanValue", propOrder = { "value"
    })
public class BooleanValue
    extends AttributeValue
{

    // This is a boxed Boolean, so a missing Value element leaves it null rather than false. With
    // FIELD access, JAXB reads and writes this field directly and bypasses isValue and setValue.
    @XmlElement(name = "Value")
    protected Boolean value;

    /**
     * Gets the value of the value property.
     * 
     */
    public Boolean isValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     */
    public void setValue(Boolean value) {
        this.value = value;
    }

}
