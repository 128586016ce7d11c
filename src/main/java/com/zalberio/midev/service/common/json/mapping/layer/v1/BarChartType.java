/*
 * Bar chart layouts as constant-named text, and BarLayer.getChartType returns MULTIPLE when none
 * is set.
 */
package com.zalberio.midev.service.common.json.mapping.layer.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for BarChartType.
 */
@XmlType(name = "BarChartType")
@XmlEnum
public enum BarChartType {

    MULTIPLE,
    STACKED;

    public String value() {
        return name();
    }

    public static BarChartType fromValue(String v) {
        return valueOf(v);
    }

}
