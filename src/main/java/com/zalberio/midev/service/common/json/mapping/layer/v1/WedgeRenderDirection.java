package com.zalberio.midev.service.common.json.mapping.layer.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for WedgeRenderDirection.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="WedgeRenderDirection">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="CLOCKWISE"/>
 *     &lt;enumeration value="COUNTER_CLOCKWISE"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "WedgeRenderDirection")
@XmlEnum
public enum WedgeRenderDirection {

    CLOCKWISE,
    COUNTER_CLOCKWISE;

    public String value() {
        return name();
    }

    /**
     * Enum.valueOf throws IllegalArgumentException for an unknown name and NullPointerException
     * for null.
     */
    public static WedgeRenderDirection fromValue(String v) {
        return valueOf(v);
    }

}
