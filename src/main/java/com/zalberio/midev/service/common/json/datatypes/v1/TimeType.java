/*
 * Declares the Time data type, adding no fields to AbstractDataType; "Time" is both its Jackson
 * type name and its JAXB type name.
 */
package com.zalberio.midev.service.common.json.datatypes.v1;

import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@JsonTypeName("Time")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Time")
@SuppressWarnings("serial")
public class TimeType
    extends AbstractDataType {

}
