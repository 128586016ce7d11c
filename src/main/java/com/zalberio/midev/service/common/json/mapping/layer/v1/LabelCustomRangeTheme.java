package com.zalberio.midev.service.common.json.mapping.layer.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A LabelTheme of type CustomRange.
 * <p>
 * Java class for LabelCustomRangeTheme complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LabelCustomRangeTheme")
public class LabelCustomRangeTheme extends LabelTheme {

    /**
     * If Bins are not empty, define overriding LabelProperties for certain ranges.
     */
    @XmlElement(name = "LabelRangeBinList")
    protected LabelRangeBinList labelRangeBinList;

    /**
     * The LabelProperties to apply to those that do not match any of the BinList definitions.
     */
    @XmlElement(name = "AllOthers")
    protected LabelProperties allOthers;

    /**
     * An expression on the layer to be used as the theme key.
     */
    @XmlAttribute(name = "expression", required = true)
    protected String expression;

    /**
     * Optional; the getter below turns an absent value into ALL.
     */
    @XmlAttribute(name = "applyStylePart")
    protected ApplyStylePart applyStylePart;

    /**
     * Gets the value of the labelRangeBinList property.
     */
    public LabelRangeBinList getLabelRangeBinList() {
        // Optional element; returns null when absent rather than an empty list.
        return labelRangeBinList;
    }

    /**
     * Sets the value of the labelRangeBinList property.
     */
    public void setLabelRangeBinList(LabelRangeBinList value) {
        this.labelRangeBinList = value;
    }

    /**
     * Gets the value of the allOthers property.
     */
    public LabelProperties getAllOthers() {
        // Optional; null when no AllOthers is given.
        return allOthers;
    }

    /**
     * Sets the value of the allOthers property.
     */
    public void setAllOthers(LabelProperties value) {
        this.allOthers = value;
    }

    /**
     * Gets the value of the expression property.
     */
    public String getExpression() {
        return expression;
    }

    /**
     * Sets the value of the expression property.
     */
    public void setExpression(String value) {
        this.expression = value;
    }

    /**
     * Gets the value of the applyStylePart property.
     */

    public ApplyStylePart getApplyStylePart() {
        // The field stays null, so the default ALL is never written back on output.
        if (applyStylePart == null) {
            return ApplyStylePart.ALL;
        } else {
            return applyStylePart;
        }
    }

    /**
     * Sets the value of the applyStylePart property.
     */
    public void setApplyStylePart(ApplyStylePart value) {
        this.applyStylePart = value;
    }

}
