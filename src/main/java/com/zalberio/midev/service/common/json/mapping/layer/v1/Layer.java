/*
 * Abstract base of layers, carrying a description, a renderable flag, visibility constraints and
 * bound parameters. @XmlSeeAlso registers the ten listed classes with JAXB so a Layer field can
 * bind to any of them. All four fields are read and written through plain getters and setters with
 * no checks.
 */
package com.zalberio.midev.service.common.json.mapping.layer.v1;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.zalberio.midev.service.common.json.GeoJsonObject;
import com.zalberio.midev.service.common.json.feature.v1.BoundParameterList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "Layer")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({NamedLayer.class, PieLayer.class, LineChartLayer.class, LabelLayer.class,
    LineLinkageLayer.class, BarLayer.class, GraduatedSymbolLayer.class, GeometryLayer.class, GridLayer.class, FeatureLayer.class})
public abstract class Layer extends GeoJsonObject {

  private String description;
  // Primitive flag starting true, so a new layer renders until it is set otherwise, and it can
  // never be null.
  private boolean renderable = true;

  // Left out of JSON output while null.
  @JsonInclude(JsonInclude.Include.NON_NULL)
  private VisibilityConstraintList visibilityConstraintList;

  // Left out of JSON output when null or empty under Jackson's NON_EMPTY rule.
  @JsonInclude(JsonInclude.Include.NON_EMPTY)
  @XmlElement(name = "parameters")
  private BoundParameterList parameters;

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public boolean isRenderable() {
    return renderable;
  }

  public void setRenderable(boolean renderable) {
    this.renderable = renderable;
  }

  public VisibilityConstraintList getVisibilityConstraintList() {
    return visibilityConstraintList;
  }

  public void setVisibilityConstraintList(VisibilityConstraintList visibilityConstraintList) {
    this.visibilityConstraintList = visibilityConstraintList;
  }

  public BoundParameterList getParameters() {
    return parameters;
  }

  public void setParameters(BoundParameterList parameters) {
    this.parameters = parameters;
  }
}
