package com.zalberio.midev.service.common.json.mapping.layer.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB for Java style class for SpreadBy.
 * 
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="SpreadBy">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Color"/>
 *     &lt;enumeration value="Size"/>
 *     &lt;enumeration value="None"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "SpreadBy")
@XmlEnum
public enum SpreadBy {

    @XmlEnumValue("Color")
    COLOR("Color"),
    @XmlEnumValue("Size")
    SIZE("Size"),
    @XmlEnumValue("None")
    NONE("None");
    /**
     * This is the XML form; for example, SIZE is written as "Size".
     */
    private final String value;

    SpreadBy(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Case-sensitive match on the XML form, so unknown or null input throws
     * IllegalArgumentException. When the attribute is absent, RangeThemeProperties falls back to
     * COLOR without calling this.
     */
    public static SpreadBy fromValue(String v) {
        for (SpreadBy c: SpreadBy.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
