/*
 * Holds the name, optional description and typed value of one parameter. The fields are final, so
 * each instance is fixed once the constructor returns and can only be read through the getters.
 */
package com.zalberio.midev.service.common.json.feature.v1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.zalberio.midev.service.common.json.common.BoundParameterDeserializerJson;
import com.zalberio.midev.service.common.json.datatypes.v1.AttributeValue;

import java.io.Serializable;

/**
 * Unknown JSON properties are skipped instead of failing the read, and reading this type goes
 * through BoundParameterDeserializerJson.
 */
@JsonNaming(PropertyNamingStrategy.UpperCamelCaseStrategy.class)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonDeserialize(using=BoundParameterDeserializerJson.class)
public class BoundParameter implements Serializable {
	private final String m_name;
	private final String m_description;
	private final AttributeValue m_value;
	
	/**
	 * Name and value are marked required, while description may be absent and then stays null.
	 */
	@JsonCreator
	public BoundParameter(
	        @JsonProperty(required=true, value="name") String name,
	        @JsonProperty("description") String description,
	        @JsonProperty(required=true, value="value") AttributeValue value)
	{
		m_name = name;
		m_description = description;
		m_value = value;
		
	}
	
	public String getName() {
		return m_name;
	}
	
	public String getDescription() {
		return m_description;
	}
	
	public AttributeValue getValue() {
		return m_value;
	}
}
