package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.zalberio.midev.service.common.json.GeoJsonObject;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB for Java style class for theme abstract element.
 * 
 * <p>
 * 
 * <pre>
 * &lt;complexType name="Theme">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="VisibilityConstraintList" type="VisibilityConstraintList" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Theme")
@XmlSeeAlso( {
		// Lists the concrete themes so that a JAXB context built from Theme also knows them. A new
		// Theme subclass missing from this list is not known to such a context where a Theme is
		// expected, as in ThemeList.
		CustomRangeTheme.class,
		OverrideTheme.class,
		IndividualValueTheme.class,
		DotDensityTheme.class,
		RangeTheme.class
    })
public abstract class Theme extends GeoJsonObject implements Serializable {

    // Optional. It is null when absent, with no empty-list default.
    @XmlElement(name = "VisibilityConstraintList")
    protected VisibilityConstraintList visibilityConstraintList;

    /**
     * Gets the value of the visibilityConstraintList property.
     * 
     * @return
     *     possible object is
     *     {@link VisibilityConstraintList }
     *     
     */
    public VisibilityConstraintList getVisibilityConstraintList() {
        return visibilityConstraintList;
    }

    /**
     * Sets the value of the visibilityConstraintList property.
     * 
     * @param value
     *     allowed object is
     *     {@link VisibilityConstraintList }
     *     
     */
    public void setVisibilityConstraintList(VisibilityConstraintList value) {
        this.visibilityConstraintList = value;
    }

}
