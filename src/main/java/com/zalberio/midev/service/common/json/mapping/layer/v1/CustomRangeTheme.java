package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.zalberio.midev.persistence.json.jackson.style.AbstractStyle;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A theme that styles the features by the range bins that their expression falls in.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CustomRangeTheme")
public class CustomRangeTheme extends Theme {

    /**
     * None of these three fields is checked. The bins, the fallback style and the expression are
     * set apart from one another.
     */
    protected RangeBinList rangeBinList;
    protected AbstractStyle allOthers;
    protected String expression;

    /**
     * Gets the value of the rangeBinList property.
     * 
     */
    public RangeBinList getRangeBinList() {
        return rangeBinList;
    }

    /**
     * Sets the value of the rangeBinList property.
     * 
     */
    public void setRangeBinList(RangeBinList value) {
        // Stores the list itself, so later edits by the caller show through. Nothing ties the bins
        // to the expression.
        this.rangeBinList = value;
    }

    /**
     * Gets the value of the allOthers property.
     * 
     */
    public AbstractStyle getAllOthers() {
        return allOthers;
    }

    /**
     * Sets the value of the allOthers property.
     * 
     */
    public void setAllOthers(AbstractStyle value) {
        this.allOthers = value;
    }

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
}
