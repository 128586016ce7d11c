/*
 * Length on paper as a number with a unit, for example value 2.5 with uom INCH, and
 * @JsonPropertyOrder writes value before uom in JSON.
 */
package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@JsonPropertyOrder({"value", "uom"})
@XmlType(name = "PaperLength")
@XmlAccessorType(XmlAccessType.FIELD)
public class PaperLength implements Serializable {

    // Primitive double, so a missing value reads as 0.0, while a missing uom stays null.
    private double value;
    private PaperUnit uom;

    public double getValue() {
        return this.value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public PaperUnit getUom() {
        return this.uom;
    }

    public void setUom(PaperUnit uom) {
        this.uom = uom;
    }

}
