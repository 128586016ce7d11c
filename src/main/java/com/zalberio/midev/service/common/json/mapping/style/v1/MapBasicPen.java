/*
 * Pen settings of width, pattern and color, written to XML as attributes of one element rather
 * than as child elements.
 */
package com.zalberio.midev.service.common.json.mapping.style.v1;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MapBasicPen")
public class MapBasicPen implements Serializable 
{
    /**
     * Boxed Short lets width and pattern be absent. required=true marks the attributes as required
     * for JAXB schema generation, but the setters still accept null.
     */
    @XmlAttribute(name = "width", required = true)
    protected Short width;
    @XmlAttribute(name = "pattern", required = true)
    protected Short pattern;
    @XmlAttribute(name="color", required = true)
    protected String color;

    public Short getWidth()
    {
        return width;
    }
    public void setWidth(Short width)
    {
        this.width = width;
    }
    public Short getPattern()
    {
        return pattern;
    }
    public void setPattern(Short pattern)
    {
        this.pattern = pattern;
    }
    public String getColor()
    {
        return color;
    }
    public void setColor(String color)
    {
        this.color = color;
    }
}
