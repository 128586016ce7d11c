package com.zalberio.midev.service.common.json.feature.v1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zalberio.midev.service.common.json.common.BoundParameterListDeserializer;

import java.io.Serializable;
import java.util.List;

/**
 * A pojo object representation of a parameters block containting a Jackson POJO
 * object implementation
 * 
 * The following is an example of the parameters block
 * "parameters":
 * [{
 *   "name":"string",
 *   "description":"string",
 *   "value":{
 *      "valueType":"Integer|Date|String|Float|Double|Boolean|DateTime",
 *      "value": 3
 *   }
 * }]
 */
@JsonDeserialize(using=BoundParameterListDeserializer.class)
public class BoundParameterList implements Serializable {
	/**
	 * Holds the list exactly as passed in. It is null when "parameters" is absent, and callers
	 * share the same reference.
	 */
	private final List<BoundParameter> m_list;
	@JsonCreator
	public BoundParameterList(@JsonProperty("parameters") List<BoundParameter> list) {
		m_list = list;
	}
	
	/**
	 * Written under "parameters", the same key the creator reads, so serialized output can be read
	 * back.
	 */
	@JsonProperty("parameters")
	public List<BoundParameter> getBoundParameter() {
		return m_list;
	}
}
