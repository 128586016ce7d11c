/*
 * A table identified by its name, checked through JsonObjectAssertions.assertString on both set
 * and get.
 */
package com.zalberio.midev.service.common.json.table.v1;

import com.zalberio.midev.service.common.json.JsonObjectAssertions;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NamedTable")
public class NamedTable extends Table {
	@Override
	public String getName() {
		// Reads are checked too, since JAXB field access can fill name without the setter.
		JsonObjectAssertions.assertString(name, "name");
		return name;
	}

	@Override
	public void setName(String name) {
		JsonObjectAssertions.assertString(name, "name");
		this.name = name;
	}
}
