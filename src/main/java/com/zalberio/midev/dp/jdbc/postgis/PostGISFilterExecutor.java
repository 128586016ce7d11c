/*
 * Turns a nearest-feature search into one PostGIS SELECT and runs it on the given connection. The
 * inner query selects the requested columns, plus an ST_Distance column when the filter names one.
 * It adds the filter's optional distance predicate, sorts by distance ascending and keeps the
 * filter's candidate count. When the caller re-orders, limits or pages, that query becomes a
 * subquery so those steps act only on the candidates. The append helpers all write into one
 * builder, so execute calls them in select, from, where, order-by order.
 */
package com.zalberio.midev.dp.jdbc.postgis;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.data.PageInfo;
import com.zalberio.midev.dp.common.OGCSQLBuilder;
import com.zalberio.midev.dp.jdbc.FilterExecutor;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.IJDBCTableMetadata;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;
import com.zalberio.midev.dp.sql.support.internal.BoundParameter;
import com.zalberio.midev.dp.sql.support.internal.FilterToSQL;
import com.zalberio.midev.dp.sql.support.internal.SQLFragment;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.util.OrderByDirection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * "Executes" {@link NearestFilter}s across connections to a PostGIS persistence
 * store.
 */
final class PostGISFilterExecutor extends FilterExecutor
{
	/**
	 * The surrounding spaces keep the alias apart from the AS before it and from any ORDER BY or
	 * LIMIT text appended after it.
	 */
	private static final String PSEUDO_TABLE = " PSEUDO_TABLE ";

	PostGISFilterExecutor(final FilterToSQL filterToSQL)
	{
		super(filterToSQL);
	}

    public ResultSet execute(final Connection connection, final Map<IJDBCTableDefinition, String> tableDefinitions,
                             final ITableMetadata tableMetadata, final SelectList selectList, final NearestFilter filter, final String orderBy,
                             final OrderByDirection direction,
                             final Map<CursorProperties, Object> cursorProperties, final Integer limit, final Integer offset)
    {
        SQLFragment.Builder<BoundParameter> queryBuilder = new SQLFragment.Builder<>();

        appendSelectClause(queryBuilder, selectList, tableMetadata, filter);
        appendFromClause(queryBuilder, tableDefinitions);
        appendWhereClause(queryBuilder, tableMetadata, filter);
        appendOrderByClause(queryBuilder, filter, tableMetadata, selectList, orderBy);

        // Keep only the nearest N candidates.
        queryBuilder.append(" LIMIT ");
        // This LIMIT follows the distance ORDER BY, so it keeps the N closest rows; with 5
        // candidates it returns the 5 smallest distances.
        queryBuilder.append(filter.getNumberOfCandidates());

        // Wrap the query above in an outer query when the result has to be re-ordered
        // (by another column or by descending distance), limited or paged.
        String distanceColumnName = filter.getDistanceColumnName();
        // An outer sort is needed when the requested order differs from the inner ascending
        // distance sort. An orderBy of "DIST" ascending with distance column dist needs none, but
        // a name column or descending distance does. When the filter has no distance column name,
        // any non-null orderBy counts as different.
        boolean applyOuterOrderBy = (orderBy != null && (!orderBy.equalsIgnoreCase(
            distanceColumnName) || direction == OrderByDirection.DESCENDING));

        // SQL allows one LIMIT per SELECT, so the caller's limit or paging goes on an outer query.
        // Sorting outside also keeps the candidate set fixed, because sorting the inner query by
        // another column would change which rows its LIMIT keeps.
        if (applyOuterOrderBy || (limit != null) || PageInfo.getPageInfo(cursorProperties) != null)
        {
            SQLFragment.Builder<BoundParameter> outerQueryBuilder = new SQLFragment.Builder<>();
            outerQueryBuilder.append("SELECT ").append('*').append(" FROM ").append('(');
            outerQueryBuilder.append(queryBuilder.toSQLFragment());
            outerQueryBuilder.append(')').append(" AS ").append(PSEUDO_TABLE);
            queryBuilder = outerQueryBuilder;

            if (applyOuterOrderBy)
                queryBuilder.append(" ORDER BY ").append(constructOrderBy(selectList, orderBy, direction));
        }

        // Apply limit, offset and/or cursor properties to limit query to
        // returned feature and pagination purpose or to enrich its SQL syntax.
        applyLimitOffsetAndPagination(cursorProperties, limit, offset, queryBuilder);

        return JDBCUtilities.executeSelect(connection, queryBuilder.toSQLFragment(), false);
    }

    private void appendSelectClause(SQLFragment.Builder<BoundParameter> queryBuilder,
                                    SelectList selectList, ITableMetadata tableMetadata, NearestFilter filter)
    {
        String selectClause = m_filterToSql.toString(selectList, (IJDBCTableMetadata) tableMetadata);
        queryBuilder.append("SELECT ").append(selectClause);

        String distanceColumnName = filter.getDistanceColumnName();

        // The distance is selected with unit conversion and given an alias; appendOrderByClause
        // then sorts by that alias rather than recomputing the distance.
        if (!StringUtils.isEmpty(distanceColumnName))
        {
            queryBuilder.append(',');
            queryBuilder.append(stDistanceQuery(filter, tableMetadata, true));
            queryBuilder.append(" AS ").append(m_filterToSql.quoteIdentifier(distanceColumnName));
        }
    }

    private void appendFromClause(SQLFragment.Builder<BoundParameter> queryBuilder, Map<IJDBCTableDefinition, String> tableDefinitions)
    {
        queryBuilder.append(" FROM ").append(buildFromClause(tableDefinitions));
    }

    private void appendWhereClause(SQLFragment.Builder<BoundParameter> queryBuilder, ITableMetadata tableMetadata, NearestFilter filter)
    {
        final SQLFragment<BoundParameter> whereClause = m_filterToSql.toSQL(filter, (IJDBCTableMetadata) tableMetadata);

        // A null fragment leaves out WHERE, so every row is ranked; PostGISFilterToSQL returns one
        // for a nearest filter without a maximum distance.
        if ((whereClause != null) && !StringUtils.isEmpty(whereClause.getSQL()))
        {
            queryBuilder.append(" WHERE ").append(whereClause);
        }
    }

    private void appendOrderByClause(SQLFragment.Builder<BoundParameter> queryBuilder, NearestFilter filter,
                                     ITableMetadata tableMetadata, SelectList selectList, String orderBy)
    {
        queryBuilder.append(" ORDER BY ");

        final String distanceColumnName = filter.getDistanceColumnName();

        // This branch is the complement of the one in appendSelectClause, so the distance
        // expression is built exactly once per query; here it is built without unit conversion.
        if (StringUtils.isEmpty(distanceColumnName))
        {
            queryBuilder.append(stDistanceQuery(filter, tableMetadata, false));
        }
        else
        {
            queryBuilder.append(m_filterToSql.quoteIdentifier(distanceColumnName));
        }
    }

    private SQLFragment<BoundParameter> stDistanceQuery(final NearestFilter filter,
            final ITableMetadata tableMetadata, final boolean doUnitConversion)
    {
        final PostGISSQLBuilder ogcFunctionBuilder = new PostGISSQLBuilder(filter, tableMetadata,
                m_filterToSql);

        final OGCSQLBuilder.GeomArg geometryArg = ogcFunctionBuilder.encodeGeometry(filter.getSearchGeometry());
        return ogcFunctionBuilder.stDistance(geometryArg, doUnitConversion);
    }

    protected void applyLimitOffsetAndPagination( Map<CursorProperties, Object> cursorProperties,
            Integer limit, Integer offset, SQLFragment.Builder query)
    {
        // Works on whichever builder it is given. That is the outer query when a limit or page
        // info is present, and otherwise the inner one, after its candidate LIMIT.
        JdbcDataAccessUtilities.handleLimitOffsetPagination(cursorProperties, limit, offset, query, null);
    }
}
