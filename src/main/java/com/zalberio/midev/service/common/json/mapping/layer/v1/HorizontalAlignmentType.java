package com.zalberio.midev.service.common.json.mapping.layer.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for HorizontalAlignmentType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="HorizontalAlignmentType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="LEFT"/>
 *     &lt;enumeration value="CENTER"/>
 *     &lt;enumeration value="RIGHT"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "HorizontalAlignmentType")
@XmlEnum
public enum HorizontalAlignmentType {

    LEFT,
    CENTER,
    RIGHT;

    /**
     * The constant's own name, so it matches the schema strings LEFT, CENTER and RIGHT exactly.
     */
    public String value() {
        return name();
    }

    /**
     * valueOf is case-sensitive. "left" throws IllegalArgumentException, and null throws
     * NullPointerException.
     */
    public static HorizontalAlignmentType fromValue(String v) {
        return valueOf(v);
    }

}
