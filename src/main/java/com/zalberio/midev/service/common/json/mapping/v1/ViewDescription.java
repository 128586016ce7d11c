/*
 * Bean describing a map view for Jackson and JAXB binding: a zoom distance, a center point,
 * optional bounds and a projected flag. The object fields start as null and the flag as false, and
 * each is set separately through its setter.
 */
package com.zalberio.midev.service.common.json.mapping.v1;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.zalberio.midev.persistence.json.jackson.geometry.Point;
import com.zalberio.midev.service.common.json.mapping.layer.v1.Distance;
import com.zalberio.midev.service.common.json.mapping.layer.v1.Envelope;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Jackson writes zoom and center first, and any other properties come after them.
 */
@JsonPropertyOrder( { "zoom", "center" } )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "ViewDescription" )
public class ViewDescription implements Serializable
{
  private Distance zoom = null;

  private Point center = null;

  private Envelope bounds = null;

  // Defaults to false, so a view counts as unprojected until setProjected(true) is called.
  private boolean isProjected = false;

  public ViewDescription()
  {

  }

  public Distance getZoom()
  {
    return zoom;
  }

  public void setZoom( Distance zoom )
  {
    this.zoom = zoom;
  }

  public Point getCenter()
  {
    return center;
  }

  public void setCenter( Point center )
  {
    this.center = center;
  }

  public Envelope getBounds()
  {
    return bounds;
  }

  public void setBounds( Envelope bounds )
  {
    this.bounds = bounds;
  }

  public boolean isProjected()
  {
    return isProjected;
  }

  public void setProjected( boolean isProjected )
  {
    this.isProjected = isProjected;
  }
}
