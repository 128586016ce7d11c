package com.zalberio.midev.service.data.upload.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
 *  A data source for an upload; the "type" property selects the concrete source
 *  (csv, excel, tab, shape or geojson).
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property="type")
@JsonSubTypes({
        // Maps each "type" name to its subclass. An unlisted name fails deserialization, while
        // unknown properties are ignored.
        @JsonSubTypes.Type(value = CSVDataSource.class, name = "csv"),
        @JsonSubTypes.Type(value = ExcelDataSource.class, name = "excel"),
        @JsonSubTypes.Type(value = TABDataSource.class, name = "tab"),
        @JsonSubTypes.Type(value = ShapeDataSource.class, name = "shape"),
        @JsonSubTypes.Type(value = GeoJSONDataSource.class, name = "geojson")
      })
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class AbstractDataSource implements Serializable {
// marker class
}
