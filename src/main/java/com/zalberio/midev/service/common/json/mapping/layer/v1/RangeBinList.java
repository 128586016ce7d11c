package com.zalberio.midev.service.common.json.mapping.layer.v1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB for Java style class for RangeTheme_RangeBinList element.
 * 
 * <p>
 * 
 * <pre>
 * &lt;complexType name="RangeBinList">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="RangeBin" type="RangeBin" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RangeBinList", propOrder = { "rangeBin" })
public class RangeBinList
    implements Serializable {
	// Stays null until getRangeBin is first called or unmarshalling fills it. There is no setter,
	// so the list is only changed through the reference the getter returns.
	@XmlElement(name = "RangeBin", required = true)
    protected List<RangeBin> rangeBin;

    /**
     * Gets the value of the rangeBin property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the rangeBin property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRangeBin().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link com.zalberio.midev.service.common.json.mapping.layer.v1.RangeBin }
     * 
     * 
     */
    public List<RangeBin> getRangeBin() {
        // Created on demand, so callers never receive null. Every later call returns this same
        // list, and its contents are the bins of this object.
        if (rangeBin == null) {
            rangeBin = new ArrayList<RangeBin>();
        }
        return this.rangeBin;
    }

}
