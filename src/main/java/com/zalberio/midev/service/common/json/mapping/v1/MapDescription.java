/*
 * Holds a map's name, version and layer list as a bean that Jackson and JAXB both read through its
 * fields and accessors. Null properties are left out of the JSON, and the properties are written
 * in the order name, version, layers.
 */
package com.zalberio.midev.service.common.json.mapping.v1;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.zalberio.midev.service.common.json.mapping.layer.v1.Layer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The description of a map: its name, its version and its layers, drawn in order.
 *
 */
@JsonPropertyOrder({"name", "version", "layers"})
@JsonInclude(JsonInclude.Include.NON_NULL)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MapDescription")
public final class MapDescription implements Serializable
{
    private String m_name;
    private String m_version;
    // Starts as an empty list, so a new description serialises with no layers rather than omitting
    // them. getLayers hands out this same list, so callers add layers to it directly. setLayers
    // may replace it with null, which then drops the property from the JSON.
    private List<Layer> m_layers = new ArrayList<Layer>();

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        this.m_name = name;
    }

    public String getVersion()
    {
        return m_version;
    }

    public void setVersion(String version)
    {
        this.m_version = version;
    }

    public List<Layer> getLayers()
    {
        return m_layers;
    }

    public void setLayers(List<Layer> layers)
    {
        this.m_layers = layers;
    }
}
