/*
 * Declares the Geometry data type, which carries an optional Style, a styleColumn string, a Crs
 * and a bounding box list whose element type T is left to the user. JSON output puts type, crs,
 * name, style, styleColumn and bbox first in that order, with type and name coming from outside
 * this class. Each of the four fields is left out of JSON when unset.
 */
package com.zalberio.midev.service.common.json.datatypes.v1;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.zalberio.midev.service.common.geojson.v1.Crs;
import com.zalberio.midev.service.common.json.mapping.style.v1.Style;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@JsonTypeName("Geometry")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GeometryType")
@JsonPropertyOrder( { "type", "crs", "name", "style", "styleColumn", "bbox"
    })
@SuppressWarnings("serial")
public class GeometryType<T> extends AbstractDataType
{
    // Omitted from JSON output when null.
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Style style;
    // NON_EMPTY drops this property from JSON when it is null or an empty string.
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String styleColumn;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Crs crs;

    // Starts as an empty list, so a fresh instance writes no bbox to JSON; setting null also omits
    // it.
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    protected List<T> bbox = new ArrayList<T>();

	public Style getStyle() {
		return style;
	}

	public void setStyle(Style style) {
		this.style = style;
	}

	public String getStyleColumn() {
		return styleColumn;
	}

	public void setStyleColumn(String styleColumn) {
		this.styleColumn = styleColumn;
	}

	public Crs getCrs() {
		return crs;
	}

	public void setCrs(Crs crs) {
		this.crs = crs;
	}

	// Returns the live list, so callers may add elements in place without calling setBbox.
	public List<T> getBbox() {
		return bbox;
	}

	public void setBbox(List<T> bbox) {
		this.bbox = bbox;
	}
}
