/*
 * Text style that wraps one MapBasicFontStyle; the value passes through
 * JsonObjectAssertions.assertObject both when it is written and when it is read.
 */
package com.zalberio.midev.service.common.json.mapping.style.v1;

import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.zalberio.midev.service.common.json.JsonObjectAssertions;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@JsonNaming(PropertyNamingStrategy.UpperCamelCaseStrategy.class)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MapBasicTextStyle")
public final class MapBasicTextStyle extends MapBasicStyle
{
    /**
     * Named MapBasicFontStyle as an XML element and marked required for schema generation; JSON
     * gets the same name from the UpperCamelCase naming.
     */
    @XmlElement(name = "MapBasicFontStyle", required = true)
    private MapBasicFontStyle mapBasicFontStyle;

    public MapBasicTextStyle()
    {
    }

    public MapBasicFontStyle getMapBasicFontStyle()
    {
        // The same check runs on read, so a style made by the no-argument constructor and never
        // given a font style meets assertObject on its first get.
        JsonObjectAssertions.assertObject(mapBasicFontStyle, "mapBasicFontStyle");

        return mapBasicFontStyle;
    }

    public void setMapBasicFontStyle(MapBasicFontStyle value)
    {
        JsonObjectAssertions.assertObject(value, "mapBasicFontStyle");

        mapBasicFontStyle = value;
    }
}
