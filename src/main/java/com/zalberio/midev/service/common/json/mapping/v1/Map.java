/*
 * Top-level map object that holds a MapDescription and an optional ViewDescription. It is the only
 * class here marked @XmlRootElement, so it alone can be marshalled as an XML document root.
 */
package com.zalberio.midev.service.common.json.mapping.v1;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * UpperCamelCase naming turns the JSON keys into MapDescription and ViewDescription. NON_NULL
 * drops the view description when it is unset, which is how GeoJsonMapFactory leaves it.
 */
@JsonNaming(PropertyNamingStrategy.UpperCamelCaseStrategy.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
@XmlRootElement(name = "Map")
@XmlAccessorType(XmlAccessType.FIELD)
public class Map implements Serializable 
{
    private MapDescription mapDescription;

    private ViewDescription viewDescription;

    public Map()
    {
        
    }

    public MapDescription getMapDescription()
    {
        return mapDescription;
    }

    public void setMapDescription(MapDescription mapDescription)
    {
        this.mapDescription = mapDescription;
    }
	
    public ViewDescription getViewDescription()
    {
        return viewDescription;
    }

    public void setViewDescription(ViewDescription viewDescription)
    {
        this.viewDescription = viewDescription;
    }
}
