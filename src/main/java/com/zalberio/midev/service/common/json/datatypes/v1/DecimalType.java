/*
 * Declares the Decimal data type, which unlike the marker types carries two precision settings,
 * fractionalDigits and totalDigits, written as required XML attributes and as JSON properties
 * under the type name "Decimal".
 */
package com.zalberio.midev.service.common.json.datatypes.v1;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@JsonTypeName("Decimal")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Decimal")
@SuppressWarnings("serial")
public class DecimalType
    extends AbstractDataType
{

    /**
     * Primitive int, so an instance whose setter was never called holds 0 rather than null.
     */
    @XmlAttribute(name = "fractionalDigits", required = true)
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private int fractionalDigits;
    /**
     * Also a primitive int defaulting to 0; nothing here checks it against fractionalDigits, so
     * any pair of values is accepted.
     */
    @XmlAttribute(name = "totalDigits", required = true)
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private int totalDigits;

    public int getFractionalDigits() {
        return fractionalDigits;
    }

    public void setFractionalDigits(int fractionalDigits) {
        this.fractionalDigits = fractionalDigits;
    }

    public int getTotalDigits() {
        return totalDigits;
    }

    public void setTotalDigits(int totalDigits) {
        this.totalDigits = totalDigits;
    }

}
