/*
 * Declares the Long data type, adding no fields to AbstractDataType; "Long" is both its Jackson
 * type name and its JAXB type name.
 */
package com.zalberio.midev.service.common.json.datatypes.v1;

import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@JsonTypeName("Long")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Long")
@SuppressWarnings("serial")
public class LongType
    extends AbstractDataType {

}
