package com.zalberio.midev.service.common.json.datatypes.v1;

import com.zalberio.midev.persistence.json.jackson.style.AbstractStyle;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for StyleValue.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="StyleValue">
 *   &lt;complexContent>
 *     &lt;extension base="AttributeValue">
 *       &lt;sequence>
 *         &lt;element name="Value" type="{http://www.openls.org/schema/v1/gss}Style" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StyleValue", propOrder = { "value"
    })
public class StyleValue
    extends AttributeValue
{

    // The schema allows the Value element to be omitted (minOccurs 0), so null is an expected
    // state here, not an error. JAXB sets this field directly rather than through setValue.
    @XmlElement(name = "Value")
    protected AbstractStyle value;

    /**
     * Gets the value of the value property.
     * 
     */
    public AbstractStyle getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     */
    public void setValue(AbstractStyle value) {
        this.value = value;
    }

}
