package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.zalberio.midev.persistence.json.jackson.style.AbstractStyle;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ChartAxis.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ChartAxis")
@JsonPropertyOrder({"style", "visible", "label"})
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ChartAxis implements Serializable
{

    // NON_NULL on the class omits null fields from JSON. A null visible or label means not given,
    // not false.
    private AbstractStyle style;
    private Boolean visible;
    // No default is applied on read; callers must handle null.
    private Boolean label;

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

    /**
     * Gets the value of the visible property.
     *
     * @return possible object is {@link Boolean }
     *
     */
    public Boolean getVisible()
    {
        return visible;
    }

    /**
     * Sets the value of the visible property.
     * <p/>
     *
     * @param visible allowed object is {@link Boolean }
     *
     */
    public void setVisible(Boolean visible)
    {
        this.visible = visible;
    }

    /**
     * Gets the value of the label property.
     * <p/>
     *
     * @return possible object is {@link Boolean }
     *
     */
    public Boolean getLabel()
    {
        return label;
    }

    /**
     * Sets the value of the label property.
     * <p/>
     *
     * @param label allowed object is {@link Boolean }
     *
     */
    public void setLabel(Boolean label)
    {
        this.label = label;
    }

}
