package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.zalberio.midev.service.common.json.JsonObjectAssertions;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A Layer of Labels.
 * <p>
 * Java class for LabelLayer complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LabelLayer")
public class LabelLayer extends Layer {

    /**
     * A collection of LabelSource.
     */
    @XmlElement(name = "LabelSource", required = true)
    private List<LabelSource> labelSource = new ArrayList<>();

    /**
     * Gets the value of the labelSource property.
     */
    public List<LabelSource> getLabelSource() {
        // Returns the live list, not a copy.
        return labelSource;
    }

    /**
     * Sets the value of the labelSource property.
     */
    public void setLabelSource(List<LabelSource> value) {
        // The check runs before assignment, so a rejected list leaves the previous one in place.
        JsonObjectAssertions.assertLabelSource(value, "labelSource");
        this.labelSource = value;
    }

    @JsonIgnore
    public List<LabelSource> addLabelSource(LabelSource labelSource) {
        // Appends without the check the setter applies, into whatever list is current, including
        // one passed to the setter.
        this.labelSource.add(labelSource);
        return this.labelSource;
    }
}
