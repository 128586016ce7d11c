/*
 * Builds aggregation SQL for PostGIS by handing the query to the generic aggregation builder,
 * configured with PostGIS aggregate syntax, and then appending limit and offset paging to its
 * result. The constructor fixes the delegate once, so every query built by one instance uses the
 * same FilterToSQL for quoting and filters.
 */
package com.zalberio.midev.dp.jdbc.postgis;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.dp.jdbc.IAggregationQueryBuilder;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.IJDBCTableMetadata;
import com.zalberio.midev.dp.jdbc.generic.GenericAggregationQueryBuilder;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;
import com.zalberio.midev.dp.sql.support.internal.BoundParameter;
import com.zalberio.midev.dp.sql.support.internal.FilterToSQL;
import com.zalberio.midev.dp.sql.support.internal.SQLFragment;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.Map;

final class PostGISAggregationQueryBuilder implements IAggregationQueryBuilder {

    /**
     * Generic builder that produces the aggregate SELECT; only the rendering of aggregate
     * operations is PostGIS-specific, through the syntax object passed to it.
     */
    private final IAggregationQueryBuilder m_baseBuilder;

    PostGISAggregationQueryBuilder(FilterToSQL filterToSQL) {
        ArgumentValidator.assertNotNullReference("filterToSQL", filterToSQL);
        m_baseBuilder = new GenericAggregationQueryBuilder(filterToSQL, new PostGISAggregationSyntax(filterToSQL));
    }

    @Override
    public SQLFragment<BoundParameter> buildQuery(AggregatingSearch search, Map<IJDBCTableDefinition, String> tableDefinitions, IJDBCTableMetadata tableMetadata, Map<CursorProperties, Object> cursorProperties) {
        SQLFragment<BoundParameter> baseQuery = m_baseBuilder.buildQuery(search, tableDefinitions, tableMetadata, cursorProperties);
        SQLFragment.Builder<BoundParameter> finalQuery = new SQLFragment.Builder<BoundParameter>().append(baseQuery);
        // Paging has to follow the whole base query, so it goes on a builder that already holds
        // that query; the limit and offset come from the search, and the cursor properties are
        // passed along as well.
        JdbcDataAccessUtilities.handleLimitOffsetPagination(cursorProperties, search.getLimit(), search.getOffset(), finalQuery, null);
        return finalQuery.toSQLFragment();
    }
}
