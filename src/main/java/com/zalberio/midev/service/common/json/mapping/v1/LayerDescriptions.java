/*
 * Entry in a LayersResponse list that holds a name, a Layer and an error message.
 */
package com.zalberio.midev.service.common.json.mapping.v1;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.zalberio.midev.service.common.json.mapping.layer.v1.Layer;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * JSON order is name, layer, errorMessage. NON_NULL drops unset fields, but unlike the NON_EMPTY
 * rule on LabelSourceDescription, it still writes an empty error string.
 */
@JsonPropertyOrder({"name", "layer", "errorMessage"})
@JsonInclude(JsonInclude.Include.NON_NULL)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LayerDescriptions")
public final class LayerDescriptions implements Serializable
{
    private String m_name;
    private String m_errorMessage;
    private Layer m_layer;

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        this.m_name = name;
    }

    public String getErrorMessage()
    {
        return m_errorMessage;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.m_errorMessage = errorMessage;
    }

    public Layer getLayer()
    {
        return m_layer;
    }

    public void setLayer(Layer layer)
    {
        this.m_layer = layer;
    }
}
