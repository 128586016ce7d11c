/*
 * Enum of two label orientation choices whose text form is just the constant name.
 */
package com.zalberio.midev.service.common.json.mapping.layer.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LabelRelativeOrientationType")
@XmlEnum
public enum LabelRelativeOrientationType {

    PARALLEL, FOLLOW_PATH;

    public String value() {
        return name();
    }

    /**
     * Needs the exact constant name, for example "FOLLOW_PATH"; any other text makes valueOf
     * throw.
     */
    public static LabelRelativeOrientationType fromValue(String v) {
        return valueOf(v);
    }

}
