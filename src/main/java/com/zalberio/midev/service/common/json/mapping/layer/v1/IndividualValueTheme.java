package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.zalberio.midev.persistence.json.jackson.style.AbstractStyle;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A Theme based on individual values.
 * <p>
 * Java class for IndividualValueTheme complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IndividualValueTheme")
public class IndividualValueTheme extends Theme {

    /**
     * A collection of Bins.
     */
    @XmlElement(name = "BinList", required = true)
    protected BinList binList;

    /**
     * The AbstractStyle to apply to those that do not match any of the BinList definitions.
     */
    @XmlElement(name = "AllOthers", required = true)
    protected AbstractStyle allOthers;

    /**
     * An expression on the layer to be used as the theme key.
     */
    @XmlAttribute(name = "expression", required = true)
    protected String expression;

    /**
     * The value to be interpreted as null for numeric datatypes.
     */
    @XmlAttribute(name = "numericNull")
    protected Double numericNull;

    /**
     * If true, include the bin for the empty String.
     */
    @XmlAttribute(name = "allowEmptyString")
    protected Boolean allowEmptyString;

    /**
     * Optional; an unset value is kept as null and resolved by the getter below.
     */
    @XmlAttribute(name = "applyStylePart")
    protected ApplyStylePart applyStylePart;

    /**
     * Gets the value of the binList property.
     */
    public BinList getBinList() {
        // Required in the schema, but nothing here enforces it; null until set.
        return binList;
    }

    /**
     * Sets the value of the binList property.
     */
    public void setBinList(BinList value) {
        this.binList = value;
    }

    /**
     * Gets the value of the allOthers property.
     */
    public AbstractStyle getAllOthers() {
        return allOthers;
    }

    /**
     * Sets the value of the allOthers property.
     */
    public void setAllOthers(AbstractStyle value) {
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
     * Gets the value of the numericNull property.
     */
    public Double getNumericNull() {
        // Null when the attribute is absent, meaning no numeric value is read as null.
        return numericNull;
    }

    /**
     * Sets the value of the numericNull property.
     */
    public void setNumericNull(Double value) {
        this.numericNull = value;
    }

    /**
     * Gets the value of the allowEmptyString property.
     */
    public boolean isAllowEmptyString() {
        // An absent attribute means false. The field itself stays null, so reading it does not
        // make the attribute appear on output.
        if (allowEmptyString == null) {
            return false;
        } else {
            return allowEmptyString;
        }
    }

    /**
     * Sets the value of the allowEmptyString property.
     */
    public void setAllowEmptyString(Boolean value) {
        this.allowEmptyString = value;
    }

    /**
     * Gets the value of the applyStylePart property.
     */

    public ApplyStylePart getApplyStylePart() {
        // An absent attribute means ALL; the stored field stays null, so the default is never
        // written back.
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
