/*
 * Style variant that holds a list of Inflection entries. Because the list is created on first
 * read, callers can add entries to the list returned by getInflections without first setting one.
 */
package com.zalberio.midev.service.common.json.mapping.style.v1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GridStyle")
public final class GridStyle extends Style
{
    private List<Inflection> m_inflections;

    public List<Inflection> getInflections()
    {
        // If the field is null, either because it was never set or because setInflections was
        // passed null, it is replaced with a new empty list, so this getter never returns null.
        if (m_inflections == null)
        {
            m_inflections = new ArrayList<Inflection>();
        }

        return m_inflections;
    }

    public void setInflections(List<Inflection> inflections)
    {
        m_inflections = inflections;
    }
}
