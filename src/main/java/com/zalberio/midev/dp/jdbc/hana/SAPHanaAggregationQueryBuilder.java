/*
 * Builds the aggregation SQL for SAP HANA in two stages. A generic aggregation builder produces
 * the base query, which is copied into a new fragment builder. Limit and offset paging is then
 * added, capped by the HANA maximum limit value.
 */
package com.zalberio.midev.dp.jdbc.hana;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.dp.jdbc.IAggregationQueryBuilder;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.IJDBCTableMetadata;
import com.zalberio.midev.dp.jdbc.generic.GenericAggregationQueryBuilder;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;
import com.zalberio.midev.dp.sql.support.internal.FilterToSQL;
import com.zalberio.midev.dp.sql.support.internal.SQLFragment;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.Map;

/**
 * Class responsible for generating the aggregation query message against the datastore.
 * 
 */
public final class SAPHanaAggregationQueryBuilder implements IAggregationQueryBuilder {

    /**
     * Generic builder that produces the un-paged aggregation query; it is created once per
     * instance and shares the caller's filter translator.
     */
    private final IAggregationQueryBuilder m_baseBuilder;

    /**
     * Constructor.
     * 
     * @param filterToSQL Filter Translator Instance
     */
    public SAPHanaAggregationQueryBuilder(FilterToSQL filterToSQL) {
	ArgumentValidator.assertNotNullReference("filterToSQL", filterToSQL);
	m_baseBuilder = new GenericAggregationQueryBuilder(filterToSQL);
    }

    @Override
    public SQLFragment buildQuery(AggregatingSearch search, Map<IJDBCTableDefinition, String> tableDefinitions,
	    IJDBCTableMetadata tableMetadata, Map<CursorProperties, Object> cursorProperties) {
	// The base query is built first so that paging can only be appended after the complete
	// aggregation statement.
	SQLFragment baseQuery = m_baseBuilder.buildQuery(search, tableDefinitions, tableMetadata, cursorProperties);

	SQLFragment.Builder finalQuery = new SQLFragment.Builder();
	finalQuery.append(baseQuery);

	// The search's limit and offset, the cursor properties and
	// SAPHanaUtilities.MAX_HANA_LIMIT_VALUE are handed over together with the builder, so any
	// paging text is written straight into finalQuery.
	JdbcDataAccessUtilities.handleLimitOffsetPagination(cursorProperties, search.getLimit(), search.getOffset(),
		finalQuery, SAPHanaUtilities.MAX_HANA_LIMIT_VALUE);
	return finalQuery.toSQLFragment();
    }
}
