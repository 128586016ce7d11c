package com.zalberio.midev.service.common.json.mapping.layer.v1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of LabelBins which define the match values and the label properties to be applied
 * when said match value is true in the IndividualValueTheme.
 * <p>
 * Java class for LabelBinList complex type.
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LabelBinList")
public class LabelBinList implements Serializable {

    /**
     * A LabelBin.
     */
    @XmlElement(name = "LabelBin", required = true)
    protected List<LabelBin> labelBin;

    /**
     * Gets the value of the labelBin property.
     */
    public List<LabelBin> getLabelBin() {
        // No setter exists; the list is created on first access and bins are added through the
        // returned live list.
        if (labelBin == null) {
            labelBin = new ArrayList<LabelBin>();
        }
        return this.labelBin;
    }

}
