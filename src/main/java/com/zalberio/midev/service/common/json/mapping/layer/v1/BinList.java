package com.zalberio.midev.service.common.json.mapping.layer.v1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for BinList.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BinList")

public class BinList implements Serializable
{
    @XmlElement(name = "Bin", required = true)
    private List<Bin> bin;

    /**
     * Gets the value of the bin property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is no set method for the bin property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getBin().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link Bin }
     *
     */
    public List<Bin> getBin()
    {
        // Never returns null. The first call on an unset list stores a new empty ArrayList, so
        // even a read can change the field.
        if (bin == null)
        {
            bin = new ArrayList<Bin>();
        }
        return this.bin;
    }

}
