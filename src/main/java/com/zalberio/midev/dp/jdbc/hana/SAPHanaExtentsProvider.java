/*
 * Computes the bounding envelope of one geometry column with a single aggregate query over the
 * per-row minimum and maximum X and Y of the geometries. getExtents builds the query with
 * getBoundsQuery, reads the single result row and returns null when there is no row or the
 * aggregates are null. Any failure is wrapped in SAPHanaDataProviderRuntimeException, and the
 * statement and result set are closed quietly in every case.
 */
package com.zalberio.midev.dp.jdbc.hana;

import com.zalberio.midev.dp.jdbc.IExtentsProvider;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.commons.dbutils.DbUtils;

/**
 * Provides access to SAP HANA extents.
 */
public final class SAPHanaExtentsProvider implements IExtentsProvider {
    /**
     * The connection is supplied and owned by the caller and is not closed here; the SpatialInfo
     * is attached to the returned envelope.
     */
    public Envelope getExtents(final String schemaName,
                               final String tableName,
                               final String geometryColumnName,
                               final SpatialInfo spatialInfo,
                               final Connection connection) {
        // Both start as null so the finally block can close whichever was actually opened.
        Statement statement = null;
        ResultSet results = null;
        try {
            statement = connection.createStatement();
            results = statement.executeQuery(getBoundsQuery(geometryColumnName, schemaName, tableName));
            Envelope extents = null;
            // the aggregates are null when the table has no geometry
            if (results.next() && results.getObject("minx") != null) {
                // The columns are read by alias, in the Envelope order minx, miny, maxx, maxy.
                extents = new Envelope(results.getDouble("minx"),
                                       results.getDouble("miny"),
                                       results.getDouble("maxx"),
                                       results.getDouble("maxy"),
                                       spatialInfo);
            }
          return extents;
        } catch (final Exception ex) {
            // Any failure, SQL or otherwise, is wrapped with its message and cause.
            throw new SAPHanaDataProviderRuntimeException(ex.getMessage(), ex);
        } finally {
            // Closed in reverse order of opening; closeQuietly accepts null and ignores close
            // errors.
            DbUtils.closeQuietly(results);
            DbUtils.closeQuietly(statement);
        }
    }

    /**
     * Example: column SHAPE, schema S and table T give select Max("SHAPE".st_xmax()) as maxx,
     * Min("SHAPE".st_xmin()) as minx, Max("SHAPE".st_ymax()) as maxy, Min("SHAPE".st_ymin()) as
     * miny from "S"."T".
     */
    private static String getBoundsQuery(final String column, final String schema, final String tablename) {
        final StringBuilder strbuilder = new StringBuilder();
        
            strbuilder.append("select ");

            strbuilder.append("Max").append("(\"").append(column).append("\".").append("st_xmax()").append(") as ").append("maxx").append(", ");
            strbuilder.append("Min").append("(\"").append(column).append("\".").append("st_xmin()").append(") as ").append("minx").append(", ");
            strbuilder.append("Max").append("(\"").append(column).append("\".").append("st_ymax()").append(") as ").append("maxy").append(", ");
            strbuilder.append("Min").append("(\"").append(column).append("\".").append("st_ymin()").append(") as ").append("miny");

            // no schema: the table of the current schema
            strbuilder.append(" ").append("from").append(" ");
            // Names are double-quoted, so they are matched case-sensitively and must be given in
            // their stored case.
            if (schema != null) {
                strbuilder.append("\"").append(schema).append("\".");
            }
            strbuilder.append("\"").append(tablename).append("\"");
                
        return strbuilder.toString();
    }
}
