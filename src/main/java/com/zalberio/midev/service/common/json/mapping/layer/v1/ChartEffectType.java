/*
 * Two chart effects, where FLAT keeps its own name as text and AS_3_D is read and written as
 * "AS3D". BarLayer returns FLAT when none is set.
 */
package com.zalberio.midev.service.common.json.mapping.layer.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ChartEffectType.
 */
@XmlType(name = "ChartEffectType")
@XmlEnum
public enum ChartEffectType {

    FLAT("FLAT"),
    @XmlEnumValue("AS3D")
    AS_3_D("AS3D");
    private final String value;

    ChartEffectType(String v)
    {
        value = v;
    }

    public String value()
    {
        return value;
    }

    /**
     * Matches the stored text, so "AS_3_D" throws IllegalArgumentException.
     */
    public static ChartEffectType fromValue(String v)
    {
        for (ChartEffectType c : ChartEffectType.values())
        {
            if (c.value.equals(v))
            {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
