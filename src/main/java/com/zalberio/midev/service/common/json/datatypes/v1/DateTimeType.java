/*
 * Declares the DateTime data type with no fields beyond AbstractDataType; "DateTime" serves as its
 * Jackson type name and its JAXB type name.
 */
package com.zalberio.midev.service.common.json.datatypes.v1;

import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@JsonTypeName("DateTime")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DateTime")
@SuppressWarnings("serial")
public class DateTimeType
    extends AbstractDataType {

}
