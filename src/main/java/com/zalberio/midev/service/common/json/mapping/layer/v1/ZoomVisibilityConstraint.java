package com.zalberio.midev.service.common.json.mapping.layer.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ZoomVisibilityConstraint complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ZoomVisibilityConstraint">
 *   &lt;complexContent>
 *     &lt;extension base="VisibilityConstraint">
 *       &lt;sequence>
 *         &lt;element name="MaxZoom" type="Distance"/>
 *         &lt;element name="MinZoom" type="Distance"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ZoomVisibilityConstraint")
public class ZoomVisibilityConstraint
    extends VisibilityConstraint {

    /**
     * Private fields are still bound because the class uses field access. Both limits are marked
     * required, but the getters do no null check and nothing compares MinZoom against MaxZoom.
     */
    @XmlElement(name = "MaxZoom", required = true)
    private Distance maxZoom;
    @XmlElement(name = "MinZoom", required = true)
    private Distance minZoom;

    /**
     * Gets the value of the maxZoom property.
     * 
     * @return
     *     possible object is
     *     {@link Distance }
     *     
     */
    public Distance getMaxZoom() {
        return maxZoom;
    }

    /**
     * Sets the value of the maxZoom property.
     * 
     * @param value
     *     allowed object is
     *     {@link Distance }
     *     
     */
    public void setMaxZoom(Distance value) {
        // Setters store the given Distance itself, not a copy.
        this.maxZoom = value;
    }

    /**
     * Gets the value of the minZoom property.
     * 
     * @return
     *     possible object is
     *     {@link Distance }
     *     
     */
    public Distance getMinZoom() {
        return minZoom;
    }

    /**
     * Sets the value of the minZoom property.
     * 
     * @param value
     *     allowed object is
     *     {@link Distance }
     *     
     */
    public void setMinZoom(Distance value) {
        this.minZoom = value;
    }

}
