/*
 * Wraps one LayerDescription as a response body; the no-argument constructor leaves it null until
 * it is set.
 */
package com.zalberio.midev.service.common.json.mapping.v1;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LayerResponse")
public final class LayerResponse implements Serializable
{
    /**
     * Written as the XML element m_layerDescription through field binding, and as the JSON
     * property layerDescription through the accessors.
     */
    private LayerDescription m_layerDescription;

    public LayerResponse()
    {
        
    }

    public LayerDescription getLayerDescription() 
    {
        return m_layerDescription;
    }

    public void setLayerDescription(LayerDescription layerDescription)
    {
        this.m_layerDescription = layerDescription;
    }

}
