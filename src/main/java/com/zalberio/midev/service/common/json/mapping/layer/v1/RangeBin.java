package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.zalberio.midev.persistence.json.jackson.style.AbstractStyle;
import com.zalberio.midev.service.common.json.datatypes.v1.AttributeValue;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB for Java style class for RangeBin element.
 * 
 * <p>
 * 
 * <pre>
 * &lt;complexType name="RangeBin">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="UpperBound" type="AttributeValue"/>
 *         &lt;element name="LowerBound" type="AttributeValue"/>
 *         &lt;element name="Style" type="AbstractStyle"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RangeBin")
public class RangeBin
    implements Serializable {
	/**
	 * All three parts are marked required, but nothing in this class checks them. A missing bound
	 * or style comes back from its getter as null.
	 */
	@XmlElement(name = "UpperBound", required = true)
    protected AttributeValue upperBound;

	@XmlElement(name = "LowerBound", required = true)
    protected AttributeValue lowerBound;

    /**
     * setStyle stores the given object itself, so later changes to that style object show through
     * this bin.
     */
    @XmlElement(name = "Style", required = true)
    protected AbstractStyle style;

    /**
     * Gets the value of the upperBound property.
     * 
     * @return
     *     possible object is
     *     {@link com.zalberio.midev.service.common.json.datatypes.v1.AttributeValue}
     *     
     */
    public AttributeValue getUpperBound() {
        return upperBound;
    }

    /**
     * Sets the value of the upperBound property.
     * 
     * @param value
     *     allowed object is
     *     {@link com.zalberio.midev.service.common.json.datatypes.v1.AttributeValue}
     *     
     */
    public void setUpperBound(AttributeValue value) {
        this.upperBound = value;
    }

    /**
     * Gets the value of the lowerBound property.
     * 
     * @return
     *     possible object is
     *     {@link com.zalberio.midev.service.common.json.datatypes.v1.AttributeValue}
     *     
     */
    public AttributeValue getLowerBound() {
        return lowerBound;
    }

    /**
     * Sets the value of the lowerBound property.
     * 
     * @param value
     *     allowed object is
     *     {@link com.zalberio.midev.service.common.json.datatypes.v1.AttributeValue}
     *     
     */
    public void setLowerBound(AttributeValue value) {
        this.lowerBound = value;
    }

    /**
     * Gets the value of the style property.
     * 
     * @return
     *     possible object is
     *     {@link com.zalberio.midev.persistence.json.jackson.style.AbstractStyle}
     *     
     */
    public AbstractStyle getStyle() {
        return style;
    }

    /**
     * Sets the value of the style property.
     * 
     * @param value
     *     allowed object is
     *     {@link com.zalberio.midev.persistence.json.jackson.style.AbstractStyle}
     *     
     */
    public void setStyle(AbstractStyle value) {
        this.style = value;
    }


}
