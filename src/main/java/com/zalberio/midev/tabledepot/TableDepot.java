package com.zalberio.midev.tabledepot;

import com.google.common.collect.Sets;
import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSource;
import com.zalberio.midev.data.IDataSourceSearchable;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.data.InsertResponse;
import com.zalberio.midev.data.PageInfo;
import com.zalberio.midev.data.PreparedGeometryCursor;
import com.zalberio.midev.data.engine.ExecutionPlans;
import com.zalberio.midev.data.engine.ExpressionSplitter;
import com.zalberio.midev.data.engine.FilterSplitter;
import com.zalberio.midev.data.engine.GroupByCursor;
import com.zalberio.midev.data.engine.MISQLCursor;
import com.zalberio.midev.data.engine.MISqlUtilities;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeDefinitionFilter;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.TruncatingAttributeDefinitionCollectionFilter;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.language.BoundParameter;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.aggregation.AggregatingOperation;
import com.zalberio.midev.language.aggregation.AggregatingQueryAttribute;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.language.aggregation.AggregationCapabilities;
import com.zalberio.midev.language.aggregation.AggregationLanguage;
import com.zalberio.midev.language.delete.MISqlDelete;
import com.zalberio.midev.language.filter.FilterCapabilities;
import com.zalberio.midev.language.filter.FilterLanguage;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.IFilter;
import com.zalberio.midev.language.filter.LimitFilterCapability;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.language.filter.OffsetFilterCapability;
import com.zalberio.midev.language.filter.OrderByFilterCapability;
import com.zalberio.midev.language.filter.SelectListUtilities;
import com.zalberio.midev.language.insert.MISqlInsert;
import com.zalberio.midev.language.misql.ColumnSpecification;
import com.zalberio.midev.language.misql.ExpressionFactory;
import com.zalberio.midev.language.misql.ExpressionType;
import com.zalberio.midev.language.misql.ExpressionUtilities;
import com.zalberio.midev.language.misql.FeatureAttributeExpression;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.IdentifierExpression;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.language.misql.OrderBySpecification;
import com.zalberio.midev.language.misql.OrderBySpecificationUtilities;
import com.zalberio.midev.language.misql.TableSpecification;
import com.zalberio.midev.language.misql.TableSpecificationList;
import com.zalberio.midev.language.misql.function.Function;
import com.zalberio.midev.language.misql.literal.AbstractLiteralExpression;
import com.zalberio.midev.language.misql.literal.MapInfoSqlLiteralFactory;
import com.zalberio.midev.language.misql.operator.Operator;
import com.zalberio.midev.language.misql.parser.MISqlParser;
import com.zalberio.midev.language.update.MISqlUpdate;
import com.zalberio.midev.table.Table;
import com.zalberio.midev.util.LimitCursor;
import com.zalberio.midev.util.MappedCursor;
import com.zalberio.midev.util.OffsetCursor;
import com.zalberio.midev.util.OrderByDirection;
import com.zalberio.midev.util.PaginationCursor;
import com.zalberio.midev.util.PrivateAPI;
import com.zalberio.midev.util.PublicAPI;
import com.zalberio.midev.util.SortingCursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A collection of tables.  This class also executes MISQL searches, updates, deletes and inserts
 * against the tables it contains, including joins between several tables.
 */
@PublicAPI
public final class TableDepot implements Iterable<ITable>, Serializable
{
    private static final Logger LOG = LoggerFactory.getLogger(TableDepot.class);

    @PrivateAPI
    public static final String DELEGATE_JOIN_PROPERTY = "com.zalberio.midev.dataaccess.delegate.join";

    /**
     * Names are matched by their toString form against functions found in a join's where clause.
     */
    private static final Set<String> FUNCTIONS_THAT_NEED_GEOMETRY_PREPARATION = Sets.newHashSet(
            Function.MI_INTERSECTS.toString(), Function.MI_CONTAINS.toString(),
            Function.MI_CONTAINS_CENTROID.toString(), Function.MI_CENTROID_WITHIN.toString(),
            Operator.INTERSECTS.toString(), Operator.CONTAINS.toString(), Operator.CONTAINS_CENTROID.toString(),
            Operator.WITHIN.toString(), Operator.CENTROID_WITHIN.toString());

    /**
     * The Tables in the TableDepot.
     */
    private final Map<String, ITable> m_tables;

    /**
     * Read from the system property once per depot, when it is constructed. Any value other than
     * "true", ignoring case, disables delegation, and an unset property enables it.
     */
    private final boolean DELEGATE_QUERY = Boolean.parseBoolean(System.getProperty(DELEGATE_JOIN_PROPERTY, "TRUE"));

    /**
     * Cursor processor that executes equi joins.
     */
    private final EquiJoinCursorProcessor m_equiJoinCursorProcessor;
    /**
     * Callback that Cursor Processors will use to execute searches on tables.
     */
    private final TableSearchExecutor m_tableSearchExecutor = new TableSearchExecutor();

    /**
     * Callback that Cursor Processors will use to execute searches on tables.
     */
    private final class TableSearchExecutor implements ITableSearchExecutor
    {
        @Override
        public List<ICursor> executeSearches(List<TableSearch> searches, Map<CursorProperties, Object> cursorProperties)
        {
            return TableDepot.this.executeSearches(searches, cursorProperties);
        }
    }

    /**
     * Creates an empty table depot.
     */
    @PrivateAPI
    public TableDepot() 
    {
        // The field initializer for m_tableSearchExecutor has already run when the constructor
        // body starts, so the processor never receives null.
        m_equiJoinCursorProcessor = new EquiJoinCursorProcessor(m_tableSearchExecutor);
        // Lookups are case-insensitive. CaseInsensitiveMap stores keys in lower-cased form, so
        // getTableNames, nameOf and entrySet report lower-cased names.
        m_tables = new CaseInsensitiveMap();
    }

    /**
     * Adds a table to the table depot with the specified name.  If a table with the specified name already exists
     * the table will not be added.
     *
     * @param name the name of the table.
     * @param table the table to be added to the tabledepot.
     * @return true
     */
    @PrivateAPI
    public boolean add(final String name, final ITable table)
    {
        // An existing name, in any spelling, keeps its first table, and the call still reports
        // true.
        if(m_tables.containsKey(name))
            return true;
        m_tables.put(name, table);
        return true;
    }

    /**
     * checks to see if the object exists in this collection
     *
     * @param table the table to check for
     * @return true if the table depot has this table found by equality. False if not.
     */
    @PrivateAPI
    public boolean contains(final ITable table)
    {
        return m_tables.containsValue(table);
    }

    /**
     * checks to see if the name exists in this collection
     *
     * @param tableName The name of the table to look for. Not case sensitive
     * @return true if the table depot has this key found by .equalsIgnoreCase. False if not.
     */
    public boolean contains(final String tableName)
    {
        return m_tables.containsKey(tableName);
    }

    /**
     * checks if the table depot collection is empty
     *
     * @return if the collection is empty true, else false
     */
    public boolean isEmpty()
    {
        return m_tables.isEmpty();
    }

    /**
     * Removes all element in table depot
     */
    @PrivateAPI
    public void clear()
    {
        m_tables.clear();
    }

    /**
     * Removes the table from the table depot
     *
     * @param table the table instance to remove.
     * @return true if the table was there to be removed and false if the table wasn't found.
     */
    @PrivateAPI
    public boolean remove(final ITable table)
    {
        // Removes only the first entry whose value equals the table. A table registered under two
        // names stays under the other name.
        return m_tables.values().remove(table);
    }

    /**
     * Removes the table by entry name.
     *
     * @param tableName the name of the table to find. Note: It's case insensitive.
     * @return true if the table was there to be removed and false if the table wasn't found.
     */
    @PrivateAPI
    public boolean remove(final String tableName)
    {
        return m_tables.remove(tableName) != null;
    }

    /**
     * Gets the number of tables in the table depot collection
     *
     * @return the size as an integer
     */
    public int size()
    {
        return m_tables.size();
    }

    /**
     * Fetches a table for a given table name.
     *
     * @param tableName the name of the table to return. Not case sensitive
     * @return either the found table or if it isn't found, null.
     */
    @PrivateAPI
    public ITable get(final String tableName)
    {
        return m_tables.get(tableName);
    }

    /**
     * find the name key for a table.
     *
     * @param table the table instance.
     * @return the corresponding table key name.
     */
    @PrivateAPI
    public String nameOf(final ITable table)
    {
        // Linear scan. A null table returns null, and a table registered under several names
        // returns whichever name the map yields first.
        for(final Map.Entry<String, ITable> entry : m_tables.entrySet())
        {
            if(table != null && table.equals(entry.getValue()))
            {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * returns a read-only iterator of the items found in the Table depot collection.
     */
    @Override
    public Iterator<ITable> iterator()
    {
        // The wrapper blocks removal through the iterator, but it reads the live map. Adding or
        // removing tables while iterating is not supported.
        return Collections.unmodifiableCollection(m_tables.values()).iterator();
    }

    /**
     * Returns the names of all the tables in the TableDepot.
     * @return read-only set of table names.
     */
    public Set<String> getTableNames()
    {
    	return Collections.unmodifiableSet(m_tables.keySet());
    }

    /**
     * Fetches the collection of tables from the depot
     *
     * @return fetches a read-only collections of contained tables
     */
    public Collection<ITable> getTables()
    {
        return Collections.unmodifiableCollection(m_tables.values());
    }

    // -------- SEARCH STUFF BEGINS --------

    /**
     * Executes a MISQL select statement.
     *
     * @param misql the statement to execute
     * @return the results of the query
     */
    @PrivateAPI
    public ICursor search(final String misql)
    {
        return search(misql, null, null);
    }

    /**
     * Executes a MISQL select statement.
     *
     * @param misql the statement to execute
     * @param parameters values for anonymous bind variables
     * @return the results of the query
     */
    @PrivateAPI
    public ICursor search(String misql, List<BoundParameter> parameters, Map<CursorProperties, Object> cursorProperties)
    {
        return search(MISqlParser.parseQuery(misql), parameters, cursorProperties);
    }

    private ICursor search(
            MISqlSearch search,
            final TableSpecificationList tableSpecifications,
            List<BoundParameter> boundParameters,
            Map<CursorProperties, Object> cursorProperties)
    {
        // A single table receives the whole search and the caller's cursor properties unchanged.
        // No join planning is done for it.
        if (tableSpecifications.size() == 1)
        {
            // Qualifiers are stripped because the table resolves plain column names: "t.col"
            // becomes "col".
            if (StringUtils.isNotEmpty(tableSpecifications.get(0).getAlias()))
            {
                search = removeTableAliases(search);
            }

            final String tableName = tableSpecifications.get(0).getTable();
            final ITable theTable = get(tableName);
            if (theTable == null)
            {
                throw new TableNotFoundException(tableName);
            }

            return theTable.search(search, cursorProperties);
        }
        else
        {
            // A private copy is made because SCROLLABLE is added and PAGEABLE removed below; the
            // caller's map must stay as given.
            if (cursorProperties == null)
                cursorProperties = new HashMap<CursorProperties, Object>();
            else
                cursorProperties = new HashMap< CursorProperties, Object>(cursorProperties);

            QueryResolver queryResolver = new QueryResolver(createTableMetadatas());
            search = queryResolver.resolve(search, tableSpecifications, boundParameters);

            // Check to see if this request should be delegated
            ICursor baseCursor = delegateToDataSource(tableSpecifications, search, cursorProperties);
            if (baseCursor != null)
            {
                return baseCursor;
            }

            cursorProperties.put(CursorProperties.SCROLLABLE, true);

            JoinExecutionPlan executionPlan = createJoinExecutionPlan(search, tableSpecifications);
            if (LOG.isTraceEnabled()) LOG.trace("Join Execution Plan: " + executionPlan);

            // Remove pageable if we have not delegated because the fact table(s) should not know about paging now
            PageInfo pageInfo = (PageInfo)cursorProperties.get(CursorProperties.PAGEABLE);
            if(pageInfo != null)
                cursorProperties.remove(CursorProperties.PAGEABLE);

            // The equi-join processor is tried first. A null result means it did not take this
            // plan, and all per-table cursors are combined in a cross join instead, filtered
            // afterwards by the final search.
            ICursor crossJoinCursor = m_equiJoinCursorProcessor.executeSearch(
                    executionPlan, tableSpecifications, cursorProperties);
            if(crossJoinCursor == null)
            {
                // The list only holds cursors for tables with a non-empty select list, in the
                // order of the plan's searches.
                List<ICursor> cursors = executeSearches(executionPlan.getSearches(), cursorProperties);

                // Replicate results for tables that contribute no columns, by their row count
                long multiplier = 1;
                for (TableSearch tableSearch : executionPlan.getSearches())
                {
                    if (tableSearch.getSearch().getSelectList().isEmpty())
                    {
                        String tableName = tableSearch.getTableName();
                        ITable table = get(tableName);
                        ICursor cursor =
                                table.search(MISqlParser.getSearch("select count(*) from \"" + tableName + "\""));
                        try
                        {
                            multiplier *= cursor.next().getLong(0);
                        }
                        finally
                        {
                            cursor.dispose();
                        }

                    }
                }

                // Geometry is prepared only when the final where clause uses one of the spatial
                // functions or operators listed in FUNCTIONS_THAT_NEED_GEOMETRY_PREPARATION. Only
                // cursors that have a default geometry attribute are wrapped.
                if (ExpressionUtilities.containsFunction(executionPlan.getFinalSearch().getWhereClause(),
                        FUNCTIONS_THAT_NEED_GEOMETRY_PREPARATION))
                {
                    // Need to prepare geometry
                    List<ICursor> wrappedCursors = new ArrayList<ICursor>(cursors.size());
                    for (ICursor cursor : cursors)
                    {
                        if (FeatureUtilities.getDefaultGeometryAttributeDefinition(cursor.getAttributeDefinitions()) != null)
                        {
                            cursor = new PreparedGeometryCursor(cursor, true);
                        }
                        wrappedCursors.add(cursor);
                    }
                    cursors = wrappedCursors;
                }

                crossJoinCursor = new CrossJoinCursor(cursors, null);

                // For cross joins check for an empty cursor, if one is found the execution plan is validated
                boolean validate = false;

                for(ICursor cursor : cursors)
                    if(!cursor.hasNext())
                    {
                        validate = true;
                        break;
                    }
                if(validate)
                    executionPlan = validateCrossJoinExecutionPlan(crossJoinCursor, executionPlan);

                if (multiplier > 1)
                {
                    crossJoinCursor = new MultiplierCursor(crossJoinCursor, multiplier);
                }
            }

            // Add the pageInfo back into the cursor properties so that the PaginationCursor is generated
            if(pageInfo != null)
                cursorProperties.put(CursorProperties.PAGEABLE, pageInfo);

            // now wrap the query cursor in a GroupBy and/or Sorting cursor (if needed)
            final List<FeatureAttributeExpression> groupBy = executionPlan.getGroupBy();
            ICursor result;
            if (!groupBy.isEmpty())
            {
                result = new GroupByCursor(crossJoinCursor, executionPlan.getFinalSearch(), false);
            }
            else
            {
                result = new MISQLCursor(crossJoinCursor, executionPlan.getFinalSearch());
            }

            // Wrap for any explicit sort requested
            List<OrderBySpecification> orderBy = executionPlan.getOrderBy();
            if(!orderBy.isEmpty())
            {
                String[] attributeNames = new String[orderBy.size()];
                OrderByDirection[] orderByDirections = new OrderByDirection[orderBy.size()];

                int len = orderBy.size();
                for(int i=0; i<len; ++i)
                {
                    OrderBySpecification orderBySpecification = orderBy.get(i);
                    IExpression orderByExpression = orderBySpecification.getExpression();
                    String attributeName;
                    if(orderByExpression instanceof AbstractLiteralExpression &&
                       orderByExpression.getValueType() == AttributeType.INTEGER)
                    {
                    	AllType evaluated = new AllType();
                    	orderByExpression.evaluate(evaluated);
                        // The 1-based position counts columns of the joined result, including
                        // appended ones, since they are only truncated later. Position 2 reads
                        // getAttributeDefinitions().get(1).
                        attributeName = result.getAttributeDefinitions()
                        		.get(evaluated.getInt()-1)
                        		.getName();
                    }
                    else if(orderByExpression instanceof FeatureAttributeExpression)
                    {
                        FeatureAttributeExpression orderByAttributeExpression =
                            (FeatureAttributeExpression) orderByExpression;
                        attributeName = orderByAttributeExpression.getAttributeDefinition().getName();
                    }
                    else
                    {
                        throw new IllegalStateException("Unknown expression found in ORDER BY: " + orderByExpression.getClass());
                    }

                    attributeNames[i] = attributeName;

                    orderByDirections[i] = orderBySpecification.getDirection() == null
                                ? OrderByDirection.ASCENDING
                                : orderBySpecification.getDirection();
                }

                // The order is fixed: sort, then offset, then limit, then truncation of appended
                // columns, then paging. Offset and limit therefore count sorted rows. For example,
                // LIMIT 10 OFFSET 5 yields sorted rows 6 to 15.
                result = new SortingCursor(result, attributeNames, orderByDirections);
            }

            // Wrap the cursor for any client side offset
            Integer offset = search.getOffset();
            if(offset != null)
            {
                result = new OffsetCursor(result, offset);
            }

            Integer limit = search.getLimit();
            if(limit != null)
            {
                result = new LimitCursor(result, limit);
            }

            // Columns appended only for GROUP BY or ORDER BY always sit at the end of the final
            // select list, so keeping the first size - appended columns drops exactly those. For
            // example, "select a, b ... order by c" runs with columns a, b, c and appended = 1,
            // and is cut back to a, b. This must wrap the sorting cursor, because the sort looks
            // the columns up by name or position.
            int appended = executionPlan.getAppended();
            if(appended > 0)
            {
                final IAttributeDefinitionFilter attributeDefinitionFilter =
                    new TruncatingAttributeDefinitionCollectionFilter(
                        result.getAttributeDefinitions(),
                        result.getAttributeDefinitions().size() - appended);

                result = new MappedCursor(result, attributeDefinitionFilter);
            }

            if(pageInfo != null)
            {
                result = new PaginationCursor(result, pageInfo);
            }

            return result;
        }
    }


    // -------- UPDATE STUFF BEGINS --------

    /**
     * Executes a MISQL update statement.
     *
     * @param sql the statement to execute
     * @return the number of updated rows.
     */
    @PrivateAPI
    public int update(String sql)
    {
        return update(sql, (List<BoundParameter>)null);
    }

    /**
     * Executes a MISQL update statement.
     *
     * @param sql the statement to execute
     * @param parameters values to bind to update;
     * @return the number of updated rows.
     */
    @PrivateAPI
    public int update(String sql, List<BoundParameter> parameters)
    {
        return update(MISqlParser.getUpdate(sql), parameters);
    }

    /**
     * Executes a MISQL update statement.
     *
     * @param update the MISQL update statement
     * @param parameters values to bind to update;
     * @return the number of updated rows.
     */
    @PrivateAPI
    public int update(MISqlUpdate update, List<BoundParameter> parameters)
    {
        // The statement is rebuilt so the supplied parameters replace any it already carried.
        update = new MISqlUpdate(
            update.getTableSpecification(),
            update.getQuery(),
            update.getUpdateMap(),
            update.getWhereClause(),
            parameters,
            update.getCommitInterval());

        if (LOG.isTraceEnabled()) LOG.trace("executing update: " + update);
        final ITable theTable = get(update.getTableSpecification());
        if (theTable == null)
        {
            throw new TableNotFoundException(update.getTableSpecification());
        }

        update = MISqlUtilities.resolveUpdate(
                theTable.getMetadata().getAttributeDefinitions(),
                theTable.getMetadata().getPrimaryKeyMetadata(),
                update, parameters);

        return theTable.update(update);
    }

    // -------- DELETE STUFF BEGINS --------

    /**
     * Executes a MISQL delete statement.
     *
     * @param sql the statement to execute
     * @return the number of deleted rows.
     */
    @PrivateAPI
    public int delete(String sql)
    {
        return delete(sql, (List<BoundParameter>)null);
    }

    /**
     * Executes a MISQL delete statement.
     *
     * @param sql the statement to execute
     * @return the number of deleted rows.
     */
    @PrivateAPI
    public int delete(String sql, List<BoundParameter> parameters)
    {
        MISqlDelete delete = MISqlParser.getDelete(sql, parameters);
        return delete(delete);
    }

    /**
     * Executes a MISQL delete statement.
     *
     * @param delete the MISQL delete statement
     * @return the number of deleted rows.
     */
    @PrivateAPI
    public int delete(MISqlDelete delete)
    {
        if (LOG.isTraceEnabled()) LOG.trace("executing delete: " + delete);
        final ITable table = get(delete.getTableSpecification());
        if (table == null)
        {
            throw new TableNotFoundException(delete.getTableSpecification());
        }

        // note we use the base table to get the metadata, not what the user sees
        delete = MISqlUtilities.resolveDelete(table.getBaseTable(), delete);
        return table.delete(delete);
    }


    // -------- INSERT STUFF BEGINS --------
    /**
     * Executes a MISQL insert statement.
     *
     * @param sql the statement to execute
     * @return an insert response object
     */
    @PrivateAPI
    public InsertResponse insert(String sql, List<BoundParameter> parameters)
    {
        // Parameters are bound while parsing, so none are passed on.
        MISqlInsert insert = MISqlParser.getInsert(sql, parameters);
        return insert(insert, null);
    }

    /**
     * Executes a MISQL insert statement.
     *
     * @param insert the MISQL insert statement
     * @return an insert response object
     */
    @PrivateAPI
    public InsertResponse insert(MISqlInsert insert, List<BoundParameter> parameters)
    {
        if (LOG.isTraceEnabled()) LOG.trace("executing insert: " + insert);
        final ITable table = get(insert.getTableSpecification());
        if (table == null)
        {
            throw new TableNotFoundException(insert.getTableSpecification());
        }

        insert = MISqlUtilities.resolveInsert(
                table.getMetadata().getAttributeDefinitions(),
                table.getMetadata().getPrimaryKeyMetadata(),
                insert);

        return table.insert(insert);
    }

    /**
     * This method removes all table alias names found in the given search and replaces
     * them with table name only.
     *
     * @param search search object
     * @return resolved search object
     */
    private MISqlSearch removeTableAliases(MISqlSearch search)
    {
        TableAliasExpressionModifier tableAliasExpressionModifier = new TableAliasExpressionModifier();

        List<ColumnSpecification> projectionList = search.getSelectList();
        List<ColumnSpecification> newProjectionList = new ArrayList<ColumnSpecification>(projectionList.size());

        for(ColumnSpecification columnSpecification : projectionList)
        {
            IExpression expression = columnSpecification.getExpression();
            expression = ExpressionUtilities.modify(expression, tableAliasExpressionModifier);
            newProjectionList.add(new ColumnSpecification(
                expression, columnSpecification.getAlias()));
        }

        IExpression whereClause = search.getWhereClause();
        if(whereClause != null)
            whereClause = ExpressionUtilities.modify(whereClause, tableAliasExpressionModifier);

        List<? extends IExpression> groupBy = search.getGroupBy();
        List<IExpression> newGroupBy = new ArrayList<IExpression>();
        // A null group by or order by becomes an empty list. Limit, offset, scale and parameters
        // are carried over unchanged.
        if(!CollectionUtils.isEmpty(groupBy))
        {
            for(IExpression expression : groupBy)
            {
                expression = ExpressionUtilities.modify(expression, tableAliasExpressionModifier);
                newGroupBy.add(expression);
            }
        }

        List<OrderBySpecification> orderBySpecifications = search.getOrderBy();
        List<OrderBySpecification> newOrderBySpecifications = new ArrayList<OrderBySpecification>();
        if(!CollectionUtils.isEmpty(orderBySpecifications))
        {
            for(OrderBySpecification orderBySpecification : orderBySpecifications)
            {
                IExpression expression = orderBySpecification.getExpression();
                expression = ExpressionUtilities.modify(expression, tableAliasExpressionModifier);
                newOrderBySpecifications.add(new OrderBySpecification(expression, orderBySpecification.getDirection()));
            }
        }

        return MISqlSearch.search(
                newProjectionList,
                whereClause,
                newOrderBySpecifications,
                newGroupBy,
                search.getParameters(), search.getLimit(), search.getOffset(), search.getScale());
    }

    /**
     * This is an Expression modifier that removes table names from the attribute names.
     */
    private static final class TableAliasExpressionModifier implements ExpressionUtilities.IExpressionModifier
    {
        @Override
        public IExpression modify(IExpression expression)
        {
            // Resolved expressions and non-identifiers are left as they are. Only the text up to
            // the first dot is dropped, so "a.b.c" becomes "b.c".
            if(expression.isResolved())
                return expression;

            if(!(expression instanceof IdentifierExpression))
                return expression;

            IdentifierExpression identifierExpression = (IdentifierExpression)expression;
            String identifier = identifierExpression.getIdentifier();
            final int indexOf = identifier.indexOf('.');
            if(indexOf == -1)
                return expression;

            identifier = identifier.substring(indexOf + 1);

            return new IdentifierExpression(identifier);
        }
    }

    /**
     * Returns a map of ITableMetadata's with the table names of this depot as the keys
     * @return new map of ITableMetadata's with the table names of this depot as the keys
     */
    @PrivateAPI
    public Map<String, ITableMetadata> createTableMetadatas()
    {
        // A fresh map on every call, keyed case-insensitively so the resolver matches table names
        // in any spelling. The metadata objects themselves are those of the tables.
        final Map<String, ITableMetadata> metadatas = new CaseInsensitiveMap(m_tables.size() + 1);
        for(final Map.Entry<String, ITable> entry : m_tables.entrySet())
        {
            metadatas.put(entry.getKey(), entry.getValue().getMetadata());
        }

        return metadatas;
    }

    @PrivateAPI
    public ICursor search(
            final MISqlParser parser,
            List<BoundParameter> parameters,
            Map<CursorProperties, Object> cursorProperties)
    {
        final MISqlSearch search = MISqlSearch.search(
                parser.getSelectClause(),
                parser.getWhereClause(),
                parser.getOrderByClause(),
                parser.getGroupByClause(), parameters,
                parser.getLimitClause(),
                parser.getOffsetClause(),
                parser.getScale());
        if (LOG.isTraceEnabled()) LOG.trace("executing query: " + search);
        return search(search, parser.getFromClause(), parameters, cursorProperties);
    }

    /**
     * Rebuilds the final search so that it references only attributes the cross join cursor
     * reports. The rebuilt search carries no limit or offset; search() takes those from the
     * original query. Group by and order by keep only entries that remain plain attribute
     * expressions, and each is null when the final search has none.
     */
    private JoinExecutionPlan validateCrossJoinExecutionPlan(
            ICursor crossJoinCursor, JoinExecutionPlan executionPlan)
    {
        MISqlSearch sqlSearch = executionPlan.getFinalSearch();

        final List<ColumnSpecification> newSelectList =
            validateSelectList(crossJoinCursor, sqlSearch.getSelectList());

        final IExpression newWhereClause =
            validateExpression(crossJoinCursor, sqlSearch.getWhereClause());

        List<? extends IExpression> groupBy = sqlSearch.getGroupBy();
        List<FeatureAttributeExpression> newGroupBy = null;
        if(groupBy != null && !groupBy.isEmpty())
        {
            newGroupBy = new ArrayList<FeatureAttributeExpression>(groupBy.size());
            for(IExpression groupByExpression : groupBy)
            {
                final IExpression expr = validateExpression(crossJoinCursor, groupByExpression);
                if(expr != null && expr instanceof FeatureAttributeExpression)
                    newGroupBy.add((FeatureAttributeExpression)expr);
            }
        }

        List<OrderBySpecification> orderBy = sqlSearch.getOrderBy();
        List<OrderBySpecification> newOrderBy = null;
        if(orderBy != null && !orderBy.isEmpty())
        {
            newOrderBy = new ArrayList<OrderBySpecification>(orderBy.size());
            for(OrderBySpecification orderBySpecification : orderBy)
            {
                final IExpression expr = validateExpression(crossJoinCursor, orderBySpecification.getExpression());
                if(expr != null && expr instanceof FeatureAttributeExpression)
                    newOrderBy.add(new OrderBySpecification(expr, orderBySpecification.getDirection()));
            }
        }

        sqlSearch = MISqlSearch.search(newSelectList, newWhereClause, newOrderBy, newGroupBy, sqlSearch.getParameters());
        return new JoinExecutionPlan(sqlSearch, executionPlan.getSearches(),
            newGroupBy, newOrderBy, executionPlan.getAppended());
    }

    /**
     * Only plain attribute columns can drop out, since validateExpression never returns null for
     * other expressions. Entries that survive are the original ColumnSpecification, not the pruned
     * copy.
     */
    private List<ColumnSpecification> validateSelectList(
            ICursor crossJoinCursor,
            List<ColumnSpecification> oldSelectList)
    {
        List<ColumnSpecification> newSelectList = new ArrayList<ColumnSpecification>(oldSelectList.size());

        for(ColumnSpecification projectionExpression : oldSelectList)
        {
            IExpression expression = validateExpression(crossJoinCursor, projectionExpression.getExpression());

            if(expression != null)
                newSelectList.add(projectionExpression);
        }

        return newSelectList;
    }

    /**
     * For an attribute, returns it unchanged, or null if the cross join cursor has no attribute of
     * that name. Any other expression is copied and loses the children that validate to null. It
     * never comes back null itself, so the plan's own expressions are not mutated.
     */
    private IExpression validateExpression(ICursor crossJoinCursor, IExpression expression)
    {
        if(expression == null)
            return null;
        IExpression validatedExpression = expression;

        if(expression instanceof FeatureAttributeExpression)
        {
            FeatureAttributeExpression fae = (FeatureAttributeExpression)expression;
            String attributeName = fae.getAttributeDefinition().getName();
            int index = crossJoinCursor.getAttributeDefinitions().indexOf(attributeName);
            if(index < 0)
                validatedExpression = null;

            return validatedExpression;
        }

        final IExpression expressionCopy = ExpressionFactory.createCopy(expression);
        final List<IExpression> children = expressionCopy.getChildren();

        for(int i = 0; i < children.size(); i++)
        {
            IExpression childExpression = children.get(i);
            childExpression = validateExpression(crossJoinCursor, childExpression);

            if(childExpression != null)
            {
                children.set(i, childExpression);
            }
            else
            {
                children.remove(i);
                // After a removal the next child has shifted into slot i; stepping back keeps it
                // from being skipped.
                i--;
            }
        }

        validatedExpression = expressionCopy;

        return validatedExpression;
    }

    /**
     * On failure every cursor opened so far is disposed, and the cause is rethrown wrapped in a
     * RuntimeException, even when it already is one. Errors during disposal are ignored so the
     * original failure is the one reported.
     */
    private List<ICursor> executeSearches(Collection<TableSearch> searches,
            Map<CursorProperties, Object> cursorProperties)
    {
        List<ICursor> cursors = new ArrayList<ICursor>(searches.size());

        for (TableSearch search : searches)
        {
            if (search.getSearch().getSelectList().isEmpty())
                continue;

            String tableName = search.getTableName();
            ITable table = get(tableName);

            try
            {
                if (LOG.isTraceEnabled())
                    LOG.trace("Executing search: " + search.getSearch());

                ICursor cursor = table.search(search.getSearch(), cursorProperties);

                if (LOG.isTraceEnabled())
                {
                    LOG.trace("Cursor " + (cursor.hasNext()
                        ? " contains "
                        : " does not contain ")
                        + " features.");
                }

                cursors.add(cursor);
            }
            catch (Exception e)
            {
                // If we throw dispose all cursors in the event of failure
                for (ICursor cursor : cursors)
                {
                    if (cursor != null)
                        try
                        {
                            cursor.dispose();
                        }
                        catch (Exception ignored)
                        {
                        }
                }

                throw new RuntimeException(e);
            }
        }

        return cursors;
    }

    /**
     *
     * Split join query's where clause into attributes from fact and feature tables
     * and creates sub-queries (TableSearch's) using those attributes.
     * <p/>
     * Example:
     * for query: select * from A join B where A.age>10 && B.Name == 'ABC"
     * sub-queries are:
     * select * from A where age>10
     * select * from B where name == 'ABC'
     *
     * @param search search object
     * @param tableSpecifications table
     * @return execution plan.
     */
    private JoinExecutionPlan createJoinExecutionPlan(
            MISqlSearch search,
            final TableSpecificationList tableSpecifications)
    {
        int appended = 0;

        Map<String, List<IExpression>> expMap = null;

        // Build map from table name to empty projection lists.
        Map<String, List<ColumnSpecification>> projectionLists
            = new HashMap<String, List<ColumnSpecification>>(tableSpecifications.size());
        for (final TableSpecification tableSpecification : tableSpecifications)
        {
            String tableName = tableSpecification.getAlias();
            if(tableName == null)
                tableName = tableSpecification.getTable();
            projectionLists.put(tableName, new ArrayList<ColumnSpecification>());
        }

        // Fix key expressions to explicitly reference both tables
        search = JoinKeyUtilities.fixKeyExpressions(search, projectionLists);
        // A copy, so columns appended for group by and order by never change the select list of
        // search.
        List<ColumnSpecification> finalSelectClause = new ArrayList<ColumnSpecification>(search.getSelectList());

        // Fill projection lists.
        augmentProjectionLists(
            search.getSelectList(),
            projectionLists,
            tableSpecifications);

        // Fill same table condition map
        final IExpression whereClause = search.getWhereClause();

        if(whereClause != null)
        {
            // Every attribute in the where clause is fetched from its table, even when its
            // condition is pushed down. This is because the final search may re-evaluate the full
            // clause on the joined rows.
            final List<FeatureAttributeExpression> attributeExpressions = getFeatureAttributeExpressions(whereClause);
            //For where clause operands of the same type
            expMap = getExpressions(
                    whereClause.getShallowCopy(),
                    tableSpecifications);
            augmentProjectionLists(projectionLists, attributeExpressions, tableSpecifications);

        }
        List<FeatureAttributeExpression> groupBy = null;
        final List<? extends IExpression> groupByExpressions = search.getGroupBy();
        if(groupByExpressions != null && !groupByExpressions.isEmpty())
        {
            groupBy = new ArrayList<FeatureAttributeExpression>(groupByExpressions.size());
            for(final IExpression groupByExpression : groupByExpressions)
            {
                final List<FeatureAttributeExpression> groupByFeatureAttributeExpressions =
                        getFeatureAttributeExpressions(groupByExpression);
                groupBy.addAll(groupByFeatureAttributeExpressions);
                augmentProjectionLists(
                    projectionLists,
                    groupByFeatureAttributeExpressions,
                    tableSpecifications);
                for(final FeatureAttributeExpression groupByFeatureAttributeExpression : groupByFeatureAttributeExpressions)
                {
                    final String attributeName = groupByFeatureAttributeExpression.getAttributeDefinition().getName();
                    MISqlUtilities.validateGroupByType(groupByFeatureAttributeExpression.getValueType());
                    int attributeIndex = -1;
                    final int len = finalSelectClause.size();
                    // A group-by attribute counts as selected when a plain attribute column has
                    // the same qualified name, compared case-insensitively. Otherwise a copy is
                    // appended as an extra column and counted in appended.
                    for(int i=0; i<len; ++i)
                    {
                        final ColumnSpecification columnSpecification = finalSelectClause.get(i);
                        final IExpression expression = columnSpecification.getExpression();
                        if(expression instanceof FeatureAttributeExpression)
                        {
                            final FeatureAttributeExpression projection = (FeatureAttributeExpression)expression;
                            final IAttributeDefinition attributeDefinition = projection.getAttributeDefinition();
                            if(attributeName.equalsIgnoreCase(attributeDefinition.getName()))
                            {
                                attributeIndex = i;
                                break;
                            }
                        }
                    }
                    if(attributeIndex == -1)
                    {
                        final ColumnSpecification projectionExpression =
                                new ColumnSpecification(ExpressionFactory.createCopy(groupByFeatureAttributeExpression));
                        finalSelectClause.add(projectionExpression);

                        appended++;
                    }
                }
            }
        }

        List<OrderBySpecification> orderBy = search.getOrderBy();
        // Every ORDER BY entry is rewritten into a 1-based position in finalSelectClause, so the
        // sort at the end of search() can find it on the joined cursor. Attributes that are not
        // yet selected are appended first. Their attributes are also added to the per-table
        // projection lists so the values exist in the joined rows.
        if(orderBy != null && !orderBy.isEmpty())
        {
            final List<FeatureAttributeExpression> featureAttributeExpressions =
                    new ArrayList<FeatureAttributeExpression>(orderBy.size());
            for(final OrderBySpecification orderBySpecification : orderBy)
            {
                featureAttributeExpressions.addAll(getFeatureAttributeExpressions(
                        orderBySpecification.getExpression()));
            }
            augmentProjectionLists(projectionLists, featureAttributeExpressions, tableSpecifications);

            final List<OrderBySpecification> newOrderBy = new ArrayList<OrderBySpecification>(orderBy.size());
            for(final OrderBySpecification orderBySpecification : orderBy)
            {
                final IExpression orderByExpression = orderBySpecification.getExpression();

                if(orderByExpression instanceof FeatureAttributeExpression)
                {
                    final FeatureAttributeExpression featureAttributeExpression =
                            (FeatureAttributeExpression)orderByExpression;
                    final String attributeName = featureAttributeExpression.getAttributeDefinition().getName();
                    MISqlUtilities.validateOrderByType(featureAttributeExpression.getValueType());
                    int attributeIndex = -1;
                    final int len = finalSelectClause.size();
                    for(int i=0; i<len; ++i)
                    {
                        final ColumnSpecification columnSpecification = finalSelectClause.get(i);
                        final IExpression expression = columnSpecification.getExpression();
                        if(expression instanceof FeatureAttributeExpression)
                        {
                            final FeatureAttributeExpression projection = (FeatureAttributeExpression)expression;
                            final IAttributeDefinition attributeDefinition = projection.getAttributeDefinition();
                            if(attributeName.equalsIgnoreCase(attributeDefinition.getName()))
                            {
                                attributeIndex = i;
                                break;
                            }
                        }
                    }
                    if(attributeIndex == -1)
                    {
                        // The literal is the new column's 1-based position. For "select a, b order
                        // by c", c is added as the third column and the entry becomes ORDER BY 3.
                        finalSelectClause.add(new ColumnSpecification(featureAttributeExpression));
                        appended++;
                        newOrderBy.add(new OrderBySpecification(
                            MapInfoSqlLiteralFactory.createLiteralValueExpression(finalSelectClause.size()),
                            orderBySpecification.getDirection()));
                    }
                    else
                    {
                        // The column is already selected, so it is addressed by its 0-based index
                        // plus one. If c is the second column, the entry becomes ORDER BY 2.
                        newOrderBy.add(new OrderBySpecification(
                            MapInfoSqlLiteralFactory.createLiteralValueExpression(attributeIndex + 1),
                            orderBySpecification.getDirection()));
                    }
                }
                else
                {
                    if(orderByExpression instanceof AbstractLiteralExpression &&
                            orderByExpression.getValueType() == AttributeType.INTEGER)
                    {
                        // A positional ORDER BY such as "order by 2" keeps its original entry,
                        // because it already points into the user's select list. The constant is
                        // still appended as a column, and counted in appended, so it is stripped
                        // again after sorting.
                        finalSelectClause.add(new ColumnSpecification(orderByExpression));

                        appended++;
                        newOrderBy.add(orderBySpecification);
                        continue;
                    }

                    // Any other expression is appended as a computed column and ordered by its new
                    // position. Example: with two selected columns it becomes column 3.
                    finalSelectClause.add(new ColumnSpecification(orderByExpression));
                    appended++;
                    newOrderBy.add(new OrderBySpecification(
                        MapInfoSqlLiteralFactory.createLiteralValueExpression(finalSelectClause.size()),
                        orderBySpecification.getDirection()));
                }
            }
            orderBy = newOrderBy;
        }

        // Build a map of fact table names to the query within which they appear
        List<TableSearch> searches = new ArrayList<TableSearch>(tableSpecifications.size());

        MISqlSearch finalSearch;
        // a where clause that has the same table prefix or prefixes should be push down in to the search

        boolean belongsToSingleTbl = false;
        // Pushdown rule: when every where-clause condition keys to a single table (expMap has
        // exactly one entry), that table's sub-search receives the whole where clause, resolved to
        // its own attributes, and the final search gets no where clause. In every other case each
        // table only receives an OR of its own conditions, and the final search re-applies the
        // complete where clause to the joined rows.
        if(expMap != null && !expMap.isEmpty() && expMap.size() == 1) // same table clause, pushdown
        {
            belongsToSingleTbl = true;
        }

        // Fix projection lists and build sub-queries
        for (Map.Entry<String, List<ColumnSpecification>> entry : projectionLists.entrySet())
        {
            String tableName = entry.getKey();
            // projectionLists may be keyed by alias; both the pushdown lookup and the TableSearch
            // use the real table name.
            tableName = getRealTableName(tableSpecifications, tableName);
            List<ColumnSpecification> projectionList = entry.getValue();

            MISqlSearch miSqlSearch;
            
            // key expressions and fact table expressions
            if(expMap != null && !expMap.isEmpty() && expMap.containsKey(tableName))
            {                
                // do pushdown
                final List<IExpression> whereCondsExps = expMap.remove(tableName);

                if(belongsToSingleTbl)
                {
                    miSqlSearch = MISqlSearch.search(
                        projectionList,
                        resolveExpression(tableName, search.getWhereClause()));
                }
                else
                {
                    miSqlSearch = MISqlSearch.search(
                        projectionList,
                        buildExpression(whereCondsExps));
                }
            }
            else
            {
                // remainder fact table
                // no where predicate
                miSqlSearch = MISqlSearch.search(projectionList);
            }

            // Tables whose projection list is empty still get a TableSearch. executeSearches skips
            // them, and search() counts their rows into the multiplier.
            searches.add(new TableSearch(tableName, miSqlSearch));
        }

        if(!belongsToSingleTbl)
        {
            finalSearch = MISqlSearch.search(
                finalSelectClause,
                search.getWhereClause(),
                null,// here set to null as sorting happens in the wrap cursor function
                search.getGroupBy(), search.getParameters());
        }
        else
        {
            finalSearch = MISqlSearch.search(
                finalSelectClause,
                null,// same table join clause pushdown - set to null
                null,// order by clause - set to null - as post sort.
                search.getGroupBy(), // group by
                search.getParameters());
        }

        return new JoinExecutionPlan(finalSearch, searches, groupBy, orderBy, appended);
    }
    
    /**
     * Combines the given expressions into nested "OR" expressions.
     *
     * @param exps expressions
     * @return expression
     */
    private IExpression buildExpression(final List<IExpression> exps)
    {
        // Builds a left-nested chain of binary ORs. [a] gives OR(a) with a single child, [a, b]
        // gives OR(a, b), [a, b, c] gives OR(OR(a, b), c). An empty list returns null. When count
        // reaches 2, the current OR is full and becomes the first child of a new one.
        IExpression ex = null;
        int count = 0;

        for(final IExpression exp : exps)
        {
            if(count == 0)
            {
                ex = ExpressionFactory.createIdentifierExpression("OR");
            }
            else if(count == 2)
            {
                // nested "or" expressions
                final IExpression previous = ex;
                ex = ExpressionFactory.createIdentifierExpression("OR");
                ex.getChildren().add(previous);
                count = 1;
            }

            ex.getChildren().add(exp);
            count++;
        }  
        
        return ex;
    }

    /**
     * ProjectionExpression - representing a ColumnSpecification
     * projectionList - list of ProjectionExpression
     */
    private void augmentProjectionLists(
            List<ColumnSpecification> projectionList,
            Map<String, List<ColumnSpecification>> projectionLists,
            final TableSpecificationList tableSpecifications)
    {
        for (ColumnSpecification columnSpecification : projectionList)
        {
            List<FeatureAttributeExpression> attributeExpressions =
                getFeatureAttributeExpressions(columnSpecification.getExpression());

            augmentProjectionLists(projectionLists, attributeExpressions, tableSpecifications);
        }
    }

    /**
     * expressions are list of FeatureAttributeExpression
     */
    private void augmentProjectionLists(
            Map<String, List<ColumnSpecification>> projectionLists,
            List<FeatureAttributeExpression> attributeExpressions,
            final TableSpecificationList tableSpecifications)
    {
        // Attribute names must be qualified as "qualifier.column", split at the last dot: "A.name"
        // gives the list key "A" and the column "name". A name without a dot makes substring(0,
        // -1) throw. A qualifier that is not a key of projectionLists gives a null list, and the
        // loop below then fails on it.
        for (FeatureAttributeExpression attributeExpression : attributeExpressions)
        {
            IAttributeDefinition attributeDefinition = attributeExpression.getAttributeDefinition();

            String tableSpecifiedAttributeName = attributeDefinition.getName();
            int index = tableSpecifiedAttributeName.lastIndexOf('.');
            String tableName = tableSpecifiedAttributeName.substring(0, index);
            String attributeName = tableSpecifiedAttributeName.substring(index + 1);

            // Check if the attribute has already been added to the appropriate projection list
            ColumnSpecification foundColumnSpecification = null;
            List<ColumnSpecification> tableSpecifiedSelectList = projectionLists.get(tableName);

            for (ColumnSpecification columnSpecification : tableSpecifiedSelectList)
            {
                // Entries are de-duplicated by their alias, which is the full qualified name
                // compared case-insensitively. An attribute referenced in the select list, where,
                // group by and order by is therefore fetched only once per table.
                if (tableSpecifiedAttributeName.equalsIgnoreCase(columnSpecification.getAlias()))
                {
                    foundColumnSpecification = columnSpecification;
                    break;
                }
            }

            // If not found add it
            if (foundColumnSpecification == null)
            {
                // get table on which remote query is  based on
                tableName = getRealTableName(tableSpecifications, tableName);
                ITable table = get(tableName);

                if (table == null)
                    throw new RuntimeException("Unknown table: " + tableName);

                ITableMetadata tableMetadata = table.getMetadata();
                AttributeDefinitionCollection attributeDefinitions = tableMetadata.getAttributeDefinitions();

                IAttributeDefinition columnMetadata = attributeDefinitions.get(attributeName);
                FeatureAttributeExpression newAttributeExpression = new FeatureAttributeExpression(columnMetadata);
                ColumnSpecification specification = new ColumnSpecification(newAttributeExpression, tableSpecifiedAttributeName);
                tableSpecifiedSelectList.add(specification);
            }
        }
    }

    /**
     * Recursively searches WhereClause to find FeatureAttributeExpressions
     *
     * @param expression expression
     * @return FeatureAttributeExpressions
     */
    private List<FeatureAttributeExpression> getFeatureAttributeExpressions(IExpression expression)
    {
        // Collected depth-first, in child order. Duplicates are kept.
        if (expression instanceof FeatureAttributeExpression)
        {
            return Collections.singletonList((FeatureAttributeExpression) expression);
        }
        else if (expression.getChildren() == null || expression.getChildren().isEmpty())
        {
            return Collections.emptyList();
        }
        else
        {
            final List<FeatureAttributeExpression> expressions = new ArrayList<FeatureAttributeExpression>();
            for (IExpression childExpression : expression.getChildren())
            {
                List<FeatureAttributeExpression> featureAttributeExpressions
                        = getFeatureAttributeExpressions(childExpression);
                if (featureAttributeExpressions != null)
                    expressions.addAll(featureAttributeExpressions);
            }
            return expressions;
        }
    }

    /**
     * Recursively searches WhereClause to generate expression
     *
     * @param expression expression
     * @param tableSpecifications table
     * @return Expressions
     */
    private Map<String, List<IExpression>> getExpressions(
            final IExpression expression,
            final TableSpecificationList tableSpecifications)
    {
        // Maps each real table name to the conditions that can be pushed down to it. A node that
        // is itself an attribute, or has a literal or attribute child, is taken whole as one
        // condition. A childless node yields an empty map. Otherwise each child is classified the
        // same way, and deeper levels are handled recursively.
        final Map<String, List<IExpression>> expMap;

        if(expression instanceof FeatureAttributeExpression ||
           hasLiteralChildExpression(expression.getChildren()))
        {
            // handle expression with one child
            expMap = new HashMap<String, List<IExpression>>();
            final String tableName  = generateKey(expression, tableSpecifications);

            if(expMap.containsKey(tableName))
            {
                expMap.get(tableName).add(
                        resolveExpression(tableName, expression));
            }
            else
            {
                final List<IExpression> exps = new ArrayList<IExpression>();
                exps.add(resolveExpression(tableName, expression));
                expMap.put(tableName, exps);
            }
        }
        else if (expression.getChildren() == null || expression.getChildren().isEmpty())
        {
            // return default
            expMap = Collections.emptyMap();
        }
        else
        {
            expMap = new HashMap<String, List<IExpression>>();
            
            for (final IExpression childExpression : expression.getChildren())
            {   
                if(childExpression.getChildren() == null || childExpression.getChildren().isEmpty())
                {
                    // handle expression with one child
                    final String tableName  = generateKey(childExpression, tableSpecifications);

                    if(expMap.containsKey(tableName))
                    {
                        expMap.get(tableName).add(
                                resolveExpression(tableName, childExpression));
                    }
                    else
                    {
                        final List<IExpression> exps = new ArrayList<IExpression>();
                        exps.add(resolveExpression(tableName, childExpression));
                        expMap.put(tableName, exps);
                    }
                }
                else
                {
                    // handle expression with many childs
                    if(hasLiteralChildExpression(childExpression.getChildren()))
                    {
                        final String tableName  = generateKey(childExpression, tableSpecifications);                    
                        if(expMap.containsKey(tableName))
                        {
                            expMap.get(tableName).add(
                                    resolveExpression(tableName, childExpression));
                        }
                        else
                        {
                            final List<IExpression> exps = new ArrayList<IExpression>();
                            exps.add(resolveExpression(tableName, childExpression));
                            expMap.put(tableName, exps);
                        }                            
                    }
                    else
                    {
                        // delegate to the next level to handle many childs
                        final Map<String, List<IExpression>> featureAttributeExpressions
                            = getExpressions(childExpression, tableSpecifications);
                        if (featureAttributeExpressions != null)
                        {
                            expMap.putAll(featureAttributeExpressions);
                        }
                    }
                }
            }
        }

        return expMap;
    }

    /**
     * generate unique key
     * 
     * @param expression expression
     * @param tableSpecifications table
     * @return key
     */
    private String generateKey(
            final IExpression expression,
            final TableSpecificationList tableSpecifications)
    {
        // The key joins the qualifier before the first dot in each attribute's text. "A.x > 1"
        // keys to "A". An expression over two tables, such as "A.x = B.y", gets both qualifiers
        // run together with no separator ("AB"), which is not the name of any projection list.
        final List<FeatureAttributeExpression> attExp = getFeatureAttributeExpressions(expression);
        String key = "";
        for(final FeatureAttributeExpression exp : attExp)
        {
            if(exp != null)
            {
                final int index = exp.toString().indexOf('.');
                key += exp.toString().substring(0, index);
            }
        }       
        return getRealTableName(tableSpecifications, key);
    }

    /**
     * Checks whether any of the children is a literal or an attribute expression.
     *
     * @param children expressions
     * @return true if a literal or attribute child was found, false otherwise
     */
    private boolean hasLiteralChildExpression(final List<IExpression> children)
    {
        for(final IExpression exp : children)
        {
            if(exp instanceof AbstractLiteralExpression || exp instanceof FeatureAttributeExpression)
            {
                return  true;
            }
        }

        return false;
    }

    /**
     * Replaces table-qualified attribute expressions with attributes of the given table.
     *
     * @param tableName table
     * @param childExpression expression
     * @return IExpression
     */
    private IExpression resolveExpression(
            final String tableName,
            final IExpression childExpression)
    {
        // Attributes are replaced by the attribute of the same column name in tableName's
        // metadata, taking the text after the first dot. Other expressions are modified in place:
        // their child list is cleared and refilled. Any caller passing a shared expression
        // therefore sees the rewrite. tableName must name a table in the depot.
        if(childExpression instanceof FeatureAttributeExpression)
        {
            final ITableMetadata tableMetadata = get(tableName).getMetadata();
            final AttributeDefinitionCollection attributeDefinitions = tableMetadata.getAttributeDefinitions();
            String attributeName = childExpression.toString();
            final int index = attributeName.indexOf('.');
            attributeName = attributeName.substring(index + 1);
            return new FeatureAttributeExpression(attributeDefinitions.get(attributeName));
        }
        else
        {
            final List<IExpression> children = childExpression.getChildren();
            if (children == null || children.isEmpty())
            {
                return childExpression;
            }             
            else
            {
                final List<IExpression> newChildren = new ArrayList<IExpression>(children.size());
                for(final IExpression cExp : children)
                {
                    newChildren.add(resolveExpression(tableName, cExp));
                }
                
                childExpression.getChildren().clear();
                childExpression.getChildren().addAll(newChildren);
            }
                        
            return childExpression;
        }
    }

    /**
     * Returns the real name of the table.  If the table is aliased then the real name of the table is returned, otherwise
     * the supplied {@code tableName} is returned
     *
     * @param tableSpecifications the table specifications for the current query
     * @param tableName the name of the table
     * @return name of the table
     */
    private static String getRealTableName(TableSpecificationList tableSpecifications, String tableName)
    {
        // An alias gives the real table name. Any other name comes back unchanged.
        String s = tableSpecifications.getTableName(tableName);
        return s == null ? tableName : s;
    }

    //-------------------------------------------------------------------
    // Helper Methods
    //-------------------------------------------------------------------/

    @PrivateAPI
    public String generateName(final String baseName)
    {
        // Tries baseName, then baseName_2, baseName_3 and so on, ignoring case. For example,
        // "roads" and "roads_2" taken gives "roads_3". The name is not reserved, so a later add
        // may still take it.
        String newName = baseName;
        int index = 2;
        while(contains(newName))
            newName = baseName + "_" + index++;
        return newName;
    }

    /**
     * Returns a map entry set view of the contained ITable's.
     */
    @PrivateAPI
    public Set<Map.Entry<String, ITable>> entrySet()
    {
        // A live, modifiable view: removing an entry here removes the table from the depot.
        return m_tables.entrySet();
    }

    //-------------------------------------------------------------------
    // Delegation Methods
    //-------------------------------------------------------------------/

    /**
     * Check for delegation;  if successful return search cursor from DataSource
     *
     * @param tableSpecifications table
     * @param search search
     * @param cursorProperties cursor properties
     * @return cursor
     */
    private ICursor delegateToDataSource(
            final TableSpecificationList tableSpecifications,
            final MISqlSearch search,
            final Map<CursorProperties, Object> cursorProperties)
    {
        // Null means "execute on the client". Every check below returns null rather than throwing,
        // so a join that cannot be delegated falls back to the client-side path.
        if (!DELEGATE_QUERY)
            return null;

        // isSameDataSource fills this with one table per FROM entry, in order. A table joined to
        // itself appears twice.
        List<ITable> tableList = new ArrayList<ITable>();

        // All tables must come from the same data source
        if (!isSameDataSource(tableSpecifications, tableList))
            return null;

        IDataSource dataSource = tableList.get(0).getBaseTable().getDataSource();

        if (!isSearchable(dataSource, tableList))
            return null;

        IDataSourceSearchable searchableDataSource = (IDataSourceSearchable)dataSource;

        // The set collapses self-joins to one base table.
        Set<IDataSourceTable> dataSourceTables = new HashSet<IDataSourceTable>(tableList.size());
        for (ITable table : tableList)
        {
            IDataSourceTable baseTable = table.getBaseTable();
            dataSourceTables.add(baseTable);
        }

        // Keyed by alias when present, so the data source can map each qualifier in the search to
        // its base table.
        Map<String, IDataSourceTable> tableMap = new HashMap<String, IDataSourceTable>(dataSourceTables.size());
        for (TableSpecification tableSpecification : tableSpecifications)
        {
            String tableName = tableSpecification.getTable();
            ITable table = get(tableName);
            IDataSourceTable dataSourceTable = table.getBaseTable();
            String alias = tableSpecification.getAlias();
            tableMap.put(alias == null ? tableName : alias, dataSourceTable);
        }

        // Now we should check if the requested search plus cursor properties can be delegated to
        ISearch delegatableSearch = isDelegatableSearch(search, cursorProperties, searchableDataSource, new ArrayList<IDataSourceTable>(dataSourceTables));
        if (delegatableSearch == null)
            return null;

        // Should be able to, so return the delegated search
        try
        {
            // Only UnsupportedOperationException falls back to the client. Any other failure
            // propagates to the caller.
            return searchableDataSource.search(
                delegatableSearch, tableSpecifications, search.getParameters(), cursorProperties, tableList, tableMap);
        }
        catch (UnsupportedOperationException exp)
        {
            // Just try client side
            return null;
        }
    }

    private boolean isSearchable(
            IDataSource dataSource,
            List<ITable> tables)
    {
        if (!(dataSource instanceof IDataSourceSearchable))
            return false;

        List<IDataSourceTable> dataSourceTables = new ArrayList<IDataSourceTable>(tables.size());
        for (ITable table : tables)
        {
            dataSourceTables.add(table.getBaseTable());
        }

        return ((IDataSourceSearchable)dataSource).supportsSearch(dataSourceTables);
    }

    private boolean isSameDataSource(
            TableSpecificationList tableSpecifications,
            List<ITable> tabList)
    {
        IDataSource dataSource = null;
        for (TableSpecification tableSpec : tableSpecifications)
        {
            ITable tab = get(tableSpec.getTable());
            tabList.add(tab);
            if (dataSource == null)
            {
                dataSource = tab.getBaseTable().getDataSource();
            }
            else
            {
                // Data sources are compared by reference, not equals. The list has already
                // received the tables read so far when this returns false.
                if (dataSource != tab.getBaseTable().getDataSource())
                {
                    return false;
                }
            }
        }

        return true;
    }

    private ISearch isDelegatableSearch(
            MISqlSearch search,
            Map<CursorProperties, Object> cursorProperties,
            IDataSourceSearchable dataSource,
            List<IDataSourceTable> dataSourceTables)
    {
        // The split is checked against the first table the data source itself iterates over, not
        // against a table from the query. A data source with no tables is never delegated to.
        Iterator<IDataSourceTable> dataSourceTableIterator = dataSource.iterator();
        if (!dataSourceTableIterator.hasNext())
            return null;
        IDataSourceTable dataSourceTable = dataSourceTableIterator.next();
        Table table = new Table(dataSourceTable);
        ITableMetadata remoteTableMetadata = dataSourceTable.getMetadata(); // Use this because we are splitting client/server

        // Create filter capabilities supported by all the tables
        FilterCapabilities remoteFilterCapabilities = createRemoteFilterCapabilities(dataSource, dataSourceTables);

        // Now do the client/server split
        ITableMetadata tableMetadata = table.getMetadata();

        IExpression whereClause = search.getWhereClause();
        IExpression localFilter = null;
        IFilter remoteFilter = null;

        if (whereClause != null)
        {
            FilterSplitter remoteSplitter = new FilterSplitter(remoteFilterCapabilities, remoteTableMetadata);
            ExpressionSplitter splitter = new ExpressionSplitter(remoteSplitter);
            splitter.splitExpression(whereClause);
            localFilter = splitter.getClientExpression();
            remoteFilter = splitter.getServerFilter();
        }

        // Delegation is all or nothing: any part of the where clause the data source cannot
        // evaluate keeps the whole join on the client.
        if (localFilter != null)
        {
            // Cannot delegate if we need to do client side splits
            return null;
        }

        try
        {
            // Validate now by trying to calculate the translation
            ISearch castSearch = ExecutionPlans.castMISqlSearch(search, dataSourceTable.getMetadata(), remoteFilter);

            if (castSearch == null)
                return null;

            if (!isDelegatable(
                cursorProperties, remoteFilterCapabilities, tableMetadata, remoteTableMetadata, remoteFilter, castSearch))
                return null;

            return castSearch;
        }
        catch (Exception exp)
        {
            // Not delegatable, execute client side
            return null;
        }
    }

    private FilterCapabilities createRemoteFilterCapabilities(
            IDataSourceSearchable dataSource,
            List<IDataSourceTable> dataSourceTables)
    {
        // Filter capabilities are intersected across all participating tables, so only filters
        // every table supports can go to the data source. The data source may then adjust the
        // result. The list must hold at least one table.
        FilterCapabilities filterCapabilities = (FilterCapabilities)dataSourceTables.get(0).getMetadata().getSupportedLanguages().get(FilterLanguage.getInstance());

        int len = dataSourceTables.size();
        for (int i = 1; i < len; ++i)
        {
            IDataSourceTable dataSourceTable = dataSourceTables.get(i);
            ITableMetadata metadata = dataSourceTable.getMetadata();
            Map<ILanguage, ILanguageCapabilities> supportedLanguages = metadata.getSupportedLanguages();
            FilterCapabilities tableFilterCapabilities = (FilterCapabilities)supportedLanguages.get(FilterLanguage.getInstance());
            filterCapabilities = filterCapabilities.intersection(tableFilterCapabilities);
        }

        // Allow the DataSource to add in capabilities
        filterCapabilities  = dataSource.modifyFilterCapabilities(filterCapabilities);

        return filterCapabilities;
    }

    private boolean isDelegatable(
            Map<CursorProperties,Object> cursorProperties,
            FilterCapabilities remoteFilterCapabilities,
            ITableMetadata tableMetadata,
            ITableMetadata remoteTableMetadata,
            IFilter remoteFilter,
            ISearch castSearch)
    {
        // A filter search must pass every check: the filter must run fully remotely, and order by,
        // limit, offset and cursor properties must all be supported. An aggregating search is
        // checked separately. Any other search type is accepted.
        if (castSearch instanceof FilterSearch)
        {
            FilterSearch filterSearch = (FilterSearch)castSearch;

            if (remoteTableMetadata == null)
                return false;

            filterSearch = FilterLanguage.expandFilterSearch(filterSearch, tableMetadata.getAttributeDefinitions());

            IFilter requestedFilter = filterSearch.getFilter();

            if (requestedFilter != null)
            {
                if (!isDelegatable(
                    remoteFilterCapabilities,
                    requestedFilter,
                    remoteTableMetadata))
                    return false;
            }

            String requestedOrderBy = filterSearch.getOrderBy();
            if (!isDelegatable(remoteFilterCapabilities, remoteFilter, filterSearch, requestedOrderBy))
                return false;

            if (filterSearch.getLimit() != null)
            {
                if (!remoteFilterCapabilities.supportsFilterCapability(LimitFilterCapability.class))
                    return false;
            }

            if (filterSearch.getOffset() != null)
            {
                if (!remoteFilterCapabilities.supportsFilterCapability(OffsetFilterCapability.class))
                    return false;
            }

            if (!isDelegateCursorProperties(
                cursorProperties,
                remoteTableMetadata.getSupportedCursorProperties()))
                return false;
        }

        if (castSearch instanceof AggregatingSearch &&
            !isDelegatable(
                cursorProperties,
                remoteFilterCapabilities,
                remoteTableMetadata,
                castSearch))
            return false;

        return true;
    }

    private boolean isDelegateCursorProperties(
            Map<CursorProperties,Object> requested,
            Map<CursorProperties,Object> available)
    {
        // Returns true only if every requested property is supported by the data source and
        // switched on there. A null or empty request always passes. A non-empty request against no
        // available properties fails. Only the availability side is read as a Boolean, so a
        // non-Boolean value there throws ClassCastException, and the requested value itself is
        // never inspected. Example: requesting {SCROLLABLE, PAGEABLE} from a source offering only
        // SCROLLABLE=true leaves PAGEABLE unmatched, so the search is not delegated.
        Map<CursorProperties,Object>[] delegated = new HashMap[2];
        delegated[0] = requested;
        delegated[1] = null;

        if (requested == null || requested.isEmpty())
            return true;

        if (available == null || available.isEmpty())
            return false;

        // Optimization when requests match what is available ... we don't need to do the mapping
        if (requested.equals(available))
        {
            delegated[0] = null;
            delegated[1] = requested;
            return true;
        }

        // Needs to check if they are turned on
        for (Map.Entry<CursorProperties,Object> property : requested.entrySet())
        {
            CursorProperties propertyKey = property.getKey();
            // Will skip if not supported
            if (!available.containsKey(propertyKey) ||
                !(Boolean)available.get(propertyKey))
                continue;

            if (delegated[1] == null)
                delegated[1] = new HashMap<CursorProperties, Object>();
            // The caller's map is copied before the first removal, so the requested map is never
            // modified.
            if (delegated[0] == requested)
                delegated[0] = new HashMap<CursorProperties, Object>(requested);
            delegated[1].put(propertyKey, property.getValue());
            delegated[0].remove(propertyKey);
        }

        return delegated[0].isEmpty();
    }

    private boolean isDelegatable(
                FilterCapabilities remoteFilterCapabilities,
                IFilter requestedFilter,
                IFeatureMetadata featureMetadata)
    {
        IFilter localFilter = null;
        if (remoteFilterCapabilities == null)
        {
            return false;
        }

        FilterSplitter remoteSplitter = new FilterSplitter(remoteFilterCapabilities, featureMetadata);
        remoteSplitter.splitFilter(requestedFilter);
        localFilter = remoteSplitter.getClientFilter();
        return localFilter == null;
    }

    private boolean isDelegatable(
            FilterCapabilities remoteFilterCapabilities,
            IFilter remoteFilter,
            FilterSearch filterSearch,
            String requestedOrderBy)
    {
        String localOrderBy = null;

        // We need to work out what the real attribute name is if it is aliased
        final String unaliasedOrderBy = SelectListUtilities.getRawAttributeName(requestedOrderBy, filterSearch.getSelectList());

        if (requestedOrderBy != null)
        {
            final String distanceColumnName = null;

            if (unaliasedOrderBy.equals(distanceColumnName) && !(remoteFilter instanceof NearestFilter))
            {
                localOrderBy = requestedOrderBy;
            }
            else if (!remoteFilterCapabilities.supportsFilterCapability(OrderByFilterCapability.class))
            {
                localOrderBy = requestedOrderBy;
            }
            else
            {
                // The order-by capability is specific to the direction, so support for ascending
                // says nothing about descending.
                OrderByFilterCapability orderByFC = OrderByFilterCapability.valueOf(filterSearch.getOrderByDirection());
                if (!remoteFilterCapabilities.isSupported(orderByFC))
                {
                    localOrderBy = requestedOrderBy;
                }
            }
        }

        return localOrderBy == null;
    }

    private boolean isDelegatable(
            Map<CursorProperties,Object> cursorProperties,
            FilterCapabilities remoteFilterCapabilities,
            ITableMetadata remoteTableMetadata,
            ISearch castSearch)
    {
        AggregatingSearch aggregatingSearch = (AggregatingSearch)castSearch;
        AggregationCapabilities remoteAggregationCapabilities =
            AggregationLanguage.getCapabilities(
                remoteTableMetadata.getSupportedLanguages());

        IFilter filter = aggregatingSearch.getFilter();
        return isDelegatable(
            cursorProperties,
            remoteFilterCapabilities,
            remoteTableMetadata,
            aggregatingSearch,
            remoteAggregationCapabilities,
            filter);
    }

    private boolean isDelegatable(
            Map<CursorProperties,Object> cursorProperties,
            FilterCapabilities remoteFilterCapabilities,
            ITableMetadata remoteTableMetadata,
            AggregatingSearch aggregatingSearch,
            AggregationCapabilities remoteAggregationCapabilities,
            IFilter filter)
    {
        // Aggregations qualify only when the filter is absent or supported, every aggregating
        // operation other than NONE is supported, and the cursor properties can be delegated. NONE
        // entries are plain grouping columns and need no capability.
        boolean isDelegatable = false;
        if(filter == null ||
                remoteFilterCapabilities.isSupported(
                        FilterLanguage.toFilterCapability(filter)))
        {
            boolean bAggregatesSupported = true;
            for(AggregatingQueryAttribute aggregatingQueryAttribute : aggregatingSearch.getSelectList())
            {
                AggregatingOperation operation = aggregatingQueryAttribute.getAggregatingOperation();
                if(operation == AggregatingOperation.NONE)
                    continue;
                else
                {
                    bAggregatesSupported = remoteAggregationCapabilities.isSupported(
                            AggregationLanguage.toCapability(operation));
                    if(!bAggregatesSupported)
                        break;
                }
            }
            if (bAggregatesSupported)
            {
                isDelegatable = isDelegateCursorProperties(
                        cursorProperties,
                        remoteTableMetadata.getSupportedCursorProperties());
            }
        }

        return isDelegatable;
    }

    /**
     * A subselect search requires an outside query referencing a local table "inner"
     * and an inner query operating on the tables of the tabledepot.  If possible
     * the inner search is "inlined" (e.g. combined) with the outer search.
     * 
     * @param outerSearch The outer search.
     * @param innerSearch The inner search.
     * @param innerTableMetadata The table metadata to associate with the inner table name.
     * @param innerTables The tables used by the inner search
     * @param parameters Object values for any bind variables that appear in the query
     * @param cursorProperties the requested cursor properties
     * @return the results of the query
     */
    @PrivateAPI
    public ICursor search(
            final MISqlSearch outerSearch,
            final MISqlSearch innerSearch,
            final ITableMetadata innerTableMetadata,
            final TableSpecificationList innerTables,
            final List<BoundParameter> parameters,
            final Map<CursorProperties,Object> cursorProperties)
    {
        // The inner query is resolved against this depot's tables with no bound parameters. The
        // outer query is resolved against a single pseudo-table named "inner" that carries
        // innerTableMetadata, and only it receives the bound parameters.
        if (LOG.isTraceEnabled())
        {
            LOG.trace("Outer query: " + outerSearch + ", Inner query: " + innerSearch);
        }

        //
        //    *****       GET THE TABLE METADATAS ******
        //                  AND RESOLVE

        // Resolve the inner query
        QueryResolver queryResolver = new QueryResolver(createTableMetadatas());
        MISqlSearch resolvedInnerSearch = queryResolver.resolve(innerSearch, innerTables, Collections.<BoundParameter>emptyList());

        // Resolve the outer query
        final Map<String, ITableMetadata> outerTableMetadatas = new CaseInsensitiveMap(m_tables.size() + 1);
        outerTableMetadatas.put("inner", innerTableMetadata);
        queryResolver = new QueryResolver(outerTableMetadatas);
        final TableSpecificationList outerTableSpecifications
            = new TableSpecificationList(Collections.singletonList(new TableSpecification("inner")));
        MISqlSearch resolvedOuterSearch = queryResolver.resolve(outerSearch, outerTableSpecifications, parameters);

        //
        //    *****       CREATE PLAN       ******
        //

        SubselectExecutionPlan executionPlan = SubselectExecutionPlan.createSubselectExecutionPlan(resolvedOuterSearch, resolvedInnerSearch, innerTables, cursorProperties);
        if (LOG.isTraceEnabled())
        {
            LOG.trace(executionPlan.toString());
        }

        //
        //    *****       EXECUTE REMOTE PART      ******
        //

        SubselectExecutionPlan.Search remoteSearch = executionPlan.getRemoteSearch();
        // The remote part is run through the regular search path, so it is a single-table search
        // or a join depending on its table specifications.
        ICursor cursor = search(
            remoteSearch.getSearch(),
            remoteSearch.getTableSpecifications(),
            null,
            remoteSearch.getCursorProperties());

        //
        //    *****      EXECUTE LOCAL PART  ******
        //

        // Run the remaining part of the query client side
        try
        {
            SubselectExecutionPlan.Search localSearch = executionPlan.getLocalSearch();
            if (localSearch != null)
            {
                // Wrap in local query execution
                cursor = new MISQLCursor(cursor, localSearch.getSearch());
                cursor = wrapCursor(cursor, localSearch.getSearch(), localSearch.getCursorProperties());
            }
            return cursor;
        }
        catch (Throwable e)
        {
            // Dispose the cursor in the event of failure
            cursor.dispose();
            // Anything that is not a RuntimeException, Errors included, is wrapped. The cursor is
            // disposed first, so a failure while wrapping does not leak it.
            if (!(e instanceof RuntimeException))
            {
                e = new RuntimeException(e);
            }
            throw (RuntimeException)e;
        }
    }

    /**
     * Wraps the supplied cursor in order to produce a cursor that satisfies the supplied query.
     * Only limited support is provided (e.g. ORDER BY, LIMIT, OFFSET and PAGINATION
     * 
     * @param cursor The source cursor.
     * @param search The query to be performed on the cursor.
     * @param cursorProperties The cursor properties, possibly holding pagination information.
     */
    private ICursor wrapCursor(final ICursor cursor, final MISqlSearch search, Map<CursorProperties, Object> cursorProperties)
    {
        // Same order as the join path: sort, offset, limit, then paging. Null or empty cursor
        // properties simply mean no paging.
        ICursor result = cursor;

        if(!CollectionUtils.isEmpty(search.getOrderBy()))
        {
            result = wrapForSort(result, search.getOrderBy());
        }

        if(search.getOffset() != null)
        {
            // Wrap the cursor for any client side offset
            result = new OffsetCursor(result, search.getOffset());
        }

        if(search.getLimit() != null)
        {
            result = new LimitCursor(result, search.getLimit());
        }

        if(!MapUtils.isEmpty(cursorProperties))
        {
            PageInfo pageInfo = (PageInfo)cursorProperties.get(CursorProperties.PAGEABLE);

            if(pageInfo != null)
            {
                result = new PaginationCursor(result, pageInfo);
            }
        }

        return result;
    }

    private static ICursor wrapForSort(final ICursor cursor, final List<OrderBySpecification> orderBy)
    {
        ICursor result = cursor;

        if(!orderBy.isEmpty())
        {
            final String[] attributeNames = new String[orderBy.size()];
            final OrderByDirection[] orderByDirections = new OrderByDirection[orderBy.size()];

            // Need to work out how we order
            final int len = orderBy.size();
            for(int i=0; i<len; ++i)
            {
                final OrderBySpecification orderBySpecification = orderBy.get(i);
                final IExpression orderByExpression = orderBySpecification.getExpression();
                String attributeName;
                // A constant is read as a 1-based column position. ORDER BY 1 sorts on the first
                // attribute of the cursor. The cast assumes every constant is an
                // AbstractLiteralExpression.
                if(orderByExpression.getExpressionType() == ExpressionType.CONSTANT)
                {
                    int index = OrderBySpecificationUtilities.getIndex((AbstractLiteralExpression)orderByExpression);
                    attributeName = result.getAttributeDefinitions()
                                    .get(index-1)
                                    .getName();
                }
                else if(orderByExpression instanceof FeatureAttributeExpression)
                {
                    final FeatureAttributeExpression orderByAttributeExpression =
                        (FeatureAttributeExpression) orderByExpression;
                    attributeName = orderByAttributeExpression.getAttributeDefinition().getName();
                }
                else
                {
                    throw new IllegalStateException("Unknown expression found in ORDER BY: " + orderByExpression.getClass());
                }

                attributeNames[i] = attributeName;

                orderByDirections[i] = orderBySpecification.getDirection() == null
                    ? OrderByDirection.ASCENDING
                    : orderBySpecification.getDirection();
            }
            result = new SortingCursor(result, attributeNames, orderByDirections);
        }

        return result;
    }
}
