/*
 * Response that holds a list of LayerDescriptions entries. The list is neither created nor copied,
 * so the getter returns the same list passed to the setter, or null if none was set.
 */
package com.zalberio.midev.service.common.json.mapping.v1;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LayersResponse")
public class LayersResponse implements Serializable 
{
    private List<LayerDescriptions> m_layerDescriptions;

    public LayersResponse()
    {
        
    }

    public List<LayerDescriptions> getLayerDescriptions()
    {
        return m_layerDescriptions;
    }

    public void setLayerDescriptions(List<LayerDescriptions> layerDescriptions)
    {
        this.m_layerDescriptions = layerDescriptions;
    }
}
