/*
 * Serializable ordered list of label themes, started empty so themes can be appended one at a time
 * with addLabelTheme.
 */
package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LabelThemeList")
@XmlAccessorType(XmlAccessType.FIELD)
public class LabelThemeList implements Serializable {

    @XmlElement(name = "LabelTheme", required = true)
    private List<LabelTheme> labelTheme;

    public LabelThemeList(){
        labelTheme=new ArrayList<>();
    }

    public List<LabelTheme> getLabelTheme() {
        return this.labelTheme;
    }

    /**
     * Stores the given list as is, so later calls to addLabelTheme append to the caller's list.
     */
    public void setLabelTheme(List<LabelTheme> labelTheme) {
        this.labelTheme = labelTheme;
    }

    @JsonIgnore
    public void addLabelTheme(LabelTheme labelTheme){
        this.labelTheme.add(labelTheme);
    }
}
