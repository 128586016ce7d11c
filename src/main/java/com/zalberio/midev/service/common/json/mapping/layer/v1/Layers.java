package com.zalberio.midev.service.common.json.mapping.layer.v1;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of layers.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Layers")
public class Layers implements Serializable {

    /**
     * Null until set. The list is neither copied nor checked.
     */
    protected List<Layer> layers;

    /**
     * Gets the value of the layers property.
     * 
     */
    public List<Layer> getLayers() {
        return layers;
    }

    /**
     * Sets the value of the layers property.
     * 
     */
    public void setLayers(List<Layer> value) {
        // Keeps the caller's list, so later adds or removes by the caller show through.
        this.layers = value;
    }
}
