package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.zalberio.midev.persistence.json.jackson.style.AbstractStyle;
import com.zalberio.midev.service.common.json.JsonObjectAssertions;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB for Java style class for range theme.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RangeTheme")
public class RangeTheme extends Theme {
    /**
     * StartStyle and RangeThemeProperties are checked on every get and set. EndStyle is also
     * marked required, but its accessors do no check, so it can be null.
     */
    @XmlElement(name = "StartStyle", required = true)
    protected AbstractStyle startStyle;
    @XmlElement(name = "EndStyle", required = true)
    protected AbstractStyle endStyle;
    /**
     * Optional. It is null when AllOthers is absent and has no fallback.
     */
    @XmlElement(name = "AllOthers")
    protected AbstractStyle allOthers;
    @XmlElement(name = "RangeThemeProperties", required = true)
    protected RangeThemeProperties rangeThemeProperties;

    /**
     * Gets the value of the startStyle property.
     * 
     * @return
     *     possible object is
     *     {@link com.zalberio.midev.persistence.json.jackson.style.AbstractStyle}
     *     
     */
    public AbstractStyle getStartStyle() {
    	// Checked on read too, because field binding fills startStyle without calling
    	// setStartStyle.
    	JsonObjectAssertions.assertObject(startStyle, "startStyle");
        return startStyle;
    }

    /**
     * Sets the value of the startStyle property.
     * 
     * @param value
     *     allowed object is
     *     {@link com.zalberio.midev.persistence.json.jackson.style.AbstractStyle}
     *     
     */
    public void setStartStyle(AbstractStyle value) {
    	// Runs before the assignment, so if the assertion throws, the old style stays in place.
    	JsonObjectAssertions.assertObject(value, "startStyle");
        this.startStyle = value;
    }

    /**
     * Gets the value of the endStyle property.
     * 
     * @return
     *     possible object is
     *     {@link com.zalberio.midev.persistence.json.jackson.style.AbstractStyle}
     *     
     */
    public AbstractStyle getEndStyle() {
        return endStyle;
    }

    /**
     * Sets the value of the endStyle property.
     * 
     * @param value
     *     allowed object is
     *     {@link com.zalberio.midev.persistence.json.jackson.style.AbstractStyle}
     *     
     */
    public void setEndStyle(AbstractStyle value) {
        this.endStyle = value;
    }

    /**
     * Gets the value of the allOthers property.
     * 
     * @return
     *     possible object is
     *     {@link com.zalberio.midev.persistence.json.jackson.style.AbstractStyle}
     *     
     */
    public AbstractStyle getAllOthers() {
        return allOthers;
    }

    /**
     * Sets the value of the allOthers property.
     * 
     * @param value
     *     allowed object is
     *     {@link com.zalberio.midev.persistence.json.jackson.style.AbstractStyle}
     *     
     */
    public void setAllOthers(AbstractStyle value) {
        this.allOthers = value;
    }

    /**
     * Gets the value of the rangeThemeProperties property.
     * 
     * @return
     *     possible object is
     *     {@link RangeThemeProperties }
     *     
     */
    public RangeThemeProperties getRangeThemeProperties() {
    	// Same read-and-write checking as startStyle, but through a dedicated assertion that takes
    	// no field name.
    	JsonObjectAssertions.assertRangeThemeProperties(rangeThemeProperties);
        return rangeThemeProperties;
    }

    /**
     * Sets the value of the rangeThemeProperties property.
     * 
     * @param value
     *     allowed object is
     *     {@link RangeThemeProperties }
     *     
     */
    public void setRangeThemeProperties(RangeThemeProperties value) {
    	// Checked before storing, so if the assertion throws, the previous properties are kept.
    	JsonObjectAssertions.assertRangeThemeProperties(value);
        this.rangeThemeProperties = value;
    }

}
