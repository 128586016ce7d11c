package com.zalberio.midev.service.common.json.mapping.layer.v1;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * How the size of a chart is graduated: the method that spreads the sizes, and the data value that gets the base size.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Graduation")
public class Graduation implements Serializable {

    /**
     * Either field may be null. The boxed Double keeps "no data value" apart from 0.0.
     */
    protected SpreadBySizeMethod method;
    protected Double dataValue;

    /**
     * Gets the value of the method property.
     * 
     */
    public SpreadBySizeMethod getMethod() {
        return method;
    }

    /**
     * Sets the value of the method property.
     * 
     */
    public void setMethod(SpreadBySizeMethod value) {
        // Not checked against the data value. The two are set on their own.
        this.method = value;
    }

    /**
     * Gets the value of the dataValue property.
     * 
     */
    public Double getDataValue() {
        return dataValue;
    }

    /**
     * Sets the value of the dataValue property.
     * 
     */
    public void setDataValue(Double value) {
        this.dataValue = value;
    }
}
