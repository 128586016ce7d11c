/*
 * Builds SQL text for PostgreSQL and PostGIS lookups: the current schema, a table's geometry and
 * geography columns, whether a table is a view, and the PostGIS library version.
 */
package com.zalberio.midev.dp.jdbc.postgis;

import java.text.MessageFormat;

/**
 * Helper class providing queries for a PostgreSQL database
 */
final class PostGISQueries {

    private PostGISQueries() {}

    public static String getSchemaQuery() {
        return "SELECT CURRENT_SCHEMA()";
    }

    public static String getSpatialColumnsQuery(String schema, String tableName) {
        // In MessageFormat, a doubled single quote prints one quote, so ''{0}'' renders as '{0}'
        // with the value substituted. UNION also drops duplicate rows.
        String pattern = "SELECT f_geometry_column AS COL_NAME, srid, type " +
                "FROM GEOMETRY_COLUMNS WHERE f_table_schema = ''{0}'' AND f_table_name = ''{1}'' " +
                "UNION " +
                "SELECT f_geography_column AS COL_NAME, srid, type " +
                "FROM GEOGRAPHY_COLUMNS WHERE f_table_schema = ''{0}'' AND f_table_name = ''{1}''";
        // Arguments are escaped before formatting; for example, a'b becomes a''b inside the
        // literal.
        return MessageFormat.format(pattern, escapeLiteral(schema), escapeLiteral(tableName));
    }

    public static String getIsViewQuery(String schema, String tableName) {
        String pattern = "SELECT * FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_SCHEMA =''{0}'' " +
                " AND  TABLE_NAME = ''{1}''";

        return MessageFormat.format(pattern, escapeLiteral(schema), escapeLiteral(tableName));
    }

    public static String getPostgisVersionQuery() {
        return "SELECT postgis_lib_version()";
    }

    // Doubles single quotes so the value can be embedded in a quoted SQL literal
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
