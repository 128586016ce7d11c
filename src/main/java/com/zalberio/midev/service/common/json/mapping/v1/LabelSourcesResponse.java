/*
 * Response that carries a list of LabelSourceDescription entries. The getter returns whatever was
 * set, including null, and never creates a list.
 */
package com.zalberio.midev.service.common.json.mapping.v1;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LabelSourcesResponse")
public final class LabelSourcesResponse implements Serializable
{
    /**
     * The singular field name appears in XML, while JSON uses the plural labelSourceDescriptions
     * taken from the accessors.
     */
    private List<LabelSourceDescription> m_labelSourceDescription;

    public List<LabelSourceDescription> getLabelSourceDescriptions()
    {
        return m_labelSourceDescription;
    }

    public void setLabelSourceDescriptions(List<LabelSourceDescription> labelSourceDescription)
    {
        this.m_labelSourceDescription = labelSourceDescription;
    }    

}
