/*
 * Lists the size-spread methods, each tied to its exact XML string; value() returns that string
 * and fromValue() maps it back, so each pair must stay matched.
 */
package com.zalberio.midev.service.common.json.mapping.layer.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB for Java style class for SpreadBySizeMethod.
 * 
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="SpreadBySizeMethod">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="SquareRoot"/>
 *     &lt;enumeration value="Logarithm"/>
 *     &lt;enumeration value="Constant"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "SpreadBySizeMethod")
@XmlEnum
public enum SpreadBySizeMethod {

    @XmlEnumValue("SquareRoot")
    SQUARE_ROOT("SquareRoot"),
    @XmlEnumValue("Logarithm")
    LOGARITHM("Logarithm"),
    @XmlEnumValue("Constant")
    CONSTANT("Constant");
    /**
     * This is the schema string, not name(): SQUARE_ROOT holds "SquareRoot".
     */
    private final String value;

    SpreadBySizeMethod(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static SpreadBySizeMethod fromValue(String v) {
        // The match is exact and case-sensitive, so "SquareRoot" gives SQUARE_ROOT, while
        // "SQUARE_ROOT" falls through.
        for (SpreadBySizeMethod c: SpreadBySizeMethod.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Any unmatched input, including null, ends here.
        throw new IllegalArgumentException(v);
    }

}
