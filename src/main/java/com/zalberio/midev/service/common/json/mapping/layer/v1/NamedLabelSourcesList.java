/*
 * Serializable wrapper around a list of label source names, started as an empty list.
 */
package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "NamedLabelSourcesList")
@XmlAccessorType(XmlAccessType.FIELD)
public class NamedLabelSourcesList implements Serializable {

    /**
     * Left out of JSON output while empty or null, so a fresh instance writes no list.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private List<String> namedLabelSourcesList;

    public NamedLabelSourcesList(){
        namedLabelSourcesList=new ArrayList<>();
    }

    /**
     * Returns the held list itself, so changes made through it change this object.
     */
    public List<String> getNamedLabelSourcesList() {
        return namedLabelSourcesList;
    }

    public void setNamedLabelSourcesList(List<String> namedLabelSourcesList) {
        this.namedLabelSourcesList = namedLabelSourcesList;
    }
}
