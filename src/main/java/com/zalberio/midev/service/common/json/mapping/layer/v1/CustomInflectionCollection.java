package com.zalberio.midev.service.common.json.mapping.layer.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CustomInflectionCollection.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CustomInflectionCollection")
public class CustomInflectionCollection
        extends InflectionCollection
{

    /**
     * Required in XML, but it is null until set. Unlike BinList, the getter does not create an
     * empty instance, so callers must handle null.
     */
    @XmlElement(name = "InflectionColorBinList", required = true)
    private InflectionColorBinList inflectionColorBinList;

    /**
     * Gets the value of the inflectionColorBinList property.
     * <p/>
     *
     * @return possible object is {@link InflectionColorBinList }
     *
     */
    public InflectionColorBinList getInflectionColorBinList()
    {
        return inflectionColorBinList;
    }

    /**
     * Sets the value of the inflectionColorBinList property.
     * <p/>
     *
     * @param value allowed object is {@link InflectionColorBinList }
     *
     */
    public void setInflectionColorBinList(InflectionColorBinList value)
    {
        this.inflectionColorBinList = value;
    }

}
