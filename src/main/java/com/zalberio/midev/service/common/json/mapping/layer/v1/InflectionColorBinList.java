package com.zalberio.midev.service.common.json.mapping.layer.v1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of colors to be used by a Theme if Inflections are computed.
 * <p>
 * Java class for InflectionColorBinList complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InflectionColorBinList", propOrder = {
        "inflectionColorBin"
})
public class InflectionColorBinList implements Serializable {

    /**
     * A Bin that has an Inflection.
     */
    @XmlElement(name = "InflectionColorBin", required = true)
    protected List<InflectionColorBin> inflectionColorBin;

    /**
     * Gets the value of the inflectionColorBin property.
     */
    public List<InflectionColorBin> getInflectionColorBin() {
        // There is no setter. The list is created on first access, so this never returns null, and
        // callers add bins to the returned live list.
        if (inflectionColorBin == null) {
            inflectionColorBin = new ArrayList<InflectionColorBin>();
        }
        return this.inflectionColorBin;
    }

}
