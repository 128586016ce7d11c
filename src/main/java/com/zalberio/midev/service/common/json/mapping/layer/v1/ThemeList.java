package com.zalberio.midev.service.common.json.mapping.layer.v1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB for Java style class for ThemeList element.
 * 
 * <p>
 * 
 * <pre>
 * &lt;complexType name="ThemeList">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Theme" type="Theme" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ThemeList")
public class ThemeList implements Serializable {
	/**
	 * Entries are declared as the abstract Theme, so each one is an instance of a subclass, bound
	 * through the classes registered on Theme.
	 */
	@XmlElement(name = "Theme", required = true)
	protected List<Theme> theme;

	/**
	 * Gets the value of the theme property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the theme property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getTheme().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link com.zalberio.midev.service.common.json.mapping.layer.v1.Theme }
	 * 
	 * 
	 */
	public List<Theme> getTheme() {
		// Created on demand, so callers never receive null. The returned list is live, and adding
		// to it adds themes to this object.
		if (theme == null) {
			theme = new ArrayList<Theme>();
		}
		return this.theme;
	}

}
