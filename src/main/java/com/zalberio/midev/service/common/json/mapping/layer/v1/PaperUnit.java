/*
 * Enum of eight length units, each bound to XML by a capitalized word such as "Centimeter" that is
 * kept in value.
 */
package com.zalberio.midev.service.common.json.mapping.layer.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "PaperUnit")
@XmlEnum
public enum PaperUnit {

    @XmlEnumValue("Centimeter")
    CENTIMETER("Centimeter"),
    @XmlEnumValue("Inch")
    INCH("Inch"),
    @XmlEnumValue("Millimeter")
    MILLIMETER("Millimeter"),
    @XmlEnumValue("Pica")
    PICA("Pica"),
    @XmlEnumValue("Point")
    POINT("Point"),
    @XmlEnumValue("Pixel")
    PIXEL("Pixel"),
    @XmlEnumValue("Twip")
    TWIP("Twip"),
    @XmlEnumValue("Meter")
    METER("Meter");

    private final String value;

    PaperUnit(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches on that word, not on the constant name, and the match is case-sensitive: "Inch"
     * gives INCH, while "INCH" or null finds no match and throws IllegalArgumentException carrying
     * the input.
     */
    public static PaperUnit fromValue(String v) {
        for (PaperUnit c : PaperUnit.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
