/*
 * Four angular units whose XML text and value() are the capitalised word, so DEGREE maps to
 * "Degree".
 */
package com.zalberio.midev.service.common.json.mapping.layer.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AngularUnit.
 */
@XmlType(name = "AngularUnit")
@XmlEnum
public enum AngularUnit {

    @XmlEnumValue("Degree")
    DEGREE("Degree"),
    @XmlEnumValue("Minute")
    MINUTE("Minute"),
    @XmlEnumValue("Second")
    SECOND("Second"),
    @XmlEnumValue("Radian")
    RADIAN("Radian");
    private final String value;

    AngularUnit(String v)
    {
        value = v;
    }

    public String value()
    {
        return value;
    }

    /**
     * Scans the constants and matches the exact case-sensitive text. "degree" or null matches
     * nothing and throws IllegalArgumentException carrying the input.
     */
    public static AngularUnit fromValue(String v)
    {
        for (AngularUnit c : AngularUnit.values())
        {
            if (c.value.equals(v))
            {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
