/*
 * Response that holds a list of MapDescriptions entries. The field is stored and returned as
 * given, so it is null until setMapDescriptions is called and it shares the caller's list.
 */
package com.zalberio.midev.service.common.json.mapping.v1;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MapsResponse")
public class MapsResponse implements Serializable 
{
    private List<MapDescriptions> m_mapDescriptions;

    public MapsResponse()
    {
        
    }

    public List<MapDescriptions> getMapDescriptions()
    {
        return m_mapDescriptions;
    }

    public void setMapDescriptions(List<MapDescriptions> mapDescriptions)
    {
        this.m_mapDescriptions = mapDescriptions;
    }

}
