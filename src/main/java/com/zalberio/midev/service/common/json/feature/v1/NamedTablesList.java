/*
 * Mutable list of table names, bound by JAXB through the field and by Jackson through the getter
 * and setter.
 */
package com.zalberio.midev.service.common.json.feature.v1;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NamedTablesList")
public class NamedTablesList implements Serializable{
	/**
	 * Starts empty so the getter returns null only after setNamedTablesList(null), and Jackson
	 * leaves the property out when it is null or empty.
	 */
	@JsonInclude(value=JsonInclude.Include.NON_EMPTY)
    private List<String> namedTablesList = new ArrayList<String>();
	
	public NamedTablesList(){}

	public List<String> getNamedTablesList() {
		return this.namedTablesList;
	}

	public void setNamedTablesList(List<String> namedTablesList) {
		this.namedTablesList = namedTablesList;
	}
}
