package com.zalberio.midev.service.common.json.mapping.layer.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for InflectionMethod.
 */
@XmlType(name = "InflectionMethod")
@XmlEnum
public enum InflectionMethod {

    /**
     * Same number of values in each bin.
     */
    @XmlEnumValue("EqualCount")
    EQUAL_COUNT("EqualCount"),

    /**
     * Ranges in each bin are equal size.
     */
    @XmlEnumValue("EqualRange")
    EQUAL_RANGE("EqualRange");
    private final String value;

    InflectionMethod(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches the XML spelling such as "EqualCount", not the constant name; any other string, null
     * included, throws IllegalArgumentException.
     */
    public static InflectionMethod fromValue(String v) {
        for (InflectionMethod c : InflectionMethod.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
