package com.zalberio.midev.service.common.json.mapping.layer.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for IDWInterpolator complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IDWInterpolator")
public class IDWInterpolator extends Interpolator {

    /**
     * This field has no annotation, yet FIELD access still binds it, under the Java name
     * searchRadius rather than a capitalised element name.
     */
    private int searchRadius;

    /**
     * Maximum number of trackpoints used for each Interpolation.
     */
    @XmlElement(name = "MaxPoints")
    private int maxPoints;

    /**
     * Used as exponent of distance weight.
     */
    @XmlElement(name = "Exponent")
    private int exponent;

    /**
     * Aggregation Method for IDW.
     */
    @XmlAttribute(name = "aggregationMethod", required = true)
    private AggregationMethod aggregationMethod;

    public int getSearchRadius() {
        return searchRadius;
    }

    public void setSearchRadius(int searchRadius) {
        this.searchRadius = searchRadius;
    }

    /**
     * Gets the value of the maxPoints property.
     */
    public int getMaxPoints() {
        // Primitive int, so a missing MaxPoints reads as 0 and cannot be told apart from an
        // explicit 0.
        return maxPoints;
    }

    /**
     * Sets the value of the maxPoints property.
     */
    public void setMaxPoints(int value) {
        this.maxPoints = value;
    }

    /**
     * Gets the value of the exponent property.
     */
    public int getExponent() {
        return exponent;
    }

    /**
     * Sets the value of the exponent property.
     */
    public void setExponent(int value) {
        this.exponent = value;
    }

    /**
     * Gets the value of the aggregationMethod property.
     */
    public AggregationMethod getAggregationMethod() {
        // No default is applied here: this returns null until set, although the attribute is
        // required.
        return aggregationMethod;
    }

    /**
     * Sets the value of the aggregationMethod property.
     */
    public void setAggregationMethod(AggregationMethod value) {
        this.aggregationMethod = value;
    }

}
