/*
 * Label source identified only by a name, held as a required XML attribute. getName and setName
 * both pass the name to JsonObjectAssertions.assertString first, so a name the check rejects by
 * throwing is neither stored nor handed out.
 */
package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.zalberio.midev.service.common.json.JsonObjectAssertions;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "NamedLabelSource")
@XmlAccessorType(XmlAccessType.FIELD)
public class NamedLabelSource extends LabelSource {

    @XmlAttribute(name = "name", required = true)
    private String name;

    public String getName() {
        JsonObjectAssertions.assertString(name, "name");
        return name;
    }

    public void setName(String value) {
        JsonObjectAssertions.assertString(value, "name");
        this.name = value;
    }

}
