package com.zalberio.midev.service.common.json.mapping.layer.v1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB for Java style class for element VisibilityConstraintList.
 * 
 * <p>
 * 
 * <pre>
 * &lt;complexType name="VisibilityConstraintList">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="VisibilityConstraint" type="VisibilityConstraint" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VisibilityConstraintList")
public class VisibilityConstraintList implements Serializable {

    /**
     * Initialized eagerly, unlike ThemeList and RangeBinList, so the getter returns an empty list
     * rather than null until the setter replaces it.
     */
    @XmlElement(name = "VisibilityConstraint", required = true)
    private List<VisibilityConstraint> visibilityConstraint = new ArrayList<VisibilityConstraint>();

    /**
     * Gets the value of the visibilityConstraint property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getVisibilityConstraint().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link VisibilityConstraint }
     * 
     * 
     */
    public List<VisibilityConstraint> getVisibilityConstraint() {
        return visibilityConstraint;
    }

    /**
     * Stores the caller's list itself, so later changes to it show here. After passing null, the
     * getter returns null and addVisibilityConstraint throws NullPointerException.
     */
    public void setVisibilityConstraint(List<VisibilityConstraint> visibilityConstraint) {
        this.visibilityConstraint = visibilityConstraint;
    }
    
    public void addVisibilityConstraint(VisibilityConstraint visibilityConstraint) {
        this.visibilityConstraint.add(visibilityConstraint);
    }

}
