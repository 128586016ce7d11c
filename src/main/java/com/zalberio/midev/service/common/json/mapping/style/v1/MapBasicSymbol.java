/*
 * Abstract base for symbols that derives from GeoJsonObject rather than Style. @XmlSeeAlso
 * registers its three concrete kinds so JAXB can bind whichever one a MapBasicPointStyle holds.
 */
package com.zalberio.midev.service.common.json.mapping.style.v1;

import com.zalberio.midev.service.common.json.GeoJsonObject;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MapBasicSymbol")
@XmlSeeAlso(value={MapBasic30Symbol.class, MapBasicBitmapSymbol.class, MapBasicFontSymbol.class})
public abstract class MapBasicSymbol extends GeoJsonObject
{
}
