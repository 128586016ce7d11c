/*
 * Prepares column hints for a PostGIS table before passing them to the shared attribute definition
 * provider. It resolves the table's schema and queries its spatial columns. Each spatial column is
 * marked as a geometry attribute and given a coordinate system, extents, the PostGIS version and a
 * geometry column type; a spatial column without a hint gets a new one added to the caller's list.
 * Columns whose data type mentions serial are then made read-only. Only named table definitions
 * are accepted.
 */
package com.zalberio.midev.dp.jdbc.postgis;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.jdbc.AttributeDefinitionProvider;
import com.zalberio.midev.dp.jdbc.IAttributeDefinitionProvider;
import com.zalberio.midev.dp.jdbc.IExtentsProvider;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;
import com.zalberio.midev.dp.jdbc.core.JDBCIndex;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.jdbc.postgis.exception.CoordSysNotFoundException;
import com.zalberio.midev.dp.jdbc.postgis.exception.PostGISDataAccessRuntimeException;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.metadata.Metadata;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;

/**
 * PostGIS specific provider of attribute definitions for a {@link JDBCNamedTableDefinition}
 */
final class PostGISAttributeDefinitionProvider implements IAttributeDefinitionProvider {

    /**
     * Version text copied into the metadata of every spatial column hint under the PostGIS product
     * version key.
     */
    private final String m_postgisVersion;

    /**
     * Shared by all instances; computes extents for non-geography spatial columns that have none
     * yet.
     */
    private static final IExtentsProvider EXTENTS_PROVIDER = new PostGISExtentsProvider();

    PostGISAttributeDefinitionProvider(String postgisVersion) {
        m_postgisVersion = postgisVersion;
    }

    @Override
    public AttributeDefinitionCollection create(IJDBCTableDefinition tableDefinition, Connection connection, List<ColumnHint> columnHints, List<JDBCIndex> indices, IAttributeValueHandlerFactory attributeValueHandlerFactory, boolean isReadOnly) {
        // The schema lookup and the spatial query need an entity name, which only named
        // definitions carry; any other definition fails with IllegalStateException.
        if (!(tableDefinition instanceof JDBCNamedTableDefinition)) {
            throw new IllegalStateException();
        }

        JDBCNamedTableDefinition namedTableDefinition = (JDBCNamedTableDefinition) tableDefinition;
        String schema = JdbcDataAccessUtilities.getSchema(connection, namedTableDefinition, PostGISQueries.getSchemaQuery());
        DataSourceEntityDescription entityDescription = namedTableDefinition.getEntityDescription();
        String tableName = entityDescription.getEntityName();

        // Spatial hints are completed first, so the serial check below also sees hints added here;
        // both steps edit the list in place before the generic provider reads it.
        updateColumnHintsWithSpatialInfo(columnHints, connection, tableName, schema);
        updateReadOnlyForSerialColumn(columnHints);

        return AttributeDefinitionProvider.getInstance().create(namedTableDefinition, connection, columnHints, indices, attributeValueHandlerFactory, isReadOnly);
    }

    private void updateReadOnlyForSerialColumn(List<ColumnHint> columnHints) {
        for (ColumnHint columnHint : columnHints) {
            // Hints with no columnDataType entry are left unchanged.
            Metadata dataType = columnHint.getMetadata().get("columnDataType");
            if(dataType != null) {
                // The match is case-insensitive and by substring, so serial, bigserial and SERIAL4
                // all make the column read-only.
                if (dataType.getValue().toLowerCase().contains("serial")) {
                    columnHint.setReadOnly(true);
                }
            }
        }
    }

    void updateColumnHintsWithSpatialInfo(List<ColumnHint> columnHints, Connection connection, String tableName, String schema) {
        // Each row gives the column name, SRID and geometry type name in positions 1 to 3 for the
        // spatial columns of this schema and table.
        ResultSet resultSet = JDBCUtilities.executeSelect(connection, PostGISQueries.getSpatialColumnsQuery(schema, tableName), null, false);

        try {
            while (resultSet.next()) {
                String columnName = resultSet.getString(1);
                int srid = resultSet.getInt(2);
                String geometryType = resultSet.getString(3);

                ColumnHint columnHint = ColumnHint.getColumnHint(columnHints, columnName);
                // if there was no corresponding ColumnHint for a spatial column then create a new one
                if (columnHint == null) {
                    columnHint = new ColumnHint(columnName);
                    columnHints.add(columnHint);
                }

                columnHint.setAttributeType(AttributeType.FEATURE_GEOMETRY);
                if (srid <= 0) {
                    columnHint.getMetadata().put("SRID", String.valueOf(srid));
                }
                columnHint.getMetadata().put(PostGISUtilities.POSTGIS_PRODUCT_VERSION, m_postgisVersion);

                // A spatial info already on the hint wins; the SRID is only used to build one when
                // none exists, and an SRID of zero or below then fails with
                // CoordSysNotFoundException instead of being looked up.
                SpatialInfo spatialInfo = columnHint.getSpatialInfo();
                if (spatialInfo == null) {
                    if (srid <= 0) {
                        throw new CoordSysNotFoundException();
                    }
                    CoordSys coordSys = JdbcDataAccessUtilities.findSRS(srid);
                    spatialInfo = SpatialInfo.create(coordSys);
                    columnHint.setSpatialInfo(spatialInfo);
                }

                // Extents already on the hint are kept, and geography columns, as judged from the
                // hint metadata, get none computed here.
                if (columnHint.getExtents() == null) {
                    Metadata columnMetadata = columnHint.getMetadata();
                    if (!PostGISUtilities.isGeography(columnMetadata)) {
                        columnHint.setExtents(EXTENTS_PROVIDER.getExtents(schema, tableName, columnName, spatialInfo, connection));
                    }
                }

                // An unknown type name fails here, after this column's hint has already been
                // changed by the steps above.
                setGeometryType(columnHint, geometryType);

            }
        } catch (PostGISDataAccessRuntimeException e) {
            // Already the module's own exception, so it is rethrown as is rather than wrapped a
            // second time.
            throw e;
        } catch (Exception e) {
            // Anything else, including SQLException from reading rows and IllegalArgumentException
            // from an unknown geometry type, is wrapped with its message kept.
            throw new PostGISDataAccessRuntimeException(e.getMessage(), e);
        } finally {
            // Closes the result set whether the loop ends normally or throws; closeQuietly ignores
            // a null set and suppresses close errors.
            DbUtils.closeQuietly(resultSet);
        }
    }

    /**
     * Maps a PostGIS type name to a GeometryType name stored under GeometryColumnType; for example
     * MultiPolygon becomes MULTIPOLYGON and stores MULTI_POLYGON. A null type name leaves the
     * metadata untouched.
     */
    private void setGeometryType(ColumnHint columnHint, String geometryType) {
        if (geometryType != null) {
            PostGISGeometryType columnGeometryType;
            try {
                // Uppercasing lets mixed-case names match the enum constants; a name with no
                // constant is reported with its original text.
                columnGeometryType = PostGISGeometryType.valueOf(geometryType.toUpperCase());
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("Invalid geometry type column: " + geometryType);
            }

            // Each M variant maps to the same type as its plain form; multi-linestrings and
            // multi-curves both become MULTI_CURVE, collections and plain GEOMETRY become
            // MULTI_FEATURE_GEOMETRY, and any other constant fails.
            switch (columnGeometryType) {
                case POINT:
                case POINTM:
                    columnHint.getMetadata().put("GeometryColumnType", GeometryType.POINT.name());
                    break;
                case POLYGON:
                case POLYGONM:
                    columnHint.getMetadata().put("GeometryColumnType", GeometryType.POLYGON.name());
                    break;
                case MULTIPOINT:
                case MULTIPOINTM:
                    columnHint.getMetadata().put("GeometryColumnType", GeometryType.MULTI_POINT.name());
                    break;
                case MULTIPOLYGON:
                case MULTIPOLYGONM:
                    columnHint.getMetadata().put("GeometryColumnType", GeometryType.MULTI_POLYGON.name());
                    break;
                case LINESTRING:
                case LINESTRINGM:
                    columnHint.getMetadata().put("GeometryColumnType", GeometryType.LINE_STRING.name());
                    break;
                case MULTILINESTRING:
                case MULTILINESTRINGM:
                case MULTICURVE:
                case MULTICURVEM:
                    columnHint.getMetadata().put("GeometryColumnType", GeometryType.MULTI_CURVE.name());
                    break;
                case GEOMETRYCOLLECTION:
                case GEOMETRYCOLLECTIONM:
                case GEOMETRY:
                    columnHint.getMetadata().put("GeometryColumnType", GeometryType.MULTI_FEATURE_GEOMETRY.name());
                    break;
                default:
                    throw new IllegalArgumentException("Invalid geometry type column: " + geometryType);
            }
        }
    }

}
