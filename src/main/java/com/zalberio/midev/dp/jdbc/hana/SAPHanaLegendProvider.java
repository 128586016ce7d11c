package com.zalberio.midev.dp.jdbc.hana;

import com.zalberio.midev.data.DataAccessException;
import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.LegendAggregate;
import com.zalberio.midev.data.LegendMetadata;
import com.zalberio.midev.dp.jdbc.IJDBCTable;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.jdbc.mapcatalog.MapCatalog;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;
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
import com.zalberio.midev.util.LegendMetadataKey;
import com.zalberio.midev.util.LegendUtilities;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Builds legend metadata for a SAP HANA table by grouping its records by
 * style and geometry type.
 */
public final class SAPHanaLegendProvider {

    /** Use the OGC 'ST_' standard. */
    private static final String NATIVE_GEOMETRY_TYPE_FUNCTION = ".ST_GeometryType()";

    private static final Logger LOG = LoggerFactory
            .getLogger(SAPHanaLegendProvider.class);

    private final IJDBCTable m_table;

    /**
     * Holds only the most recently computed key and result; a call with a different key recomputes
     * and replaces it.
     */
    private Map.Entry<LegendMetadataKey, LegendMetadata> m_legendMetadata;

    /**
     * @param table
     *            the table to build legends for.
     */
    public SAPHanaLegendProvider(final IJDBCTable table) {
        m_table = table;
    }

    /**
     * @param descriptionColumn
     *            the column supplying legend descriptions; can be null.
     * @param view
     *            the view envelope, part of the cache key.
     * @return legendMetadata
     */
    public LegendMetadata getLegendMetadata(final String descriptionColumn,
            final Envelope view) {
        // The view takes part only in the cache key; none of the generated queries restrict rows
        // by it.
        final LegendMetadataKey key = new LegendMetadataKey(descriptionColumn,
                view);
        // On a cache hit the stored result is returned without opening a connection.
        if (JdbcDataAccessUtilities.contains(key, m_legendMetadata)) {
            return m_legendMetadata.getValue();
        } else {

            // A table with no default geometry gets an empty legend rather than an error, and
            // nothing is cached for it.
            final int geometryIndex = FeatureUtilities
                    .getDefaultGeometryIndex(m_table.getMetadata());
            if (geometryIndex < 0) {
                return new LegendMetadata(Collections
                        .<LegendAggregate> emptyList());
            }

            final String geometryColumn = m_table.getMetadata()
                    .getAttributeDefinitions().get(geometryIndex).getName();
            // Assumes the attribute at the default geometry index is a geometry definition. Its
            // default style is the first fallback for rows without a MapBasic value.
            final IStyle defaultStyle = ((IGeometryAttributeDefinition) m_table
                    .getMetadata().getAttributeDefinitions()
                    .get(geometryIndex)).getDefaultStyle();

            // -1 means no style column. The queries then group by geometry type alone, and every
            // row falls back to a default style.
            final int styleIndex = FeatureUtilities.getDefaultStyleIndex(
                    m_table.getMetadata(), geometryIndex);

            final String styleColumn;
            if (styleIndex == -1) {
                styleColumn = null;
            } else {
                styleColumn = m_table.getMetadata().getAttributeDefinitions()
                        .get(styleIndex).getName();
            }

            // Requires a named table definition; any other definition type fails this cast with
            // ClassCastException.
            final JDBCNamedTableDefinition tableDefinition = (JDBCNamedTableDefinition) m_table
                    .getDefinition();
            final DataSourceEntityDescription entityDescription = tableDefinition
                    .getEntityDescription();
            final FilterToSQL filterToSQL = m_table.getDefinition()
                    .getFilterToSQL();
            // this will find all the styles and geometry types, and count the
            // number of each of them.
            final String styleQuery = SAPHanaLegendProvider.getStyleQuery(
                    styleColumn, geometryColumn, entityDescription,
                    filterToSQL);

            SAPHanaLegendProvider.LOG
                    .debug("Finding unique style/geometry type combinations: "
                            + styleQuery);
            // Opened here and closed in the outer finally, after both result sets are closed.
            final Connection connection = m_table.getDataSource()
                    .obtainConnection();
            try {
                // A missing catalog entry leaves the catalog style null, the last fallback.
                final Entry entry = MapCatalog.getEntrySilently(
                        entityDescription, connection);
                final IStyle mapCatalogStyle = entry == null ? null : entry
                        .getDefaultStyle();

                // Each row is one distinct style/geometry-type pair with its record count.
                final ResultSet resultSet = JDBCUtilities.executeSelect(
                        connection, styleQuery, null, false);
                try {
                    final List<LegendAggregate> aggregates = new ArrayList<LegendAggregate>();
                    while (resultSet.next()) {
                        String mapBasic = null;
                        if (styleColumn != null) {
                            mapBasic = resultSet
                                    .getString("STYLE_COLUMN");
                        }

                        final String geometryType = resultSet
                                .getString("GEOMETRY_TYPE_COLUMN");
                        // Groups whose geometry type is null or empty are skipped, so their
                        // records are not counted in the legend.
                        if (StringUtils.isEmpty(geometryType)) {
                            continue;
                        }
                        final long count = resultSet
                                .getLong("COUNT_COLUMN");

                        final String description;
                        if (descriptionColumn != null) {
                            // One extra query per grouped row when a description column is given.
                            // It runs on the same connection while the outer result set is still
                            // open.
                            final String descriptionQuery = SAPHanaLegendProvider
                                    .getDescriptionQuery(styleColumn,
                                            geometryColumn, descriptionColumn,
                                            mapBasic, geometryType, count,
                                            entityDescription, filterToSQL);

                            SAPHanaLegendProvider.LOG
                                    .debug("Finding most used description for a unique style/geometry type combination: "
                                            + descriptionQuery);
                            final ResultSet rs = JDBCUtilities.executeSelect(
                                    connection, descriptionQuery, null, false);
                            try {
                                // Only the first row is read. When the count is above one, the
                                // query orders by descending frequency, so this is the most common
                                // non-null description.
                                description = rs.next() ? rs.getString(1)
                                        : null;
                            } finally {
                                DbUtils.closeQuietly(rs);
                            }
                        } else {
                            description = null;
                        }

                        // mapbasic style could be null, in which case use the
                        // layer default style.
                        final IStyle style;
                        // Fallback order: the row's MapBasic value, then the geometry column's
                        // default style, then the map catalog style; style can still end up null.
                        if (mapBasic == null) {
                            if (defaultStyle == null) {
                                style = mapCatalogStyle;
                            } else {
                                style = defaultStyle;
                            }
                        } else {
                            style = MapBasicStyleConvertor.getStyle(mapBasic);
                        }
                        // Throws IllegalArgumentException for an unmapped type, which abandons the
                        // whole legend.
                        final GeometryType dataSourceGeometryType = SAPHanaLegendProvider
                                .parseGeometryType(geometryType);
                        // Different MapBasic strings can convert to equal styles, so rows are
                        // merged by style and geometry type, not by raw string.
                        final int indexOfDuplicateStyle = LegendUtilities
                                .indexOfDuplicateStyle(style,
                                        dataSourceGeometryType, aggregates);

                        if (indexOfDuplicateStyle == -1) {
                            // This is a new style so create new aggregate.
                            final LegendAggregate aggregate = new LegendAggregate(
                                    style, dataSourceGeometryType, count,
                                    description);
                            aggregates.add(aggregate);
                        } else {
                            // Dataset contains duplicate style so new aggregate
                            // count must be summed with the original
                            final LegendAggregate oldLegendAggregate = aggregates
                                    .get(indexOfDuplicateStyle);
                            // Example: counts 3 and 5 for the same style and type give one
                            // aggregate of 8. The merged aggregate keeps the first row's
                            // description.
                            final long updatedCount = oldLegendAggregate
                                    .getCount()
                                    + count;
                            final LegendAggregate aggregate = new LegendAggregate(
                                    oldLegendAggregate.getStyle(),
                                    oldLegendAggregate.getGeometryType(),
                                    updatedCount, oldLegendAggregate
                                            .getDescription());

                            // Removing and re-adding moves the merged aggregate to the end of the
                            // list.
                            aggregates.remove(indexOfDuplicateStyle);
                            aggregates.add(aggregate);
                        }
                    }
                    final LegendMetadata legendMetadata = LegendUtilities
                            .createLegendMetadata(aggregates);
                    // Cached only after every row has been read; an exception leaves the previous
                    // cache entry in place.
                    m_legendMetadata = new AbstractMap.SimpleEntry<LegendMetadataKey, LegendMetadata>(
                            key, legendMetadata);
                    return legendMetadata;
                } finally {
                    DbUtils.closeQuietly(resultSet);
                }
            } catch (final SQLException e) {
                // Only the message is carried over; the SQLException is not attached as a cause.
                throw new DataAccessException(e.getMessage());
            } finally {
                DbUtils.closeQuietly(connection);
            }
        }
    }

    /**
     * Given a geometry type from the database, turn it into a geometry type
     * from the data access package.
     * 
     * @param geometryType
     *            type
     * @return translated type
     */
    private static GeometryType parseGeometryType(final String geometryType) {
        final GeometryType result;
        // Matching ignores case. Multi line strings map to MULTI_CURVE, and circular strings are
        // treated as LINE_STRING.
        if (geometryType.equalsIgnoreCase("ST_Point")) {
            result = GeometryType.POINT;
        } else if (geometryType.equalsIgnoreCase("ST_MultiPoint")) {
            result = GeometryType.MULTI_POINT;
        } else if (geometryType.equalsIgnoreCase("ST_LineString")) {
            result = GeometryType.LINE_STRING;
        } else if (geometryType.equalsIgnoreCase("ST_MultiLineString")) {
            result = GeometryType.MULTI_CURVE;
        } else if (geometryType.equalsIgnoreCase("ST_Polygon")) {
            result = GeometryType.POLYGON;
        } else if (geometryType.equalsIgnoreCase("ST_MultiPolygon")) {
            result = GeometryType.MULTI_POLYGON;
        } else if (geometryType.equalsIgnoreCase("ST_GEOMETRYCOLLECTION")) {
            result = GeometryType.MULTI_FEATURE_GEOMETRY;
        } else if (geometryType.equalsIgnoreCase("ST_CircularString")) {
            // a circular string is a curve, drawn as a line
            result = GeometryType.LINE_STRING;
        } else {
            // shouldn't get here.
            throw new IllegalArgumentException("Unknown geometry type: "
                    + geometryType);
        }
        return result;
    }

    /**
     * Generates an SQL query that will return all of the unique combinations of
     * records that have the same mapbasic style and geometry type. It also
     * returns a count of records for each of these combinations.
     * 
     * @param styleColumn
     *            name of the mapbasic style column. Can be null.
     * @param geometryColumn
     *            name of the geometry column.
     * @param entityDescription
     *            the table
     * @param filterToSQL
     *            used to convert the filter to sql.
     * @return The sql query.
     */
    private static String getStyleQuery(final String styleColumn,
            final String geometryColumn,
            final DataSourceEntityDescription entityDescription,
            final FilterToSQL filterToSQL) {

        // Result shape, with S and G standing for the quoted style and geometry names: SELECT S AS
        // STYLE_COLUMN, c.G.ST_GeometryType() AS GEOMETRY_TYPE_COLUMN, COUNT(*) AS COUNT_COLUMN
        // FROM table c GROUP BY S,c.G.ST_GeometryType()
        final StringBuilder sb = new StringBuilder("SELECT ");

        // getLegendMetadata reads these aliases by name, so they must stay in step with the
        // getString/getLong calls there.
        if (styleColumn != null) {
            sb.append(filterToSQL.quoteIdentifier(styleColumn));
            // if there is a column containing mapbasic styles, then include it
            // in the result set, aliased to STYLE_COLUMN.
            sb.append(" AS ").append("STYLE_COLUMN").append(',');
        }
        sb.append(" c.");
        sb.append(filterToSQL.quoteIdentifier(geometryColumn));
        // Applies the type function to the geometry column through the alias c, using method-call
        // syntax.
        sb.append(SAPHanaLegendProvider.NATIVE_GEOMETRY_TYPE_FUNCTION);
        // include the geometry type as well, aliased to GEOMETRY_TYPE_COLUMN.
        sb.append(" AS ").append("GEOMETRY_TYPE_COLUMN");
        // include the count, aliased to COUNT_COLUMN.
        sb.append(", COUNT(*) AS ").append("COUNT_COLUMN");
        sb.append(" FROM ");
        sb.append(filterToSQL.getEntityReferenceFromDescription(entityDescription));
        sb.append(" c");

        // The GROUP BY list must repeat the non-aggregated select items: the style column when
        // present, then the same geometry-type expression.
        sb.append(" GROUP BY ");

        if (styleColumn != null) {
            sb.append(filterToSQL.quoteIdentifier(styleColumn));
            sb.append(',');
        }
        sb.append("c.");
        sb.append(filterToSQL.quoteIdentifier(geometryColumn));
        sb.append(SAPHanaLegendProvider.NATIVE_GEOMETRY_TYPE_FUNCTION);

        return sb.toString();
    }

    /**
     * Builds an SQL query that finds the description of records with a given
     * style and geometry type. If these parameters match only one record
     * then the query does not need to group.
     * 
     * @param styleColumn
     *            name of the mapbasic style column. Can be null.
     * @param geometryColumn
     *            the geometry column of the table.
     * @param descriptionColumn
     *            the name of the description column.
     * @param mapbasic
     *            the mapbasic style for which to check.
     * @param geometryType
     *            the geometry type to check for.
     * @param count
     *            number count of this style/geometry combination
     * @param entityDescription
     *            description of the table
     * @param filterToSQL
     *            used to convert filters to sql.
     * @return The sql query to find the description value that appears most
     *         commonly for the given style/geometry type combination.
     */
    private static String getDescriptionQuery(final String styleColumn,
            final String geometryColumn, final String descriptionColumn,
            final String mapbasic, final String geometryType,
            final long count, final DataSourceEntityDescription entityDescription,
            final FilterToSQL filterToSQL) {

        // Either null or a complete style predicate ending in " AND ", so the caller can append
        // the geometry condition directly.
        String styleExpression;
        if (styleColumn == null) {
            styleExpression = null;
        } else {
            styleExpression = filterToSQL.quoteIdentifier(styleColumn);

            // A group with a null style needs IS NULL, because a comparison with NULL matches no
            // rows in SQL.
            if (mapbasic == null) {
                styleExpression = styleExpression + " IS NULL";
            } else {
                // escape single quotes so the style value stays a literal
                styleExpression = styleExpression + "='" + mapbasic.replace("'", "''") + "'";
            }

            styleExpression = styleExpression + " AND ";
        }

        final StringBuilder query = new StringBuilder();
        // With exactly one record no grouping is needed: the single match is that record. Its
        // description may be null, unlike in the grouped branch.
        if (count == 1) {
            // just need the final select since we only have one sample.
            query.append("SELECT ");
            query.append(filterToSQL.quoteIdentifier(descriptionColumn));
            query.append(" FROM ");
            query.append(filterToSQL.getEntityReferenceFromDescription(entityDescription));
            query.append(" c WHERE ");
            if (styleColumn != null) {
                query.append(styleExpression);
            }
            query.append(" c.");
            query.append(filterToSQL.quoteIdentifier(geometryColumn));
            query.append(SAPHanaLegendProvider.NATIVE_GEOMETRY_TYPE_FUNCTION);
            query.append("='");
            query.append(geometryType);
            query.append("'");
        } else {
            // The outer select keeps only the description column. Ordering by cnt descending puts
            // the most frequent value first, and ties come back in no defined order.
            query.append("SELECT description FROM (");
            // do a select of all unique combinations of description values,
            // where the style and geometry type matches. Also count the number
            // of times each combination appears in the database.
            // The most common description will have the highest count value
            // after we've finished and can then be taken as the legend
            // description.
            query.append("SELECT ");
            query.append(filterToSQL.quoteIdentifier(descriptionColumn));
            query.append(" AS description, COUNT(*) as cnt FROM ");
            query.append(filterToSQL.getEntityReferenceFromDescription(entityDescription));
            query.append(" c WHERE ");
            query.append(filterToSQL.quoteIdentifier(descriptionColumn));
            query.append("  IS NOT NULL AND ");
            if (styleColumn != null) {
                query.append(styleExpression);
            }
            query.append("c.");
            query.append(filterToSQL.quoteIdentifier(geometryColumn));
            query.append(SAPHanaLegendProvider.NATIVE_GEOMETRY_TYPE_FUNCTION);
            query.append("='");
            query.append(geometryType);
            // Style and geometry type are fixed by the WHERE clause, so the groups differ only by
            // description.
            query.append("' GROUP BY ");
            if (styleColumn != null) {
                query.append(filterToSQL.quoteIdentifier(styleColumn));
                query.append(',');
            }
            query.append("c.");
            query.append(filterToSQL.quoteIdentifier(geometryColumn));
            query.append(SAPHanaLegendProvider.NATIVE_GEOMETRY_TYPE_FUNCTION);
            query.append(",");
            query.append(filterToSQL.quoteIdentifier(descriptionColumn));

            query.append(") as foo ORDER BY cnt DESC");
        }

        return query.toString();
    }

}
