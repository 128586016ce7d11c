/*
 * Holds only an optional list of column attributes for a GeoJSON upload. Nothing is validated, so
 * the list may be null or empty.
 */
package com.zalberio.midev.service.data.upload.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * GeoJSON specific params for GeoJson uploads.
 *
 */
public final class GeoJSONDataSource extends AbstractDataSource {

    private final List<Attribute> columns;

    @JsonCreator
    public GeoJSONDataSource(@JsonProperty(value="columns") List<Attribute> columns) {
        this.columns = columns;
    }

    public List<Attribute> getColumns() {
        return columns;
    }
}
