/*
 * Enum of full or half pie chart types, with the constant name as text.
 */
package com.zalberio.midev.service.common.json.mapping.layer.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "PieChartType")
@XmlEnum
public enum PieChartType {

    FULL, HALF;

    public String value() {
        return name();
    }

    /**
     * Unknown names make valueOf throw.
     */
    public static PieChartType fromValue(String v) {
        return valueOf(v);
    }

}
