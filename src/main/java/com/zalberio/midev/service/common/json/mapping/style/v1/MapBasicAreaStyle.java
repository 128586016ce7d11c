/*
 * MapBasic style for areas that pairs a MapBasicPen with a MapBasicBrush; neither is checked, so
 * either may be null.
 */
package com.zalberio.midev.service.common.json.mapping.style.v1;

import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * UpperCamelCase naming gives the JSON properties the names MapBasicPen and MapBasicBrush. XML,
 * bound by field under FIELD access, uses the field names mapBasicPen and mapBasicBrush.
 */
@JsonNaming(PropertyNamingStrategy.UpperCamelCaseStrategy.class)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MapBasicAreaStyle")
public class MapBasicAreaStyle extends MapBasicStyle
{
    private MapBasicPen mapBasicPen;
    private MapBasicBrush mapBasicBrush;

    public MapBasicPen getMapBasicPen() 
    { 
        return mapBasicPen; 
    }
    public void setMapBasicPen(MapBasicPen mapBasicPen)
    {
        this.mapBasicPen = mapBasicPen;
    }
    public MapBasicBrush getMapBasicBrush() { return mapBasicBrush; }
    public void setMapBasicBrush(MapBasicBrush mapBasicBrush) { this.mapBasicBrush = mapBasicBrush; }
}
