/*
 * Carries the options for a spreadsheet upload: an optional coordinate system name, optional x and
 * y column names and optional column attributes. Unlike the CSV source, no field is validated
 * here.
 */
package com.zalberio.midev.service.data.upload.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Excel specific params for excel uploads.
 *
 */
public final class ExcelDataSource extends AbstractDataSource {

    private final String srsName;
    private final String xColumn;
    private final String yColumn;

    /**
     * Stays null when the JSON omits "columns", so users of getColumns must handle null.
     */
    private final List<Attribute> columns;

    @JsonCreator
    public ExcelDataSource(@JsonProperty(value="srsName") String srsName,
                           @JsonProperty(value="xColumn") String xColumn,
                           @JsonProperty(value="yColumn") String yColumn,
                           @JsonProperty(value="columns") List<Attribute> columns) {

        this.srsName = srsName;
        this.xColumn = xColumn;
        this.yColumn = yColumn;
        this.columns = columns;
    }

    public String getSrsName() {
        return srsName;
    }

    public String getxColumn() {
        return xColumn;
    }

    public String getyColumn() {
        return yColumn;
    }

    public List<Attribute> getColumns() {
        return columns;
    }
}
