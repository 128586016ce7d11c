package com.zalberio.midev.service.common.json.mapping.layer.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ScaleVisibilityConstraint complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ScaleVisibilityConstraint">
 *   &lt;complexContent>
 *     &lt;extension base="VisibilityConstraint">
 *       &lt;all>
 *         &lt;element name="maxScale" type="{http://www.w3.org/2001/XMLSchema}double"/>
 *         &lt;element name="minScale" type="{http://www.w3.org/2001/XMLSchema}double"/>
 *       &lt;/all>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ScaleVisibilityConstraint")
public class ScaleVisibilityConstraint
    extends VisibilityConstraint {

    private double maxScale;
    private double minScale;

    /**
     * Gets the value of the maxScale property.
     * 
     */
    public double getMaxScale() {
        return maxScale;
    }

    /**
     * Sets the value of the maxScale property.
     * 
     */
    public void setMaxScale(double value) {
        this.maxScale = value;
    }

    /**
     * Gets the value of the minScale property.
     * 
     */
    public double getMinScale() {
        return minScale;
    }

    /**
     * Sets the value of the minScale property.
     * 
     */
    public void setMinScale(double value) {
        this.minScale = value;
    }

}
