package com.zalberio.midev.service.common.json.datatypes.v1;

import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * "Integer" is the id for both Jackson and JAXB. Edit the two names as a pair.
 */
@JsonTypeName("Integer")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Integer")
@SuppressWarnings("serial")
public class IntegerType
    extends AbstractDataType {

}
