/*
 * Single-item response that wraps one LabelSourceDescription. The constructor sets nothing, so the
 * description stays null until setLabelSourceDescription is called.
 */
package com.zalberio.midev.service.common.json.mapping.v1;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LabelSourceResponse")
public final class LabelSourceResponse implements Serializable 
{
    /**
     * The XML element takes this field's name, while the JSON property labelSourceDescription
     * comes from the accessors.
     */
    private LabelSourceDescription m_labelSourceDescription ;

    public LabelSourceResponse()
    {
        
    }

    public LabelSourceDescription getLabelSourceDescription()
    {
        return m_labelSourceDescription;
    }

    public void setLabelSourceDescription(LabelSourceDescription labelSourceDescription)
    {
        this.m_labelSourceDescription = labelSourceDescription;
    }
  
}
