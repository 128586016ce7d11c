/*
 * Style identified only by a name string. JsonObjectAssertions.assertString guards both setName
 * and getName, so a name left unset by the no-argument constructor is checked again when it is
 * read.
 */
package com.zalberio.midev.service.common.json.mapping.style.v1;

import com.zalberio.midev.service.common.json.JsonObjectAssertions;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NamedStyle")
public class NamedStyle extends Style
{
    private String name;

    public NamedStyle()
    {
    }

    public String getName()
    {
        JsonObjectAssertions.assertString(name, "name");

        return name;
    }

    public void setName(String value)
    {
        JsonObjectAssertions.assertString(value, "name");

        name = value;
    }
}
