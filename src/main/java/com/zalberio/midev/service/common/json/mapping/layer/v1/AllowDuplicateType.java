/*
 * Duplicate scopes whose text form is the exact constant name, such as "ALL".
 */
package com.zalberio.midev.service.common.json.mapping.layer.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AllowDuplicateType.
 */
@XmlType(name = "AllowDuplicateType")
@XmlEnum
public enum AllowDuplicateType {

    INTERLAYER,
    INTRALAYER,
    ALL;

    public String value() {
        return name();
    }

    /**
     * Case-sensitive: "all" throws IllegalArgumentException and null throws NullPointerException.
     */
    public static AllowDuplicateType fromValue(String v) {
        return valueOf(v);
    }

}
