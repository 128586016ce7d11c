/*
 * Entry in a MapsResponse list that pairs a name with a MapDescription and an error message.
 */
package com.zalberio.midev.service.common.json.mapping.v1;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * JSON order is name, mapDescription, errorMessage. NON_NULL skips any field left null, while an
 * empty string is still written.
 */
@JsonPropertyOrder({"name", "mapDescription", "errorMessage"})
@JsonInclude(JsonInclude.Include.NON_NULL)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MapDescriptions")
public final class  MapDescriptions implements Serializable
{
    // Under FIELD access, XML binds these m_ fields by name, so renaming them changes the XML but
    // not the JSON, which follows the accessors.
    private String m_name;
    private String m_errorMessage;
    private MapDescription m_mapDescription;

    public String getName() 
    {
       return m_name;
    }

    public void setName(String name) 
    {
        this.m_name = name;
    }

    public String getErrorMessage() 
    {
        return m_errorMessage;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.m_errorMessage = errorMessage;
    }

    public MapDescription getMapDescription() 
    {
        return m_mapDescription;
    }

    public void setMapDescription(MapDescription mapDescription) 
    {
        this.m_mapDescription = mapDescription;
    }
}
