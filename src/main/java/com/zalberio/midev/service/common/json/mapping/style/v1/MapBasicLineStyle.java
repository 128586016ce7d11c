/*
 * MapBasic style for lines that holds a single MapBasicPen, which may be null.
 */
package com.zalberio.midev.service.common.json.mapping.style.v1;

import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@JsonNaming(PropertyNamingStrategy.UpperCamelCaseStrategy.class)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MapBasicLineStyle")
public class MapBasicLineStyle extends MapBasicStyle
{
    /**
     * Written as MapBasicPen in JSON through the UpperCamelCase naming, and as mapBasicPen in XML
     * through field binding.
     */
    private MapBasicPen mapBasicPen;

    public MapBasicPen getMapBasicPen() 
    { 
        return mapBasicPen; 
    }
    public void setMapBasicPen(MapBasicPen mapBasicPen)
    {
        this.mapBasicPen = mapBasicPen;
    }

}
