/*
 * Groups a point style, a line style and an area style into one MapBasicStyle; each part is set on
 * its own and may be left null.
 */
package com.zalberio.midev.service.common.json.mapping.style.v1;

import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@JsonNaming(PropertyNamingStrategy.UpperCamelCaseStrategy.class)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MapBasicCompositeStyle")
public class MapBasicCompositeStyle extends MapBasicStyle
{
    private MapBasicPointStyle mapBasicPointStyle;

    private MapBasicLineStyle mapBasicLineStyle;

    private MapBasicAreaStyle mapBasicAreaStyle;

    /**
     * The accessors are named PointStyle, LineStyle and AreaStyle, so under Jackson's default
     * visibility the JSON keys become PointStyle, LineStyle and AreaStyle. XML, bound by field,
     * uses mapBasicPointStyle and the other field names, so renaming an accessor changes only the
     * JSON and renaming a field changes only the XML.
     */
    public MapBasicPointStyle getPointStyle(){ return mapBasicPointStyle ;}
    public void  setPointStyle(MapBasicPointStyle pointStyle){ mapBasicPointStyle = pointStyle ;}
    public MapBasicLineStyle getLineStyle(){ return mapBasicLineStyle ;}
    public void  setLineStyle(MapBasicLineStyle lineStyle){ mapBasicLineStyle = lineStyle ;}
    public MapBasicAreaStyle getAreaStyle(){ return mapBasicAreaStyle ;}
    public void  setAreaStyle(MapBasicAreaStyle areaStyle){ mapBasicAreaStyle = areaStyle ;}
}
