package com.zalberio.midev.service.common.json.mapping.layer.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for VerticalAlignmentType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="VerticalAlignmentType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="TOP"/>
 *     &lt;enumeration value="MIDDLE"/>
 *     &lt;enumeration value="BOTTOM"/>
 *     &lt;enumeration value="BASELINE"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "VerticalAlignmentType")
@XmlEnum
public enum VerticalAlignmentType {

    TOP,
    MIDDLE,
    BOTTOM,
    BASELINE;

    public String value() {
        return name();
    }

    /**
     * Enum.valueOf throws IllegalArgumentException for an unknown name and NullPointerException
     * for null.
     */
    public static VerticalAlignmentType fromValue(String v) {
        return valueOf(v);
    }

}
