/*
 * Gives every table a name that XML writes as an attribute, and lists the three concrete table
 * types so JAXB binds them wherever a Table is expected.
 */
package com.zalberio.midev.service.common.json.table.v1;

import com.zalberio.midev.service.common.json.GeoJsonObject;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Base class of the tables that a layer draws from.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Table")
@XmlSeeAlso({MemoryTable.class, NamedTable.class, ViewTable.class})
public abstract class Table extends GeoJsonObject {
	// Written as an XML attribute named name, not a child element. Field access lets JAXB read it
	// without going through the accessors.
	@XmlAttribute(name = "name")
	protected String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
