/*
 * Which part of a style to apply, written as the capitalised word, so COLOR maps to "Color".
 */
package com.zalberio.midev.service.common.json.mapping.layer.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ApplyStylePart.
 */
@XmlType(name = "ApplyStylePart")
@XmlEnum
public enum ApplyStylePart {

    @XmlEnumValue("Color")
    COLOR("Color"),
    @XmlEnumValue("Size")
    SIZE("Size"),
    @XmlEnumValue("All")
    ALL("All");
    private final String value;

    ApplyStylePart(String v)
    {
        value = v;
    }

    public String value()
    {
        return value;
    }

    /**
     * The match is exact and case-sensitive. "COLOR" or null finds nothing and throws
     * IllegalArgumentException with the input as its message.
     */
    public static ApplyStylePart fromValue(String v)
    {
        for (ApplyStylePart c : ApplyStylePart.values())
        {
            if (c.value.equals(v))
            {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
