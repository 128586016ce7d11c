/*
 * Rewrites a parsed search so that the identifiers in its select, where, group by and order by
 * parts are resolved against the metadata of the tables in its from list. resolve first checks
 * that every referenced table is known, then takes one of two paths. With a single table it strips
 * that table's prefix from identifiers, expands wildcards and hands the search to
 * MISqlUtilities.resolveSearch. With several tables resolveQuery builds a chain of resolvers
 * around a JoinResolver and resolves each clause in turn. Both paths run FixNamesVisitor over the
 * select list and return a newly built search that keeps the original parameters, limit, offset
 * and scale.
 */
package com.zalberio.midev.tabledepot;

import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.data.engine.MISqlUtilities;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.BoundParameter;
import com.zalberio.midev.language.misql.BoundParameterResolver;
import com.zalberio.midev.language.misql.ColumnSpecification;
import com.zalberio.midev.language.misql.ExpressionResolver;
import com.zalberio.midev.language.misql.ExpressionUtilities;
import com.zalberio.midev.language.misql.FixNamesVisitor;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.IResolver;
import com.zalberio.midev.language.misql.IdentifierExpression;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.language.misql.OrderByResolver;
import com.zalberio.midev.language.misql.OrderBySpecification;
import com.zalberio.midev.language.misql.TableSpecification;
import com.zalberio.midev.language.misql.TableSpecificationList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;

/**
 * A query resolver is responsible for resolving an incoming search that involves multiple tables.
 */
// TODO: Investigate and verify the correct behaviour of this class with regard to multiple columns with the identical alias in the projection list
public final class QueryResolver {
  /**
   * Metadata is keyed by table name, not alias; resolve and every helper look tables up here with
   * TableSpecification.getTable() or a name derived from it.
   */
  private final Map<String, ITableMetadata> m_tableMetadatas;

  /**
   * Create a new instance with the supplied context.
   * 
   * @param tableMetadatas a map of table metadatas needed in the query resolver.
   */
  public QueryResolver(Map<String, ITableMetadata> tableMetadatas) {
    // The map reference is kept as given, so changes the caller makes to it later are seen by this
    // resolver.
    m_tableMetadatas = tableMetadatas;
  }

  /**
   * <p>
   * Resolves a search against the tables it refers to.
   * </p>
   * <p>
   * If the search only refers to one table, then strip the table prefix, perform wildcard expansions, name fixups and resolve the search
   * against that table's metadata. Otherwise the search is resolved across all referenced tables.
   * </p>
   * 
   * @param search the search to resolve.
   * @return the resolved search.
   */
  public MISqlSearch resolve(MISqlSearch search, TableSpecificationList tableSpecifications, List<BoundParameter> parameters) {
    // TODO: Think about whether we want to keep this check around
    // Do the early check to make sure we're only dealing with tables we know
    // about.
    for (final TableSpecification tableSpecification : tableSpecifications) {
      // Fails before any rewriting, so neither path later meets a table without metadata; only the
      // underlying table name is checked here, never the alias.
      if (!m_tableMetadatas.containsKey(tableSpecification.getTable())) {
        throw new TableNotFoundException(tableSpecification.getTable());
      }
    }

    // Exactly one specification picks the single-table path; zero or more than one go to
    // resolveQuery.
    if (tableSpecifications.size() == 1) {
      final TableSpecification theTableSpec = tableSpecifications.get(0);
      // The prefix to strip is the alias when present, else the table name: with "FROM people p",
      // p.name becomes name, and with "FROM people", people.name becomes name.
      String alias = theTableSpec.getAlias();

      if (alias == null) {
        alias = theTableSpec.getTable();
      }

      // Runs before wildcard expansion and resolveSearch, which work on this table's bare
      // attribute names.
      search = stripPrefixes(search, alias);

      final ITableMetadata tableMetadata = m_tableMetadatas.get(theTableSpec.getTable());

      // Expanded columns come from this table's attribute definitions; the rebuilt search keeps
      // every other clause and setting unchanged.
      if (MISqlUtilities.hasWildcards(search.getSelectList())) {
        List<ColumnSpecification> selectClause = search.getSelectList();
        selectClause = MISqlUtilities.expandWildcardAttribute(selectClause, tableMetadata.getAttributeDefinitions());
        search = MISqlSearch.search(selectClause, search.getWhereClause(), search.getOrderBy(), search.getGroupBy(), search.getParameters(),
            search.getLimit(), search.getOffset(), search.getScale());
      }

      MISqlUtilities.replaceAliases(search);

      // Both the supplied input parameters and the search's own parameters, still held inside the
      // search, reach this call.
      search = MISqlUtilities.resolveSearch(tableMetadata.getAttributeDefinitions(), tableMetadata.getPrimaryKeyMetadata(), search, parameters);

      final List<ColumnSpecification> selectClause = search.getSelectList();
      // Runs after resolution so the visitor sees resolved expressions; the search is then rebuilt
      // around the same, now visited, list.
      IterableUtils.forEach(selectClause, new FixNamesVisitor());

      search = MISqlSearch.search(selectClause, search.getWhereClause(), search.getOrderBy(), search.getGroupBy(), search.getParameters(),
          search.getLimit(), search.getOffset(), search.getScale());

    } else {
      search = resolveQuery(search, tableSpecifications, parameters);
    }
    return search;
  }

  /**
   * The select and order-by specifications are changed in place through setExpression, while the
   * where and group-by clauses are replaced by new objects; the returned search is built from the
   * results.
   */
  static MISqlSearch stripPrefixes(final MISqlSearch search, final String prefix) {
    List<ColumnSpecification> selectClause = search.getSelectList();
    IExpression whereClause = search.getWhereClause();
    List<OrderBySpecification> orderByClause = search.getOrderBy();
    List<? extends IExpression> groupByClause = search.getGroupBy();

    // Rewrite the column specifications
    for (final ColumnSpecification cs : selectClause) {
      cs.setExpression(stripPrefixes(cs.getExpression(), prefix));
    }

    // A null where, order-by or group-by clause passes through unchanged, as does an empty
    // order-by or group-by list.
    if (whereClause != null) {
      whereClause = stripPrefixes(whereClause, prefix);
    }

    if (orderByClause != null && !orderByClause.isEmpty()) {
      for (OrderBySpecification ob: orderByClause) {
        ob.setExpression(stripPrefixes(ob.getExpression(), prefix));
      }
    }

    if (groupByClause != null && !groupByClause.isEmpty()) {
      final List<IExpression> newGroupByClause = new ArrayList<IExpression>(groupByClause.size());
      for (final IExpression e : groupByClause) {
        newGroupByClause.add(stripPrefixes(e, prefix));
      }

      groupByClause = newGroupByClause;
    }

    return MISqlSearch.search(selectClause, whereClause, orderByClause, groupByClause, search.getParameters(), search.getLimit(), search.getOffset(), search.getScale());
  }

  private static IExpression stripPrefixes(final IExpression exp, final String prefix) {
    // Only identifier nodes are rewritten, and every other node is returned as it is. The first
    // dot splits the identifier, so with prefix "t": "t.name" becomes "name", "t.a.b" becomes
    // "a.b", and "u.name" and a plain "name" stay the same. The prefix match uses equals, so it is
    // exact and case sensitive.
    return ExpressionUtilities.modify(exp, node -> {
      if (node instanceof IdentifierExpression) {
        final IdentifierExpression ie = (IdentifierExpression) node;
        final int index = ie.getIdentifier().indexOf('.');
        if (index != -1) {
          if (ie.getIdentifier().substring(0, index).equals(prefix))
          {
            return new IdentifierExpression(ie.getIdentifier().substring(index + 1));
          }
        }
      }
      return node;
    });
  }

  private MISqlSearch resolveQuery(final MISqlSearch search, final TableSpecificationList fromClause, final List<BoundParameter> parameters) {
    // This one join resolver instance is also passed to resolveOrderBy for the order-by clause.
    final JoinResolver joinResolver = new JoinResolver(m_tableMetadatas, fromClause);
    final List<IResolver> resolvers = new ArrayList<IResolver>(3);
    resolvers.add(joinResolver);
    
    // Input parameters are added before the search's own parameters, and each list is skipped when
    // null or empty, so the chain holds one to three resolvers.
    if (!CollectionUtils.isEmpty(parameters)) {
      resolvers.add(new BoundParameterResolver(parameters)); // these are the supplied input parameters
    }
    
    if (search.getParameters() != null && !search.getParameters().isEmpty()) {
      resolvers.add(new BoundParameterResolver(search.getParameters())); // these are the search parameters
    }
    final ExpressionResolver expressionResolver = new ExpressionResolver(resolvers);
    // resolve the list in two passes
    // first resolve the column specifications
    final List<ColumnSpecification> selectList = resolveSelectClause(search.getSelectList(), fromClause, expressionResolver);

    // now fix up the names in the list
    IterableUtils.forEach(selectList, new FixNamesVisitor());

    IExpression whereClause = search.getWhereClause();
    if (whereClause != null) {
      // The where and group-by clauses use the same resolver chain as the select list.
      whereClause = expressionResolver.resolve(whereClause);
    }
    
    List<? extends IExpression> groupBy = search.getGroupBy();
    if (groupBy != null && !groupBy.isEmpty()) {
      groupBy = resolveGroupBy(expressionResolver, groupBy);
    }
    
    List<OrderBySpecification> orderBy = search.getOrderBy();
    if (orderBy != null && !orderBy.isEmpty()) {
      // Order by gets its own chain, which receives only the search's parameters and not the
      // supplied input parameters.
      orderBy = resolveOrderBy(joinResolver, selectList, orderBy, search.getParameters());
    }
    
    return MISqlSearch.search(selectList, whereClause, orderBy, groupBy, search.getParameters(), search.getLimit(), search.getOffset(), search.getScale());
  }

  /**
   * Each group-by expression is resolved, and its value type is checked by validateGroupByType
   * before it is kept; the result has the same length and order as the input.
   */
  private List<IExpression> resolveGroupBy(
                          final ExpressionResolver expressionResolver, 
                          final List<? extends IExpression> groupBy) {
    final List<IExpression> resolvedGroupBy = new ArrayList<IExpression>(groupBy.size());
    for (final IExpression expression : groupBy) {
      final IExpression resolvedExpression = expressionResolver.resolve(expression);
      // Validate that the type is allowed in a group by
      MISqlUtilities.validateGroupByType(resolvedExpression.getValueType());
      resolvedGroupBy.add(resolvedExpression);
    }
    return resolvedGroupBy;
  }

  // Resolves the OrderBy expressions against:
  // - names that are in the ProjectionList
  // - joined attributes
  // - the search parameters, if any
  private List<OrderBySpecification> resolveOrderBy(
      final JoinResolver joinResolver,
      final List<ColumnSpecification> projectionList,
      final List<OrderBySpecification> orderBy,
      final List<BoundParameter> parameters) {
    final List<IResolver> resolvers = new ArrayList<IResolver>(3);
    // The OrderByResolver over the projection list is placed first in the chain, ahead of the join
    // resolver and any parameters.
    resolvers.add(new OrderByResolver(projectionList));
    resolvers.add(joinResolver);
    if (parameters != null && !parameters.isEmpty()) {
      resolvers.add(new BoundParameterResolver(parameters));
    }
    final ExpressionResolver expressionResolver = new ExpressionResolver(resolvers);
    final List<OrderBySpecification> resolvedOrderBy = new ArrayList<>(orderBy.size());
    for (final OrderBySpecification orderBySpecification : orderBy) {
      final IExpression expression = orderBySpecification.getExpression();
      final IExpression resolvedExpression = expressionResolver.resolve(expression);
      // Validate that the type is allowed in an order by
      MISqlUtilities.validateOrderByType(resolvedExpression.getValueType());
      // A new specification is built for each entry and keeps its direction; the caller's order-by
      // objects are not modified.
      resolvedOrderBy.add(new OrderBySpecification(resolvedExpression, orderBySpecification.getDirection()));
    }
    return resolvedOrderBy;
  }

  /**
   * Each select entry yields one or more resolved columns. A bare wildcard adds every attribute of
   * every table, in from-clause order; a qualified wildcard adds every attribute of one table; any
   * other expression becomes one column that keeps its alias.
   */
  private List<ColumnSpecification> resolveSelectClause(
      final List<ColumnSpecification> selectList,
      final TableSpecificationList tableSpecifications,
      final ExpressionResolver expressionResolver) {
    final List<ColumnSpecification> resolvedSelectList = new ArrayList<>(selectList.size());
    for (final ColumnSpecification columnSpecification : selectList) {
      final IExpression expression = columnSpecification.getExpression();
      if (ExpressionUtilities.isWildcard(expression)) { // wildcard
        for (final TableSpecification tableSpecification : tableSpecifications) {
          final String tableName = tableSpecification.getTable();
          final ITableMetadata tableMetadata = m_tableMetadatas.get(tableName);
          
          // use the table specification name, not the table name
          final String alias = tableSpecification.getAlias();
          
          // For "FROM people p, orders", this adds p.<attribute> for each people attribute, then
          // orders.<attribute> for each orders attribute.
          resolvedSelectList.addAll(createColumnSpecifications(tableMetadata.getAttributeDefinitions(), alias == null ? tableName : alias, 
                  expressionResolver));
        }
      } else if (isTableQualifiedWildcard( expression)) { // table qualified wildcard
        // the table qualified wildcard is represented as an identifier
        final IdentifierExpression identifierExpression = (IdentifierExpression) expression;
        final String identifier = identifierExpression.getIdentifier();
        // lastIndexOf keeps everything before the final ".*" as the qualifier, so "p.*" gives "p".
        final int indexOf = identifier.lastIndexOf( '.');
        String tableName = identifier.substring( 0, indexOf);
        TableSpecification tableSpecification;
        // The qualifier is first looked up as written. If that fails, the name returned by
        // getTableName is used both for a second lookup and for the metadata map.
        tableSpecification = tableSpecifications.get(tableName);
        if (tableSpecification == null) {
          tableName = tableSpecifications.getTableName(tableName);
          tableSpecification = tableSpecifications.get(tableName);
        }
        final ITableMetadata tableMetadata = m_tableMetadatas.get( tableName);
        
        final String alias = tableSpecification.getAlias();
        
        // The generated identifiers use the alias when there is one, otherwise the table name.
        resolvedSelectList.addAll(createColumnSpecifications( tableMetadata.getAttributeDefinitions(), alias == null ? tableName : alias, 
                expressionResolver));
      } else {
        final IExpression resolvedExpression = expressionResolver.resolve(expression);
        final ColumnSpecification resolvedColumnSpecification = new ColumnSpecification(resolvedExpression);
        resolvedColumnSpecification.setAlias(columnSpecification.getAlias());
        resolvedSelectList.add(resolvedColumnSpecification);
      }
    }
    return resolvedSelectList;
  }

  private boolean isTableQualifiedWildcard(final IExpression expression ) {
    // A qualified wildcard arrives as a leaf identifier ending in ".*", such as "p.*"; an
    // identifier with children is never treated as one.
    return expression instanceof IdentifierExpression
    && expression.getChildren().isEmpty()&& ((IdentifierExpression) expression).getIdentifier().endsWith( ".*");
  }

  private List<ColumnSpecification> createColumnSpecifications(final AttributeDefinitionCollection attributeDefinitions, 
              final String tableName, final ExpressionResolver expressionResolver) {
    final List<ColumnSpecification> resolvedSelectList = new ArrayList<>(attributeDefinitions.size());
    for (final IAttributeDefinition ad : attributeDefinitions) {
      // Each attribute becomes an identifier "qualifier.attributeName", such as "p.name", resolved
      // through the same chain as the rest of the select list; the resulting columns carry no
      // alias.
      final IExpression resolvedExpression = expressionResolver.resolve(new IdentifierExpression(tableName + "." + ad.getName()));
      final ColumnSpecification columnSpecification = new ColumnSpecification(resolvedExpression);
      resolvedSelectList.add(columnSpecification);
    }
    return resolvedSelectList;
  }
}
