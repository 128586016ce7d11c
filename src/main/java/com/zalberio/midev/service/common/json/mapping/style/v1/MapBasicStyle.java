/*
 * Abstract base for the MapBasic styles, with no members. Its @XmlSeeAlso registers the six
 * concrete subclasses with JAXB, so a context built from this base or from Style can bind any of
 * them.
 */
package com.zalberio.midev.service.common.json.mapping.style.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MapBasicStyle")
@XmlSeeAlso(value={MapBasicAreaStyle.class, MapBasicCompositeStyle.class, MapBasicFontStyle.class, 
                   MapBasicLineStyle.class, MapBasicPointStyle.class, MapBasicTextStyle.class})
public abstract class MapBasicStyle extends Style
{
}
