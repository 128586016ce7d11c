/*
 * Derives column hints for a table defined by an arbitrary SQL query and fills in the spatial
 * extent of its geometry column. create runs the query wrapped so that it returns no rows, reads
 * column hints from the result set metadata, and merges in the hints declared on the definition.
 * updateColumnHintsWithExtents then picks a geometry hint that still lacks extents. For it,
 * getExtents runs an ST_Extent aggregate over the same query and decodes the result through the
 * PostGIS geometry handler.
 */
package com.zalberio.midev.dp.jdbc.postgis;

import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.jdbc.IColumnHintsProvider;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCNamedQueryTableDefinition;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.jdbc.postgis.exception.PostGISDataAccessRuntimeException;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.metadata.Metadata;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Creates column hints for PostGIS named query table definitions.
 */
final class PostGISJDBCQueryColumnHintsProvider implements IColumnHintsProvider {
    private static final PostGISJDBCQueryColumnHintsProvider INSTANCE = new PostGISJDBCQueryColumnHintsProvider();

    private PostGISJDBCQueryColumnHintsProvider() {
    }

    public static PostGISJDBCQueryColumnHintsProvider getInstance() {
        return INSTANCE;
    }
    @Override
    public List<ColumnHint> create(Connection connection, IJDBCTableDefinition tableDefinition) {

        if (!(tableDefinition instanceof JDBCNamedQueryTableDefinition)) {
            throw new IllegalStateException();
        }

        JDBCNamedQueryTableDefinition queryTableDefinition = (JDBCNamedQueryTableDefinition) tableDefinition;
        // The condition 1 = 2 is never true, so only column metadata comes back and no rows are
        // fetched. PostgreSQL requires an alias such as TEMP on a subquery in FROM.
        String query = "SELECT * from(" + queryTableDefinition.getQuery() + ") TEMP where 1 = 2";

        List<ColumnHint> columnHints;
        // The statement is listed as a second resource so it is closed together with the result
        // set.
        try (ResultSet rs = JDBCUtilities.executeSelect(connection, query); Statement statement = rs.getStatement()) {
            columnHints = JDBCUtilities.createColumnHints(rs);
        }
        catch (SQLException ex) {
            throw new PostGISDataAccessRuntimeException(ex.getMessage(), ex);
        }

        // The merge runs before the extent lookup, so what the definition's hints contribute is
        // already present when extents are checked.
        JdbcDataAccessUtilities.merge(columnHints, queryTableDefinition.getColumnHints());

        updateColumnHintsWithExtents(queryTableDefinition.getQuery(), columnHints, connection);

        return columnHints;

    }


    private void updateColumnHintsWithExtents(String query, List<ColumnHint> columnHints, Connection connection) {

        // findAny returns a single geometry hint, so when there are several geometry columns only
        // one of them gets extents.
        ColumnHint geomColumnHint = columnHints.stream()
                .filter(columnHint -> columnHint.getAttributeType() == AttributeType.FEATURE_GEOMETRY)
                .findAny()
                .orElse(null);
        if (geomColumnHint == null) {
            return;
        }


        Metadata columnMeta = geomColumnHint.getMetadata();
        String columnType = "geometry";
        if (columnMeta != null && columnMeta.get("columnDataType") != null) {
            columnType = columnMeta.get("columnDataType").getValue();
        }


        // Extents are computed only when none are set and the type equals geometry, ignoring case.
        // A column whose metadata names another type, such as geography, keeps null extents.
        if (geomColumnHint.getExtents() == null && "geometry".equalsIgnoreCase(columnType)) {
            geomColumnHint.setExtents(getExtents(query, geomColumnHint.getName(), geomColumnHint.getSpatialInfo(), connection));
        }
    }

    private static Envelope getExtents(String query, String columnName, SpatialInfo spatialInfo, Connection connection) {

        Envelope result = null;
        try (ResultSet resultSet = JDBCUtilities.executeSelect(connection, getBoundsQuery(columnName, query), null, false);
             Statement statement = resultSet.getStatement()) {
            if (resultSet.next()) {
                byte[] bytes = resultSet.getBytes(1);
                // ST_Extent yields NULL when the query returns no rows or only null geometries.
                // That arrives here as null bytes and gives null extents.
                if (bytes == null) {
                    return null;
                }
                else {
                    // A temporary attribute definition lets the regular geometry handler decode
                    // the WKB bytes into a feature geometry, whose envelope becomes the result.
                    IGeometryAttributeDefinition geomAttDef = AttributeDefinitionFactory
                            .createFeatureGeometryAttributeDefinition(columnName, spatialInfo);
                    PostGISGeometryHandler geomHandler = PostGISGeometryHandlerFactory.getInstance()
                            .createHandler(geomAttDef);
                    AllType value = new AllType();
                    geomHandler.fromExternalRepresentation(bytes, value, geomAttDef);
                    result = value.getFeatureGeometry().getEnvelope();
                }
            }
        }

        catch (SQLException ex) {
            throw new PostGISDataAccessRuntimeException(ex.getMessage(), ex);
        }

        return result;
    }

    private static String getBoundsQuery(String columnName, String query) {
        // The column name is double-quoted so PostgreSQL keeps its exact case. ST_AsBinary returns
        // the extent box as WKB bytes.
        return "SELECT ST_AsBinary(ST_Extent(\"" + columnName + "\")) as Extents from (" + query + ") TEMP";
    }
}
