package com.zalberio.midev.service.common.json.mapping.layer.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB for Java style class for RangeThemeType.
 * 
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="RangeThemeType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="EqualCount"/>
 *     &lt;enumeration value="EqualRange"/>
 *     &lt;enumeration value="NaturalBreak"/>
 *     &lt;enumeration value="StandardDeviation"/>
 *     &lt;enumeration value="BiQuantile"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 * 
 */
@XmlType(name = "RangeThemeType")
@XmlEnum
public enum RangeThemeType {

    /**
     * Divides the range of feature values into equal-sized ranges.
     * 
     */
    @XmlEnumValue("EqualCount")
    EQUAL_COUNT("EqualCount"),

    /**
     * Divides the range of feature values into custom ranges, where each range is the same size.
     * 
     */
    @XmlEnumValue("EqualRange")
    EQUAL_RANGE("EqualRange"),

    /**
     * Scans the relative differences between values and breaks them up to form clusters of values where the differences
     * are minimized between values and maximized between clusters.
     * 
     */
    @XmlEnumValue("NaturalBreak")
    NATURAL_BREAK("NaturalBreak"),

    /**
     * Splits up the range of feature values according to standard deviations from the mean.
     * 
     */
    @XmlEnumValue("StandardDeviation")
    STANDARD_DEVIATION("StandardDeviation"),

    /**
     * Creates two sets of RangeBins, one for the left hand values, and one for the right hand values. Values which fall
     * exactly on the center line are split up.
     * 
     */
    @XmlEnumValue("BiQuantile")
    BI_QUANTILE("BiQuantile");
    /**
     * This is the string written to and read from XML, and it differs from the constant name. For
     * example, EQUAL_COUNT is stored as "EqualCount".
     */
    private final String value;

    RangeThemeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive match on the XML string. "NaturalBreak" gives NATURAL_BREAK, while
     * "NATURAL_BREAK" or "naturalbreak" throw IllegalArgumentException carrying the input. A null
     * input matches nothing and also throws IllegalArgumentException.
     */
    public static RangeThemeType fromValue(String v) {
        for (RangeThemeType c : RangeThemeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
