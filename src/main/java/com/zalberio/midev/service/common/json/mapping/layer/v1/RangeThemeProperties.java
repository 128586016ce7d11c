package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.zalberio.midev.service.common.json.datatypes.v1.AttributeValue;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB for Java style class for RangeTheme element.
 * 
 * <p>
 * 
 * <pre>
 * &lt;complexType name="RangeThemeProperties">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="CustomLowerBound" type="AttributeValue" minOccurs="0"/>
 *         &lt;element name="CustomUpperBound" type="AttributeValue" minOccurs="0"/>
 *         &lt;element name="NumericNull" type="AttributeValue" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="rangeType" use="required" type="RangeThemeType" />
 *       &lt;attribute name="expression" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="quantileExpression" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="numRanges" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="roundBy" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="spreadBy" type="SpreadBy" />
 *       &lt;attribute name="spreadBySizeMethod"
 * type="SpreadBySizeMethod" /&gt;
 *       &lt;attribute name="noEmptyRanges" type="{http://www.w3.org/2001/XMLSchema}boolean" /&gt;
 *       &lt;attribute name="applyStylePart" type="ApplyStylePart" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RangeThemeProperties", propOrder = {"customLowerBound", "customUpperBound", "numericNull"})
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RangeThemeProperties implements Serializable {
    // propOrder lists only the three elements; the attributes take no part in element order. With
    // NON_NULL, Jackson drops properties whose value is null, so unset optional bounds do not
    // appear as null entries.
    @XmlElement(name = "CustomLowerBound")
    protected AttributeValue customLowerBound;
    @XmlElement(name = "CustomUpperBound")
    protected AttributeValue customUpperBound;
    @XmlElement(name = "NumericNull")
    protected AttributeValue numericNull;
    // rangeType, expression and numRanges are marked required, but the getters return whatever was
    // stored, so rangeType and expression can be null.
    @XmlAttribute(name = "rangeType", required = true)
    protected RangeThemeType rangeType;
    @XmlAttribute(name = "expression", required = true)
    protected String expression;
    @XmlAttribute(name = "quantileExpression")
    protected String quantileExpression;
    // This is a primitive int, so an absent numRanges reads as 0 rather than null, and NON_NULL
    // never omits it. Nothing here rejects 0 or negative counts.
    @XmlAttribute(name = "numRanges", required = true)
    protected int numRanges;
    // Returns null when unset, and no default is applied.
    @XmlAttribute(name = "roundBy")
    protected Double roundBy;
    @XmlAttribute(name = "spreadBy")
    protected SpreadBy spreadBy;
    @XmlAttribute(name = "spreadBySizeMethod")
    protected SpreadBySizeMethod spreadBySizeMethod;
    @XmlAttribute(name = "noEmptyRanges")
    protected Boolean noEmptyRanges;
    @XmlAttribute(name = "applyStylePart")
    protected ApplyStylePart applyStylePart;

    /**
     * Gets the value of the customLowerBound property.
     * 
     * @return possible object is
     * {@link com.zalberio.midev.service.common.json.datatypes.v1.AttributeValue}
     * 
     */
    public AttributeValue getCustomLowerBound() {
        return customLowerBound;
    }

    /**
     * Sets the value of the customLowerBound property.
     * 
     * @param value allowed object is
     * {@link com.zalberio.midev.service.common.json.datatypes.v1.AttributeValue}
     * 
     */
    public void setCustomLowerBound(AttributeValue value) {
        // Setters store the given AttributeValue itself, not a copy.
        customLowerBound = value;
    }

    /**
     * Gets the value of the customUpperBound property.
     * 
     * @return possible object is
     * {@link com.zalberio.midev.service.common.json.datatypes.v1.AttributeValue}
     * 
     */
    public AttributeValue getCustomUpperBound() {
        return customUpperBound;
    }

    /**
     * Sets the value of the customUpperBound property.
     * 
     * @param value allowed object is
     * {@link com.zalberio.midev.service.common.json.datatypes.v1.AttributeValue}
     * 
     */
    public void setCustomUpperBound(AttributeValue value) {
        customUpperBound = value;
    }

    /**
     * Gets the value of the numericNull property.
     * 
     * @return possible object is
     * {@link com.zalberio.midev.service.common.json.datatypes.v1.AttributeValue}
     * 
     */
    public AttributeValue getNumericNull() {
        return numericNull;
    }

    /**
     * Sets the value of the numericNull property.
     * 
     * @param value allowed object is
     * {@link com.zalberio.midev.service.common.json.datatypes.v1.AttributeValue}
     * 
     */
    public void setNumericNull(AttributeValue value) {
        numericNull = value;
    }

    /**
     * Gets the value of the rangeType property.
     * 
     * @return possible object is
     * {@link RangeThemeType }
     * 
     */
    public RangeThemeType getRangeType() {
        return rangeType;
    }

    /**
     * Sets the value of the rangeType property.
     * 
     * @param value allowed object is
     * {@link RangeThemeType }
     * 
     */
    public void setRangeType(RangeThemeType value) {
        rangeType = value;
    }

    /**
     * Gets the value of the expression property.
     * 
     * @return possible object is
     * {@link String }
     * 
     */
    public String getExpression() {
        return expression;
    }

    /**
     * Sets the value of the expression property.
     * 
     * @param value allowed object is
     * {@link String }
     * 
     */
    public void setExpression(String value) {
        expression = value;
    }

    /**
     * Gets the value of the quantileExpression property.
     * 
     * @return possible object is
     * {@link String }
     * 
     */
    public String getQuantileExpression() {
        return quantileExpression;
    }

    /**
     * Sets the value of the quantileExpression property.
     * 
     * @param value allowed object is
     * {@link String }
     * 
     */
    public void setQuantileExpression(String value) {
        quantileExpression = value;
    }

    /**
     * Gets the value of the numRanges property.
     * 
     */
    public int getNumRanges() {
        return numRanges;
    }

    /**
     * Sets the value of the numRanges property.
     * 
     */
    public void setNumRanges(int value) {
        numRanges = value;
    }

    /**
     * Gets the value of the roundBy property.
     * 
     * @return possible object is
     * {@link Double }
     * 
     */
    public Double getRoundBy() {
        return roundBy;
    }

    /**
     * Sets the value of the roundBy property.
     * 
     * @param value allowed object is
     * {@link Double }
     * 
     */
    public void setRoundBy(Double value) {
        roundBy = value;
    }

    /**
     * Gets the value of the spreadBy property.
     * 
     * @return possible object is
     * {@link SpreadBy }
     * 
     */
    public SpreadBy getSpreadBy() {
        // An absent attribute reads as COLOR.
        if (spreadBy == null) {
            return SpreadBy.COLOR;
        } else {
            return spreadBy;
        }
    }

    /**
     * Sets the value of the spreadBy property.
     * 
     * @param value allowed object is
     * {@link SpreadBy }
     * 
     */
    public void setSpreadBy(SpreadBy value) {
        spreadBy = value;
    }

    /**
     * Gets the value of the spreadBySizeMethod property.
     * 
     * @return possible object is
     * {@link SpreadBySizeMethod }
     * 
     */
    public SpreadBySizeMethod getSpreadBySizeMethod() {
        // An absent attribute reads as SQUARE_ROOT, whatever spreadBy holds.
        if (spreadBySizeMethod == null) {
            return SpreadBySizeMethod.SQUARE_ROOT;
        } else {
            return spreadBySizeMethod;
        }
    }

    /**
     * Sets the value of the spreadBySizeMethod property.
     * 
     * @param value allowed object is
     * {@link SpreadBySizeMethod }
     * 
     */
    public void setSpreadBySizeMethod(SpreadBySizeMethod value) {
        spreadBySizeMethod = value;
    }

    /**
     * Gets the value of the noEmptyRanges property.
     * 
     * @return possible object is
     * {@link Boolean }
     * 
     */
    public boolean isNoEmptyRanges() {
        // An absent attribute reads as false, so only an explicit true yields true.
        if (noEmptyRanges == null) {
            return false;
        } else {
            return noEmptyRanges;
        }
    }

    /**
     * Sets the value of the noEmptyRanges property.
     * 
     * @param value allowed object is
     * {@link Boolean }
     * 
     */
    public void setNoEmptyRanges(Boolean value) {
        noEmptyRanges = value;
    }

    /**
     * Gets the value of the applyStylePart property.
     * 
     * @return possible object is
     * {@link ApplyStylePart }
     * 
     */
    public ApplyStylePart getApplyStylePart() {
        // An absent attribute reads as ALL.
        if (applyStylePart == null) {
            return ApplyStylePart.ALL;
        } else {
            return applyStylePart;
        }
    }

    /**
     * Sets the value of the applyStylePart property.
     * 
     * @param value allowed object is
     * {@link ApplyStylePart }
     * 
     */
    public void setApplyStylePart(ApplyStylePart value) {
        applyStylePart = value;
    }
    

}
