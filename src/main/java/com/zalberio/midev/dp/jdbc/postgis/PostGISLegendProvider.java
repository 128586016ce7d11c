/*
 * Builds legend entries for a PostGIS table by grouping its rows on the style column and the
 * geometry type and counting each group. getLegendMetadata runs one grouped query from
 * getStyleQuery. For each group it may run a second query from getDescriptionQuery to pick a
 * description. It then resolves the group's style and maps the PostGIS type name to a GeometryType
 * through geometryTypeFromDataSourceGeometryType. Groups that end up with the same style and
 * geometry type are merged by summing their counts. All queries share one connection, which
 * getLegendMetadata opens and closes itself.
 */
package com.zalberio.midev.dp.jdbc.postgis;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.LegendAggregate;
import com.zalberio.midev.data.LegendMetadata;
import com.zalberio.midev.dp.jdbc.IJDBCTable;
import com.zalberio.midev.dp.jdbc.IJDBCTableMetadata;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.jdbc.mapcatalog.MapCatalog;
import com.zalberio.midev.dp.jdbc.postgis.exception.PostGISDataAccessRuntimeException;
import com.zalberio.midev.dp.jdbc.postgis.exception.UnknownGeometryTypeException;
import com.zalberio.midev.dp.mapcatalog.Entry;
import com.zalberio.midev.dp.sql.support.internal.FilterToSQL;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.logging.LoggerFactory;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.mapbasic.MapBasicStyleConvertor;
import com.zalberio.midev.util.LegendUtilities;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Holds only the table to read; each legend request opens and releases its own connection.
 */
final class PostGISLegendProvider {

    private static final Logger LOG = LoggerFactory.getLogger(PostGISLegendProvider.class);

    private final IJDBCTable m_jdbcTable;

    PostGISLegendProvider(IJDBCTable jdbcTable) {
        m_jdbcTable = jdbcTable;
    }

    /**
     * A null descriptionColumn skips every per-group description query, so every aggregate gets a
     * null description.
     */
    LegendMetadata getLegendMetadata(String descriptionColumn, Envelope view) {
        IJDBCTableMetadata metadata = m_jdbcTable.getMetadata();

        int geometryIndex = FeatureUtilities.getDefaultGeometryIndex(metadata.getAttributeDefinitions());
        // Without a default geometry attribute there is nothing to group on, so an empty legend is
        // returned before any database access.
        if (geometryIndex < 0) {
            return new LegendMetadata(Collections.<LegendAggregate>emptyList());
        }

        String geometryColumn = metadata.getAttributeDefinitions().get(geometryIndex).getName();

        // The attribute at the default geometry index is cast to IGeometryAttributeDefinition, so
        // it must be one.
        IGeometryAttributeDefinition geomAttributeDef =
                (IGeometryAttributeDefinition) metadata.getAttributeDefinitions().get(geometryIndex);

        IStyle defaultStyle = geomAttributeDef.getDefaultStyle();

        int styleIndex = FeatureUtilities.getDefaultStyleIndex(metadata, geometryIndex);
        // A styleIndex of -1 means no style column; the null name then drops the style column from
        // both queries and from row reading.
        String styleColumn = styleIndex == -1 ? null : metadata.getAttributeDefinitions().get(styleIndex).getName();

        JDBCNamedTableDefinition tableDefinition = (JDBCNamedTableDefinition) m_jdbcTable.getDefinition();
        DataSourceEntityDescription entityDescription = tableDefinition.getEntityDescription();

        FilterToSQL filterToSQL = m_jdbcTable.getDefinition().getFilterToSQL();

        String quotedGeomColumn = filterToSQL.quoteIdentifier(geometryColumn);

        final String geometryTypeClause;
        // Geography values are converted to geometry through WKB first, so GeometryType is always
        // applied to a geometry value.
        if (PostGISUtilities.isGeography(geomAttributeDef)) {
            geometryTypeClause = "GeometryType(ST_GeomFromWKB(ST_AsBinary(" + quotedGeomColumn + ")))";
        } else {
            geometryTypeClause = "GeometryType(" + quotedGeomColumn + ')';
        }

        // The same clause text is reused in the description queries, so their WHERE matches
        // exactly what was grouped here.
        String styleQuery = getStyleQuery(styleColumn, geometryTypeClause, entityDescription, filterToSQL);

        LOG.debug("Finding unique style/geometry type combinations: " + styleQuery);

        Connection connection = m_jdbcTable.getDataSource().obtainConnection();

        try {
            Entry entry = MapCatalog.getEntrySilently(entityDescription, connection);
            // The map catalog entry may be absent, giving a null fallback style.
            IStyle mapCatalogStyle = entry == null ? null : entry.getDefaultStyle();

            ResultSet resultSet = JDBCUtilities.executeSelect(connection, styleQuery, null, false);
            try {
                List<LegendAggregate> aggregates = new ArrayList<>();

                while (resultSet.next()) {
                    String mapbasic = null;
                    // The STYLE_COLUMN alias exists in the query only when there is a style
                    // column, so it is read only then.
                    if (styleColumn != null) {
                        mapbasic = resultSet.getString("STYLE_COLUMN");
                    }

                    String geometryType = resultSet.getString("GEOMETRY_TYPE_COLUMN");
                    // GeometryType yields NULL for null geometries, so that group is skipped and
                    // its rows are left out of the legend.
                    if (StringUtils.isEmpty(geometryType)) {
                        continue;
                    }

                    final long count = resultSet.getLong("COUNT_COLUMN");

                    String description = null;
                    if (descriptionColumn != null) {
                        // One extra query runs per group, on the same connection, while the outer
                        // result set is still open.
                        String descriptionQuery = getDescriptionQuery(styleColumn, geometryTypeClause, descriptionColumn,
                                mapbasic, geometryType, count, entityDescription, filterToSQL);

                        LOG.debug("Finding most used description for a unique style/geometry type combination: " + descriptionQuery);

                        ResultSet rs = JDBCUtilities.executeSelect(connection, descriptionQuery, null, false);
                        try {
                            // Only the first row is used: the single matching row when count is 1,
                            // otherwise the most frequent non-null description.
                            if (rs.next()) {
                                description = rs.getString(1);
                            }
                        } finally {
                            DbUtils.closeQuietly(rs);
                        }
                    }

                    IStyle style;
                    // Style precedence: the row's MapBasic string, then the geometry attribute's
                    // default style, then the map catalog style, which may be null.
                    if (mapbasic == null) {
                        if (defaultStyle == null) {
                            style = mapCatalogStyle;
                        } else {
                            style = defaultStyle;
                        }
                    } else {
                        style = MapBasicStyleConvertor.getStyle(mapbasic);
                    }

                    // An unlisted type name raises an unchecked exception that is not caught
                    // below, so it aborts the whole legend; the finally blocks still close the
                    // result set and connection.
                    GeometryType dataSourceGeometryType = geometryTypeFromDataSourceGeometryType(geometryType);

                    // Different MapBasic strings can convert to the same style, so groups are
                    // merged again on style and geometry type.
                    int indexOfDuplicateStyle = LegendUtilities.indexOfDuplicateStyle(style, dataSourceGeometryType, aggregates);
                    if (indexOfDuplicateStyle == -1) {
                        LegendAggregate aggregate = new LegendAggregate(style, dataSourceGeometryType, count, description);
                        aggregates.add(aggregate);
                    } else {
                        // Example: an existing aggregate with count 5 and a new row with count 3
                        // become one aggregate with count 8, keeping the first style and
                        // description.
                        LegendAggregate oldLegendAggregate = aggregates.get(indexOfDuplicateStyle);

                        long updatedCount = oldLegendAggregate.getCount() + count;

                        LegendAggregate aggregate = new LegendAggregate(
                                oldLegendAggregate.getStyle(),
                                oldLegendAggregate.getGeometryType(),
                                updatedCount, oldLegendAggregate.getDescription());

                        // Removing and re-adding moves the merged aggregate to the end of the
                        // list.
                        aggregates.remove(indexOfDuplicateStyle);
                        aggregates.add(aggregate);
                    }
                }

                return LegendUtilities.createLegendMetadata(aggregates);

            } finally {
                DbUtils.closeQuietly(resultSet);
            }
        } catch (SQLException e) {
            // SQL failures are rethrown unchecked, with the original exception as the cause.
            throw new PostGISDataAccessRuntimeException(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(connection);
        }
    }

    /**
     * Matching ignores case through toLowerCase, so "MULTILINESTRING" maps to MULTI_CURVE and
     * "GEOMETRYCOLLECTION" to MULTI_FEATURE_GEOMETRY.
     */
    private GeometryType geometryTypeFromDataSourceGeometryType(String dataSourceGeometryType) {
        switch (dataSourceGeometryType.toLowerCase()) {
            case "point":
                return GeometryType.POINT;
            case "linestring":
                return GeometryType.LINE_STRING;
            case "polygon":
                return GeometryType.POLYGON;
            case "geometrycollection":
                return GeometryType.MULTI_FEATURE_GEOMETRY;
            case "multipoint":
                return GeometryType.MULTI_POINT;
            case "multilinestring":
                return GeometryType.MULTI_CURVE;
            case "multipolygon":
                return GeometryType.MULTI_POLYGON;
            default:
                throw new UnknownGeometryTypeException(dataSourceGeometryType);
        }
    }

    /**
     * Example with style column style: SELECT style AS STYLE_COLUMN,GeometryType(geom) AS
     * GEOMETRY_TYPE_COLUMN, COUNT(*) AS COUNT_COLUMN FROM table GROUP BY
     * style,GEOMETRY_TYPE_COLUMN, with identifiers quoted by filterToSQL.
     */
    private static String getStyleQuery(String styleColumn, String geometryTypeClause,
                                        DataSourceEntityDescription entityDescription,
                                        FilterToSQL filterToSQL) {
        StringBuilder sb = new StringBuilder("SELECT ");
        if (styleColumn != null) {
            sb.append(filterToSQL.quoteIdentifier(styleColumn))
                    .append(" AS ").append("STYLE_COLUMN").append(',');
        }
        sb.append(geometryTypeClause).append(" AS ").append("GEOMETRY_TYPE_COLUMN")
                .append(", COUNT(*) AS ").append("COUNT_COLUMN")
                .append(" FROM ")
                .append(filterToSQL.getEntityReferenceFromDescription(entityDescription))
                .append(" GROUP BY ");
        if (styleColumn != null) {
            sb.append(filterToSQL.quoteIdentifier(styleColumn)).append(',');
        }
        // PostgreSQL accepts an output alias in GROUP BY, so the type expression need not be
        // repeated.
        sb.append("GEOMETRY_TYPE_COLUMN");
        return sb.toString();
    }

    private static String getDescriptionQuery(String styleColumn, String geometryTypeClause,
                                              String descriptionColumn, String mapbasic, String geometryType,
                                              long count,
                                              DataSourceEntityDescription entityDescription,
                                              FilterToSQL filterToSQL) {

        String styleExpression;
        // When a style column exists, the predicate carries its own trailing " AND ", so callers
        // append it directly before the geometry condition.
        if (styleColumn == null) {
            styleExpression = null;
        } else {
            styleExpression = filterToSQL.quoteIdentifier(styleColumn);
            if (mapbasic == null) {
                // A null style value must be matched with IS NULL, because = NULL never matches
                // any row.
                styleExpression += " IS NULL";
            } else {
                // Single quotes are doubled for the SQL literal; for example, a'b becomes 'a''b'.
                styleExpression += "='" + mapbasic.replace("'", "''") + '\'';
            }
            styleExpression += " AND ";
        }

        StringBuilder query = new StringBuilder();
        // A group of one row needs no ranking, and this branch does not exclude nulls, so the
        // description can come back null.
        if (count == 1) {
            // Special case when there is only one feature which is added to the legend
            query.append("SELECT ").append(filterToSQL.quoteIdentifier(descriptionColumn))
                    .append(" FROM ")
                    .append(filterToSQL.getEntityReferenceFromDescription(entityDescription))
                    .append(" WHERE ");
            if (styleColumn != null) {
                query.append(styleExpression);
            }
            query.append(geometryTypeClause).append(" = '").append(geometryType).append('\'');
        } else {
            // For larger groups, non-null descriptions are counted per value in a subquery and
            // ordered by count, most frequent first; if every description is null, no row returns.
            query.append("SELECT ")
                    .append("description")
                    .append(" FROM (")
                    .append("SELECT ").append(filterToSQL.quoteIdentifier(descriptionColumn)).append(" AS description, COUNT(*) as cnt")
                    .append(" FROM ")
                    .append(filterToSQL.getEntityReferenceFromDescription(entityDescription))
                    .append(" WHERE ")
                    .append(filterToSQL.quoteIdentifier(descriptionColumn)).append("  IS NOT NULL AND ");
            if (styleColumn != null) {
                query.append(styleExpression);
            }
            query.append(geometryTypeClause).append(" = '").append(geometryType);
            query.append("' GROUP BY ");
            if (styleColumn != null) {
                query.append(filterToSQL.quoteIdentifier(styleColumn)).append(", ");
            }
            // Style and geometry type are fixed by the WHERE clause, so grouping effectively
            // happens by description alone.
            query.append(geometryTypeClause).append(',').append(filterToSQL.quoteIdentifier(descriptionColumn));
            query.append(") as foo ORDER BY cnt DESC");
        }
        return query.toString();
    }
}
