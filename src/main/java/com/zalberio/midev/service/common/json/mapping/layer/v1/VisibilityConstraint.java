package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.zalberio.midev.service.common.json.GeoJsonObject;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB for Java style class for VisibilityConstraint abstract type.
 * 
 * <p>
 * 
 * <pre>
 * &lt;complexType name="VisibilityConstraint">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"/>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VisibilityConstraint")
@XmlSeeAlso( {
		// Registers the two concrete constraints for binding. The base class has no content of its
		// own, so list entries typed VisibilityConstraint are bound as one of these.
		ScaleVisibilityConstraint.class,
		ZoomVisibilityConstraint.class
    })
public abstract class VisibilityConstraint extends GeoJsonObject implements Serializable {

    
}
