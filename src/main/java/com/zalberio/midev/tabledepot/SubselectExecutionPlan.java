/*
 * Builds a plan for running an outer search over the rows of an inner search, as either one merged
 * search against the inner tables or an inner remote search plus an outer local search. When the
 * inner search has a limit, an offset, a group by or an aggregate column, the plan keeps copies of
 * both searches unchanged. Otherwise the outer filter, projection, order by and group by are
 * rewritten in terms of the inner column expressions, using ExpressionReprojector for the name
 * lookups. They are then combined with the inner filter and parameters into one MISqlSearch. The
 * projection list must be built before the order by, because order by positions are looked up in
 * it.
 */
package com.zalberio.midev.tabledepot;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.engine.MISqlUtilities;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.misql.AbstractFunctionExpression;
import com.zalberio.midev.language.misql.ColumnSpecification;
import com.zalberio.midev.language.misql.ColumnSpecificationUtilities;
import com.zalberio.midev.language.misql.ExpressionFactory;
import com.zalberio.midev.language.misql.ExpressionResolver;
import com.zalberio.midev.language.misql.ExpressionType;
import com.zalberio.midev.language.misql.ExpressionUtilities;
import com.zalberio.midev.language.misql.FeatureAttributeExpression;
import com.zalberio.midev.language.misql.FeatureAttributeResolver;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.IResolver;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.language.misql.OrderBySpecification;
import com.zalberio.midev.language.misql.OrderBySpecificationUtilities;
import com.zalberio.midev.language.misql.TableSpecificationList;
import com.zalberio.midev.language.misql.literal.AbstractLiteralExpression;
import com.zalberio.midev.language.misql.operator.MapInfoSqlOperatorResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * This class creates an execution plan for executing subselects. The possible outcomes for the plan are:
 *
 * The inner search contains no groupby/aggregate and no limit/offset. In this case the inner and outer searches are merged
 * (filters combined, projection, order by and group by reprojected onto the inner search) into a single remote search.
 *
 * The inner search contains a groupby/aggregate or limit/offset. In this case the inner search is sent to the datasource and the
 * results are then processed by the outer search locally.
 */
public final class SubselectExecutionPlan {
	/**
	 * Search run against the inner tables: the copied inner search in the two-step plan, or the
	 * merged search otherwise.
	 */
	private final Search m_remoteSearch;
	/**
	 * Set only by the constructor; null when the plan is a single merged search.
	 */
	private Search m_localSearch;

	
	/**
	 * Bundles a search with the tables it reads and the cursor properties for its results; either
	 * of the latter two may be null, depending on which side of the plan it is.
	 */
	public static final class Search {
		private final MISqlSearch m_search;
		private final TableSpecificationList m_tableSpecifications;
		private final Map<CursorProperties, Object> m_cursorProperties;
		
		public Search(final MISqlSearch miSqlSearch, final TableSpecificationList tableSpecifications, final Map<CursorProperties, Object> cursorProperties) {
			m_search = miSqlSearch;
			m_tableSpecifications = tableSpecifications;
			m_cursorProperties = cursorProperties;
		}
		
		public MISqlSearch getSearch() {
			return m_search;
		}
		
		public TableSpecificationList getTableSpecifications() {
			return m_tableSpecifications;
		}
		
		public Map<CursorProperties, Object> getCursorProperties() {
			return m_cursorProperties;
		}
		
		@Override
		public String toString() {
			return m_search.toString();
		}
	}
	
	/**
	 * Decides between the two plan shapes and, for the merged shape, builds each clause in turn.
	 * Any failed name lookup or out-of-range order by index surfaces as an exception thrown from
	 * the helpers.
	 */
	public static SubselectExecutionPlan createSubselectExecutionPlan(final MISqlSearch outerSearch, final MISqlSearch innerSearch, final TableSpecificationList innerTables, final Map<CursorProperties, Object> cursorProperties) { 
		final boolean isInnerAnAggregate = isAggregate(innerSearch);
		final boolean innerContainsLimit = containsLimit(innerSearch);
		final boolean innerContainsOffset = containsOffset(innerSearch);
		// A limit or offset picks inner rows before the outer filter runs, so folding both into
		// one search would change which rows come back; the inner search runs remotely with the
		// tables and the outer search runs locally with the cursor properties.
		if (innerContainsLimit || innerContainsOffset) {
			final Search newInnerSearch = new Search(innerSearch.getCopy(), innerTables, null);
			final Search newOuterSearch = new Search(outerSearch.getCopy(), null, cursorProperties);
			return new SubselectExecutionPlan(newInnerSearch, newOuterSearch);
		}
		
		// Grouped or aggregated inner rows cannot be reprojected column by column onto the source
		// table, so this case uses the same two-search split.
		if (isInnerAnAggregate) {
			final Search newInnerSearch = new Search(innerSearch.getCopy(), innerTables, null);
			final Search newOuterSearch = new Search(outerSearch.getCopy(), null, cursorProperties);
			return new SubselectExecutionPlan(newInnerSearch, newOuterSearch);
		}
		
		// Definitions are derived from the select lists. The inner ones are the names the outer
		// query may refer to; the outer ones give the result column names, matched to outer
		// columns by position.
		final AttributeDefinitionCollection innerAttributeDefinitions = MISqlUtilities.toAttributeDefinitionCollection(innerSearch.getSelectList());
		final AttributeDefinitionCollection outerAttributeDefinitions = MISqlUtilities.toAttributeDefinitionCollection(outerSearch.getSelectList());
		
		final IExpression outerFilter = outerSearch.getWhereClause();
		// Outer filter attributes are replaced by the inner expressions they name, so the filter
		// can run directly against the inner tables; this gives null when there is no outer
		// filter.
		final IExpression newOuterFilter = createNewOuterFilter(outerFilter, innerSearch.getSelectList(), innerAttributeDefinitions);	
		
		final IExpression newFilter;
		
		//merge where clause
		final IExpression innerFilter = innerSearch.getWhereClause();
		// With only one filter present, that filter is used alone; when both are null the merged
		// search has no where clause.
		if( innerFilter == null ) 
			newFilter = newOuterFilter;
		else if(newOuterFilter == null)
			newFilter = ExpressionFactory.createCopy( innerFilter );
		else {
			// The two true literals only give the operator resolver operands to resolve an "and"
			// against; the real filters are then inserted at the front of the children list.
			final IExpression unresolvedAndExpression = ExpressionFactory.createIdentifierExpression("and");
			unresolvedAndExpression.getChildren().add(ExpressionFactory.createLiteralValueExpression(true));
			unresolvedAndExpression.getChildren().add(ExpressionFactory.createLiteralValueExpression(true));
			newFilter = MapInfoSqlOperatorResolver.instance().resolve(unresolvedAndExpression);
			
			// Inner filter goes first, outer second; the inner filter object is inserted as is
			// here, not copied.
			newFilter.getChildren().add(0, innerFilter);
			newFilter.getChildren().add(1, newOuterFilter);
		}
		
		//build up the projection list
		final List<ColumnSpecification> projectionList = buildProjectionList(innerSearch.getSelectList(), innerAttributeDefinitions, outerSearch.getSelectList(), outerAttributeDefinitions);
		// Needs the finished projectionList, since order by terms that match a merged column are
		// emitted as 1-based positions into it.
		final List<OrderBySpecification> orderBy = buildOrderBy(innerSearch, outerSearch, projectionList, innerAttributeDefinitions, innerSearch.getSelectList());
		MISqlUtilities.validateOrderBy(orderBy);
		
		//reproject group by onto the inner projection list
		final List<IExpression> groupBy = buildGroupBy(innerSearch, outerSearch, innerAttributeDefinitions);
		// The inner search has no group by on this path, since isAggregate returned false, so any
		// grouping comes only from the outer search.
		MISqlUtilities.validateGroupBy(groupBy);
		
		//outer limit, offset
		final Integer limit = outerSearch.getLimit();
		// The inner limit and offset are null on this path, so the outer ones are the only paging
		// that applies.
		final Integer offset = outerSearch.getOffset();
		
		final Double scale = outerSearch.getScale();
		
		// Parameters come from the inner search, because the merged filter contains the inner
		// filter expressions that reference them.
		final MISqlSearch search = MISqlSearch.search( 
				projectionList, 
				newFilter, 
				orderBy, 
				groupBy, 
				innerSearch.getParameters(), 
				limit, 
				offset,
				scale );

		// The single merged search carries both the inner tables and the caller's cursor
		// properties, and no local search is needed.
		final Search newSearch = new Search(search, innerTables, cursorProperties);
		return new SubselectExecutionPlan(newSearch);
	}

	private static boolean containsOffset(final MISqlSearch search) {
		return search.getOffset() != null;
	}

	private static boolean containsLimit(final MISqlSearch search) {
		return search.getLimit() != null;
	}
	
	/**
	 * True when the group by list is non-empty or any select column's top-level expression has
	 * type AGGREGATING; nested aggregating subexpressions are not inspected here.
	 */
	private static boolean isAggregate(final MISqlSearch search) {
		if (!CollectionUtils.isEmpty(search.getGroupBy())) {
			return true;
		}
		List<ColumnSpecification> projectionList = search.getSelectList();
		for (ColumnSpecification columnSpecification : projectionList) {
			IExpression expression = columnSpecification.getExpression();
			ExpressionType expressionType = expression.getExpressionType();
			if (expressionType == ExpressionType.AGGREGATING)
				return true;
		}
		return false;
	}

	/**
	 * Builds the merged order by. When the outer search has an order by, only that is used and the
	 * inner one is ignored; with neither present, this returns null. Order by positions are
	 * 1-based, and -1 from projectionIndex means not found.
	 */
	private static List<OrderBySpecification> buildOrderBy(final MISqlSearch innerSearch, final MISqlSearch outerSearch, List<ColumnSpecification> projectionList, final AttributeDefinitionCollection innerAttributeDefinitions, final List<ColumnSpecification> innerColumnSpecifications) {
		List<OrderBySpecification> newOrderBySpecifications;
		
		List<OrderBySpecification> innerOrderBySpecifications = innerSearch.getOrderBy();
		List<OrderBySpecification> outerOrderBySpecifications = outerSearch.getOrderBy();
		
		// Inner ordering is kept only when the outer search has none, so the merged rows keep the
		// order the inner search asked for.
		if (CollectionUtils.isEmpty(outerOrderBySpecifications)) {
		    if (CollectionUtils.isEmpty(innerOrderBySpecifications)) {
		        return null;
		    } else {
		        newOrderBySpecifications = new ArrayList<OrderBySpecification>(innerOrderBySpecifications.size());
		        for (OrderBySpecification innerOrderBySpecification : innerOrderBySpecifications) {
		        	IExpression innerOrderBySpecificationExpression = innerOrderBySpecification.getExpression();
		            // An attribute that is also a merged output column becomes its position, for
		            // example a literal 2 for the second merged column; otherwise the attribute
		            // itself is kept.
		            if (innerOrderBySpecificationExpression instanceof FeatureAttributeExpression) {
		                int index = OrderBySpecificationUtilities.projectionIndex(innerOrderBySpecificationExpression, projectionList);
		                if (index == -1) {
		                    newOrderBySpecifications.add(new OrderBySpecification(innerOrderBySpecificationExpression.getShallowCopy(), innerOrderBySpecification.getDirection()));
		                } else {
		                    newOrderBySpecifications.add(new OrderBySpecification(ExpressionFactory.createLiteralValueExpression(index), innerOrderBySpecification.getDirection()));
		                }
		            } else if (innerOrderBySpecificationExpression.getExpressionType() == ExpressionType.CONSTANT) {
		            	// A constant is an inner position, so it is first mapped back to the inner
		            	// column it names, for example 3 selects innerColumnSpecifications index
		            	// 2.
		            	final int indexIntoInnerProjectionList = OrderBySpecificationUtilities.projectionIndex(innerOrderBySpecificationExpression, innerColumnSpecifications);
		            	
		            	if (indexIntoInnerProjectionList == -1) {
		            		throw new IllegalArgumentException("Specified ORDER BY index is not in the projection list.");
		            	}
		            	
		            	// The subtraction converts the 1-based order by position to a 0-based list
		            	// index.
		            	final ColumnSpecification innerColumnSpecification = innerColumnSpecifications.get(indexIntoInnerProjectionList -1);
		            	final IExpression innerColumnSpecificationExpression = innerColumnSpecification.getExpression();
		            	
		            	// The inner column is then handled like an attribute order term: a
		            	// position into the merged list if present, else the attribute itself; any
		            	// other expression is copied in full.
		            	if (innerColumnSpecificationExpression instanceof FeatureAttributeExpression) {
                            final int indexInProjectionList = OrderBySpecificationUtilities.projectionIndex(innerColumnSpecificationExpression, projectionList);
                        
                            if (indexInProjectionList == -1) {
                                newOrderBySpecifications.add(new OrderBySpecification(innerColumnSpecificationExpression.getShallowCopy(), innerOrderBySpecification.getDirection()));
                            } else {
                                newOrderBySpecifications.add(new OrderBySpecification(ExpressionFactory.createLiteralValueExpression(indexInProjectionList), innerOrderBySpecification.getDirection()));
                            }
		            	} else {
		            	    newOrderBySpecifications.add(new OrderBySpecification( ExpressionFactory.createCopy( innerColumnSpecificationExpression ), innerOrderBySpecification.getDirection() ));
		            	}
		            } else {
		                // Any other inner order by expression is copied unchanged; on this path it
		                // is already written against the inner tables.
		                final IExpression newOrderBySpecificationExpression = ExpressionFactory.createCopy(innerOrderBySpecificationExpression);
		                newOrderBySpecifications.add(new OrderBySpecification(newOrderBySpecificationExpression, innerOrderBySpecification.getDirection()));
		            }
		        }
		    }
		} else {
			// Each outer term is translated by kind: attribute, position constant or function;
			// anything else is rejected.
			newOrderBySpecifications = new ArrayList<OrderBySpecification>(outerOrderBySpecifications.size());		        
		    for (OrderBySpecification outerOrderBySpecification : outerOrderBySpecifications) {
		        IExpression outerOrderBySpecificationExpression = outerOrderBySpecification.getExpression();
		        if (outerOrderBySpecificationExpression instanceof FeatureAttributeExpression) {
		        	// Attributes resolve to a merged position or to the inner expression they
		        	// alias.
		        	IExpression orderByExpression = resolveOuterOrderBy(outerSearch.getSelectList(), projectionList, innerColumnSpecifications, (FeatureAttributeExpression) outerOrderBySpecificationExpression);
		            newOrderBySpecifications.add(new OrderBySpecification(orderByExpression, outerOrderBySpecification.getDirection()));
		        } else if (outerOrderBySpecificationExpression.getExpressionType() == ExpressionType.CONSTANT) {
		        	//change order by index into actual expression
		        	int indexIntoOuterProjectionList = OrderBySpecificationUtilities.getIndex((AbstractLiteralExpression) outerOrderBySpecificationExpression);
		        	// Validates the 1-based position against the outer select list before it is
		        	// used to index that list.
		        	OrderBySpecificationUtilities.assertOrderByInRange(outerSearch.getSelectList(), indexIntoOuterProjectionList);
		        	final ColumnSpecification outerColumnSpecificationToOrderBy = outerSearch.getSelectList().get(indexIntoOuterProjectionList -1);
		        	final IExpression outerExpressionToOrderBy = outerColumnSpecificationToOrderBy.getExpression();
		        	// The outer column at that position is reprojected onto the inner expressions,
		        	// so the result is an expression, not a position.
		        	IExpression orderByExpression = ExpressionUtilities.modify(outerExpressionToOrderBy, new ExpressionReprojector(innerAttributeDefinitions, innerSearch.getSelectList()));
		            newOrderBySpecifications.add(new OrderBySpecification(orderByExpression, outerOrderBySpecification.getDirection()));
		        } else if (outerOrderBySpecificationExpression instanceof AbstractFunctionExpression) {
		        	// Functions are rebuilt from a copy, with their attribute arguments
		        	// reprojected.
		        	IExpression newOrderBySpecificationExpression = buildOuterOrderBy(outerSearch.getSelectList(), projectionList, innerColumnSpecifications, ExpressionFactory.createCopy(outerOrderBySpecificationExpression));
		        	newOrderBySpecifications.add(new OrderBySpecification(newOrderBySpecificationExpression, outerOrderBySpecification.getDirection()));
		        } else {
		        	// Order by terms that are not attributes, constants or functions are rejected.
		        	throw new IllegalArgumentException("Unexpected expression encountered: " + outerOrderBySpecificationExpression);
		        }
		    }
		}
		
		return newOrderBySpecifications;
	}

	/**
	 * Resolves an outer order by attribute by name. If the outer select list lacks it, the
	 * matching inner column expression is copied; if neither list has it, an IllegalStateException
	 * is thrown. Otherwise it returns the merged column's 1-based position.
	 */
	private static IExpression resolveOuterOrderBy(final List<ColumnSpecification> outerProjectionList, final List<ColumnSpecification> projectionList, final List<ColumnSpecification> innerColumnSpecifications, final FeatureAttributeExpression outerFeatureAttributeExpression) {
		String orderByAttributeName = outerFeatureAttributeExpression.getAttributeDefinition().getName();
		ColumnSpecification outerColumnSpecification = ColumnSpecificationUtilities.getColumnSpecification(outerProjectionList, orderByAttributeName);
		// Not found among the outer columns, so the name may refer to an inner column that the
		// outer query does not select.
		if (outerColumnSpecification == null) {
			ColumnSpecification innerColumnSpecification = ColumnSpecificationUtilities.getColumnSpecification(innerColumnSpecifications, orderByAttributeName);
			if (innerColumnSpecification == null) {
				throw new IllegalStateException("Unable to find attribute to ORDER BY: " + orderByAttributeName);
			} 
			return ExpressionFactory.createCopy(innerColumnSpecification.getExpression());
		} else {
			//check if this attribute is aliased if so switch to that name
			String outerColumnSpecificationAlias = outerColumnSpecification.getAlias();
			// If the outer column has an alias and the merged column under that alias is a plain
			// attribute, that attribute's name is searched for instead.
			if (outerColumnSpecificationAlias != null) {
				ColumnSpecification columnSpecification = ColumnSpecificationUtilities.getColumnSpecification(projectionList, outerColumnSpecificationAlias);
				if (columnSpecification != null) {
					IExpression expression = columnSpecification.getExpression();
					if (expression instanceof FeatureAttributeExpression) {
						orderByAttributeName = ((FeatureAttributeExpression)expression).getAttributeDefinition().getName();
					}
				}
			}
			
			ColumnSpecification columnSpecification = ColumnSpecificationUtilities.getColumnSpecification(projectionList, orderByAttributeName);
			final int indexOf = projectionList.indexOf(columnSpecification);
			// Turns the 0-based list index into the 1-based position used by order by, for example
			// indexOf 1 gives literal 2.
			return ExpressionFactory.createLiteralValueExpression(indexOf + 1);
		}
	}

	/**
	 * Recursively copies a function expression, replacing each attribute argument with the inner
	 * expression it names and rebuilding nested calls the same way.
	 */
	private static IExpression buildOuterOrderBy(final List<ColumnSpecification> outerProjectionList, final List<ColumnSpecification> projectionList, final List<ColumnSpecification> innerColumnSpecifications, IExpression orderByExpression) {
		// The node is copied shallowly, and each rewritten child is then appended to the copy in
		// the original order.
		final IExpression newOrderBySpecificationExpression = orderByExpression.getShallowCopy();
		
		for (IExpression childExpression : orderByExpression.getChildren()) {
			final IExpression attributeExpression;
			if (childExpression instanceof FeatureAttributeExpression) {
				// the function takes the column itself, not its position in the projection list
				attributeExpression = ExpressionUtilities.modify(childExpression, new ExpressionReprojector(MISqlUtilities.toAttributeDefinitionCollection(innerColumnSpecifications), innerColumnSpecifications));
			} else {
				// Non-attribute children, such as nested functions or literals, are rebuilt by
				// recursion.
				attributeExpression = buildOuterOrderBy(outerProjectionList, projectionList, innerColumnSpecifications, childExpression);
			}
			newOrderBySpecificationExpression.getChildren().add(attributeExpression);
		}
	
		return newOrderBySpecificationExpression;
	}

	/**
	 * Reprojects each outer group by expression onto the inner expressions; returns null when the
	 * outer search has no group by.
	 */
	private static List<IExpression> buildGroupBy(final MISqlSearch innerSearch, final MISqlSearch outerSearch, final AttributeDefinitionCollection innerAttributeDefinitions) {
		final List<? extends IExpression> outerGroupBy = outerSearch.getGroupBy();
		if (CollectionUtils.isEmpty(outerGroupBy)) {
		    return null;
		} else {
		    final List<IExpression> newGroupBy = new ArrayList<IExpression>(outerGroupBy.size());
		    for (final IExpression outerGroupByExpression : outerGroupBy) {
		    	// Calls the reprojector's modify on the top-level expression directly rather than
		    	// through ExpressionUtilities.modify, so a bare attribute is replaced and anything
		    	// else goes to the resolver.
		    	IExpression newOuterGroupByExpression = new ExpressionReprojector(innerAttributeDefinitions, innerSearch.getSelectList()).modify(outerGroupByExpression);
		        newGroupBy.add(newOuterGroupByExpression);
		    }
		    return newGroupBy;
		}
	}

	/**
	 * Builds the merged select list, one column per outer column in the same order, with attribute
	 * references swapped for copies of the inner column expressions. A name found in neither the
	 * inner definitions nor the inner select list throws IllegalStateException.
	 */
	private static List<ColumnSpecification> buildProjectionList(final List<ColumnSpecification> innerProjectionList, final AttributeDefinitionCollection innerAttributeDefinitions, final List<ColumnSpecification> outerProjectionList, final AttributeDefinitionCollection outerAttributeDefinitions) {
		
		final List<ColumnSpecification> newProjectionList = new ArrayList<ColumnSpecification>(outerProjectionList.size());
		for(int i = 0, len = outerProjectionList.size(); i < len; ++i ) {
			final ColumnSpecification outerColumnSpecification = outerProjectionList.get(i);
			// Relies on the definitions being in the same order as the outer select list, so index
			// i names column i.
			final IAttributeDefinition outerAttributeDefinition = outerAttributeDefinitions.get(i);
			final IExpression outerExpression = outerColumnSpecification.getExpression();
			IExpression modifiedExpression = ExpressionUtilities.modify(outerExpression, new ExpressionUtilities.IExpressionModifier(){
				@Override
				public IExpression modify(IExpression expression) {
					// An attribute is looked up by name, first in the inner definitions and then
					// in the inner select list; it is replaced by a copy of the inner column's
					// expression.
					if (expression instanceof FeatureAttributeExpression) {
						final FeatureAttributeExpression outerFeatureAttributeExpression = (FeatureAttributeExpression)expression;
						final IAttributeDefinition outerAttributeDefinition = outerFeatureAttributeExpression.getAttributeDefinition();
						
						final String nameOfInnerAttributeDefinitionToFind = outerAttributeDefinition.getName();
						final IAttributeDefinition innerAttributeDefinition = innerAttributeDefinitions.get(nameOfInnerAttributeDefinitionToFind);
						if (innerAttributeDefinition == null) {
							throw new IllegalStateException("Unable to find attribute in inner projection list referenced from outer projection list: " + nameOfInnerAttributeDefinitionToFind);
						}
						
						final ColumnSpecification innerColumnSpecification = ColumnSpecificationUtilities.getColumnSpecification(innerProjectionList, innerAttributeDefinition.getName());
						if (innerColumnSpecification == null) {
							throw new IllegalStateException("Unable to find column specification for specified attribute in the inner projection list: " + innerAttributeDefinition.getName());
						}
						
						final IExpression innerExpression = innerColumnSpecification.getExpression();
						return ExpressionFactory.createCopy(innerExpression);
					} else {
						// Non-attribute nodes are shallow copies.
						return expression.getShallowCopy();
					}
				}});
			
			String alias = outerColumnSpecification.getAlias();
			// With no explicit alias, the outer column name is kept as an alias whenever the
			// rewritten expression would produce a different name. For example, if the outer
			// column is named pop and the rewritten expression is the attribute population, the
			// alias becomes pop; non-attribute expressions always receive the outer name.
			if(StringUtils.isEmpty(alias)) { 
				if(modifiedExpression instanceof FeatureAttributeExpression) {
					String attributeName = ((FeatureAttributeExpression)modifiedExpression).getAttributeDefinition().getName();
					if( !attributeName.equals( outerAttributeDefinition.getName() ) ) {
						alias = outerAttributeDefinition.getName();
					}
				}
				else {
					alias = outerAttributeDefinition.getName();
				}
			}
			
			final ColumnSpecification newColumnSpecification = new ColumnSpecification(modifiedExpression, alias);
			newProjectionList.add(newColumnSpecification);
		}
		return newProjectionList;
	}
	
	/**
	 * Creates the single-search plan, with no local search.
	 */
	private SubselectExecutionPlan(final Search remoteSearch) {
		this(remoteSearch, null);
	}
	
	/**
	 * Creates the two-step plan, with the remote inner search and the local outer search.
	 */
	private SubselectExecutionPlan(final Search remoteSearch, final Search localSearch) {
		m_remoteSearch = remoteSearch;
		m_localSearch = localSearch;
	}
	
	public Search getRemoteSearch() {
		return m_remoteSearch;
	}
	
	/**
	 * Null for a merged plan; otherwise the outer search, to be run over the remote results.
	 */
	public Search getLocalSearch() {
		return m_localSearch;
	}
	
	@Override
	public String toString() {
		return "[Subselect Execution Plan: remote: " + m_remoteSearch + ", local: " + m_localSearch + "]";
	}
	
	/**
	 * Returns null for a null filter; otherwise a copy of the filter reprojected onto the inner
	 * expressions.
	 */
	private static IExpression createNewOuterFilter(final IExpression outerFilter, final List<ColumnSpecification> innerProjectionList, final AttributeDefinitionCollection innerAttributeDefinitions ) {
		if (outerFilter == null) {
			return null;
		} else {
			return ExpressionUtilities.modify(outerFilter, new ExpressionReprojector(innerAttributeDefinitions, innerProjectionList));
		}
	}
	
	/**
	 * Rewrites expressions written against the inner search's output columns so that they refer to
	 * the inner column expressions themselves. Bare attributes are replaced directly, and other
	 * expressions are passed to a resolver built on the inner attribute definitions.
	 */
	private static final class ExpressionReprojector implements ExpressionUtilities.IExpressionModifier {
		private final AttributeDefinitionCollection m_innerAttributeDefinitions;
		private final List<ColumnSpecification> m_innerProjectionList;
		private final ExpressionResolver m_resolver;

		private ExpressionReprojector(final AttributeDefinitionCollection innerAttributeDefinitions, final List<ColumnSpecification> innerProjectionList) {
			m_innerAttributeDefinitions = innerAttributeDefinitions;
			m_innerProjectionList = innerProjectionList;
			final List<IResolver> resolverList = new ArrayList<IResolver>();
			// The resolver is built only from the inner definitions, so names in non-attribute
			// expressions are resolved against the inner output columns.
			resolverList.add( new FeatureAttributeResolver( innerAttributeDefinitions ) );
			m_resolver = new ExpressionResolver( resolverList );
		}

		@Override
		public IExpression modify(IExpression expression) {
			// Same two-step lookup as in buildProjectionList, first the definition and then the
			// select list column; it throws IllegalStateException if either step fails.
			if (expression instanceof FeatureAttributeExpression) {
				final FeatureAttributeExpression fav = (FeatureAttributeExpression)expression;
				final IAttributeDefinition outerAttributeDefinition = fav.getAttributeDefinition();
				
				final String nameOfInnerAttributeDefinitionToFind = outerAttributeDefinition.getName();
				final IAttributeDefinition innerAttributeDefinition = m_innerAttributeDefinitions.get(nameOfInnerAttributeDefinitionToFind);
				if (innerAttributeDefinition == null) {
					throw new IllegalStateException("Unable to find attribute in inner projection list referenced from outer projection list: " + nameOfInnerAttributeDefinitionToFind);
				}
				
				final ColumnSpecification innerColumnSpecification = ColumnSpecificationUtilities.getColumnSpecification(m_innerProjectionList, innerAttributeDefinition.getName());
				if (innerColumnSpecification == null) {
					throw new IllegalStateException("Unable to find column specification for specified attribute in the inner projection list: " + innerAttributeDefinition.getName());
				}
				
				final IExpression innerExpression = innerColumnSpecification.getExpression();
				return ExpressionFactory.createCopy(innerExpression);
			} else {
				 // Null input is returned as is rather than passed to the resolver.
				 if( expression != null ) {
					 //do general resolving against the inner attribute definitions
					 return m_resolver.resolve( expression );
				 }
				 else {
					 return expression;
				 }
			}	
		}
	}
}
