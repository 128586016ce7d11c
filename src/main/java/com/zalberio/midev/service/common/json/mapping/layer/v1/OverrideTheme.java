/*
 * Theme that adds a single AbstractStyle to what Theme carries; the style is marked required for
 * XML binding and is otherwise stored and returned unchecked.
 */
package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.zalberio.midev.persistence.json.jackson.style.AbstractStyle;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "OverrideTheme")
@XmlAccessorType(XmlAccessType.FIELD)
public class OverrideTheme extends Theme {

    @XmlElement(name = "Style", required = true)
    protected AbstractStyle style;

    public AbstractStyle getStyle() {
        return this.style;
    }

    public void setStyle(AbstractStyle value) {
        this.style = value;
    }

}
