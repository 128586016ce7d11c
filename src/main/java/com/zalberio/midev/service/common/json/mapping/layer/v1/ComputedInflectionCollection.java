package com.zalberio.midev.service.common.json.mapping.layer.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ComputedInflectionCollection.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ComputedInflectionCollection")
public class ComputedInflectionCollection
        extends InflectionCollection
{

    /**
     * Primitive int, so an absent element reads as 0.
     */
    @XmlElement(name = "InflectionSize")
    protected int inflectionSize;
    /**
     * The color fields stay null when absent, keeping them out of field-based XML output. Only the
     * getters substitute defaults.
     */
    @XmlAttribute(name = "startColor")
    protected String startColor;
    @XmlAttribute(name = "endColor")
    protected String endColor;

    /**
     * Gets the value of the inflectionSize property.
     *
     */
    public int getInflectionSize()
    {
        return inflectionSize;
    }

    /**
     * Sets the value of the inflectionSize property.
     *
     */
    public void setInflectionSize(int value)
    {
        this.inflectionSize = value;
    }

    /**
     * Gets the value of the startColor property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getStartColor()
    {
        // An unset start color reads as "blue".
        if (startColor == null)
        {
            return "blue";
        }
        else
        {
            return startColor;
        }
    }

    /**
     * Sets the value of the startColor property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setStartColor(String value)
    {
        this.startColor = value;
    }

    /**
     * Gets the value of the endColor property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getEndColor()
    {
        // An unset end color reads as "red".
        if (endColor == null)
        {
            return "red";
        }
        else
        {
            return endColor;
        }
    }

    /**
     * Sets the value of the endColor property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setEndColor(String value)
    {
        this.endColor = value;
    }

}
