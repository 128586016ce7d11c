package com.zalberio.midev.service.common.json.datatypes.v1;

import com.zalberio.midev.service.common.json.GeoJsonObject;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Base class for the attribute values stored in datasets.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AttributeValue")
@SuppressWarnings("rawtypes")
public abstract class AttributeValue
    extends GeoJsonObject
    implements Serializable
{
}
