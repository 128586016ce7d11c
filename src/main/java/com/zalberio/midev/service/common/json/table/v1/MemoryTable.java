/*
 * A table whose data travels inline as a feature collection, mapped to JSON by Jackson and to XML
 * by JAXB; the accessors store and return the field with no validation.
 */
package com.zalberio.midev.service.common.json.table.v1;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.zalberio.midev.persistence.json.jackson.feature.FeatureCollection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Upper-camel naming makes the JSON key for featureCollection appear as FeatureCollection.
 */
@JsonNaming(PropertyNamingStrategy.UpperCamelCaseStrategy.class)
@JsonPropertyOrder({"featureCollection", "name", "type"})
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MemoryTable")
public class MemoryTable extends Table {

	private FeatureCollection featureCollection;

	public FeatureCollection getFeatureCollection() {
		return featureCollection;
	}

	public void setFeatureCollection(FeatureCollection featureCollection) {
		this.featureCollection = featureCollection;
	}

}
