/*
 * Five aggregation methods whose text form is exactly the constant name, such as "SUM".
 */
package com.zalberio.midev.service.common.json.mapping.layer.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AggregationMethod.
 * 
 */
@XmlType(name = "AggregationMethod")
@XmlEnum
public enum AggregationMethod {

    AVERAGE,
    COUNT,
    MAXIMUM,
    MINIMUM,
    SUM;

    public String value() {
        return name();
    }

    /**
     * valueOf is case-sensitive: "sum" throws IllegalArgumentException and null throws
     * NullPointerException.
     */
    public static AggregationMethod fromValue(String v) {
        return valueOf(v);
    }

}
