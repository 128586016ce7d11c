/*
 * Abstract root of the style types, extending GeoJsonObject. @XmlSeeAlso lists MapBasicStyle,
 * GridStyle and NamedStyle, and MapBasicStyle lists its own subclasses in turn, so JAXB reaches
 * the whole tree from here.
 */
package com.zalberio.midev.service.common.json.mapping.style.v1;

import com.zalberio.midev.service.common.json.GeoJsonObject;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Style")
@XmlSeeAlso(value={MapBasicStyle.class, GridStyle.class, NamedStyle.class})
public abstract class Style extends GeoJsonObject
{
}
