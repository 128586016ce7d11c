package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.zalberio.midev.persistence.json.jackson.style.AbstractStyle;
import com.zalberio.midev.service.common.json.datatypes.v1.AttributeValue;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Bin.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Bin")

public class Bin implements Serializable
{
    /**
     * Pairs one attribute value with the style used for it. Both are required in XML, but the
     * setters accept null and the getters return whatever is stored.
     */
    @XmlElement(name = "Value", required = true)
    protected AttributeValue value;
    /**
     * Required in XML; it is null until setStyle is called.
     */
    @XmlElement(name = "Style", required = true)
    protected AbstractStyle style;

    /**
     * Gets the value of the value property.
     *
     * @return possible object is {@link AttributeValue }
     *
     */
    public AttributeValue getValue()
    {
        return value;
    }

    /**
     * Sets the value of the value property.
     *
     * @param value allowed object is {@link AttributeValue }
     *
     */
    public void setValue(AttributeValue value)
    {
        this.value = value;
    }

    /**
     * Gets the value of the style property.
     *
     * @return possible object is {@link AbstractStyle }
     *
     */
    public AbstractStyle getStyle()
    {
        return style;
    }

    /**
     * Sets the value of the style property.
     *
     * @param value allowed object is {@link AbstractStyle }
     *
     */
    public void setStyle(AbstractStyle value)
    {
        this.style = value;
    }

}
