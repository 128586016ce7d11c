package com.zalberio.midev.service.common.json.mapping.layer.v1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of LabelRangeBins which define the match values and the label properties to be applied
 * when said match value is true in the CustomRangeTheme.
 * <p>
 * Java class for LabelRangeBinList complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LabelRangeBinList", propOrder = {
        "labelRangeBin"
})
public class LabelRangeBinList implements Serializable {

    /**
     * A LabelRangeBin.
     */
    @XmlElement(name = "LabelRangeBin", required = true)
    protected List<LabelRangeBin> labelRangeBin;

    /**
     * Gets the value of the labelRangeBin property.
     */
    public List<LabelRangeBin> getLabelRangeBin() {
        // No setter exists; the list is created on first access and range bins are added through
        // the returned live list.
        if (labelRangeBin == null) {
            labelRangeBin = new ArrayList<LabelRangeBin>();
        }
        return this.labelRangeBin;
    }

}
