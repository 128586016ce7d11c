package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.zalberio.midev.persistence.json.jackson.style.AbstractStyle;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A theme that draws, in each feature, one dot for each dotValue of its expression.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DotDensityTheme")
public class DotDensityTheme extends Theme {

    /**
     * None of these fields is checked on get or set, unlike the table of the layers.
     */
    protected String expression;
    /**
     * Going by the class comment, an expression of 1000 with a dotValue of 50 gives 20 dots. Null
     * and zero are not rejected here.
     */
    protected Double dotValue;
    protected AbstractStyle style;

    /**
     * Gets the value of the expression property.
     * 
     */
    public String getExpression() {
        return expression;
    }

    /**
     * Sets the value of the expression property.
     * 
     */
    public void setExpression(String value) {
        this.expression = value;
    }

    /**
     * Gets the value of the dotValue property.
     * 
     */
    public Double getDotValue() {
        return dotValue;
    }

    /**
     * Sets the value of the dotValue property.
     * 
     */
    public void setDotValue(Double value) {
        this.dotValue = value;
    }

    /**
     * Gets the value of the style property.
     * 
     */
    public AbstractStyle getStyle() {
        return style;
    }

    /**
     * Sets the value of the style property.
     * 
     */
    public void setStyle(AbstractStyle value) {
        this.style = value;
    }
}
