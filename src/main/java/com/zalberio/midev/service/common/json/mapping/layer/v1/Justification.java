package com.zalberio.midev.service.common.json.mapping.layer.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Allowable justification options.
 * <p>
 * Java class for justification.
 */
@XmlType(name = "Justification")
@XmlEnum
public enum Justification {

    /**
     * Left justification.
     */
    LEFT,

    /**
     * Center justification.
     */
    CENTER,

    /**
     * Right justification.
     */
    RIGHT;

    public String value() {
        return name();
    }

    /**
     * Uses valueOf, so only the exact upper-case names match; other text throws
     * IllegalArgumentException and null throws NullPointerException.
     */
    public static Justification fromValue(String v) {
        return valueOf(v);
    }

}
