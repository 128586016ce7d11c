/*
 * Serializable wrapper around a list of layer names, set to an empty list at construction and
 * reached through plain accessors.
 */
package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "NamedLayersList")
@XmlAccessorType(XmlAccessType.FIELD)
public class NamedLayersList implements Serializable {

    /**
     * Jackson's NON_EMPTY rule drops this list from JSON while it is empty or null.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private List<String> namedLayersList;

    public NamedLayersList(){
        namedLayersList=new ArrayList<>();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getNamedLayersList() {
        return namedLayersList;
    }

    public void setNamedLayersList(List<String> namedLayersList) {
        this.namedLayersList = namedLayersList;
    }
}
