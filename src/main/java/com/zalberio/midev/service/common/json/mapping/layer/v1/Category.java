package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.zalberio.midev.persistence.json.jackson.style.AbstractStyle;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Category.
 */
@JsonPropertyOrder({
    "style",
    "expression",
    "description",
    "applyStyle"
})
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Category")
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Category implements Serializable {

    // NON_NULL on the class leaves any of these fields out of JSON while null. applyStyle
    // therefore has three states: true, false, or omitted.
    private AbstractStyle style;
    private String expression;
    private String description;
    // The getter applies no default; null means the flag was not given.
    private Boolean applyStyle;

    /**
     * Gets the value of the style property.
     */
    public AbstractStyle getStyle()
    {
        return style;
    }

    /**
     * Sets the value of the style property.
     */
    public void setStyle(AbstractStyle style)
    {
        this.style = style;
    }

    /**
     * Gets the value of the expression property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getExpression()
    {
        return expression;
    }

    /**
     * Sets the value of the expression property.
     * <p/>
     *
     * @param expression allowed object is {@link String }
     *
     */
    public void setExpression(String expression)
    {
        this.expression = expression;
    }

    /**
     * Gets the value of the description property.
     * <p/>
     *
     * @return possible object is {@link String }
     *
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Sets the value of the description property.
     * <p/>
     *
     * @param description allowed object is {@link String }
     *
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * Gets the value of the applyStyle property.
     * <p/>
     *
     * @return possible object is {@link Boolean }
     *
     */
    public Boolean getApplyStyle()
    {
        return applyStyle;
    }

    /**
     * Sets the applyStyle property.
     * <p/>
     *
     * @param applyStyle allowed object is {@link Boolean }
     *
     */
    public void setApplyStyle(Boolean applyStyle)
    {
        this.applyStyle = applyStyle;
    }

}
