package com.zalberio.midev.tabledepot;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.util.Compare;
import com.zalberio.midev.language.misql.AbstractFunctionExpression;
import com.zalberio.midev.language.misql.ColumnSpecification;
import com.zalberio.midev.language.misql.ColumnSpecificationUtilities;
import com.zalberio.midev.language.misql.ExpressionType;
import com.zalberio.midev.language.misql.ExpressionUtilities;
import com.zalberio.midev.language.misql.FeatureAttributeExpression;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.language.misql.OrderBySpecification;
import com.zalberio.midev.language.misql.TableSpecificationList;
import com.zalberio.midev.language.misql.function.AbstractFunction;
import com.zalberio.midev.language.misql.operator.AbstractOperatorExpression;
import com.zalberio.midev.language.misql.operator.Operator;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.OrderByDirection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds an equijoin cursor for a two-table join whose final where clause is a single equality
 * between one column expression from each table. Callers get null when the join cannot take this
 * form and must produce it some other way.
 */
public final class EquiJoinCursorProcessor {
    private static final Logger LOG = LoggerFactory.getLogger(EquiJoinCursorProcessor.class);

    private final ITableSearchExecutor m_tableSearchExecutor;

    EquiJoinCursorProcessor(final ITableSearchExecutor tableSearchExecutor) {
        ArgumentValidator.assertNotNullReference("tableSearchExecutor", tableSearchExecutor);
        m_tableSearchExecutor = tableSearchExecutor;
    }

    /**
     * This method is responsible for performing an EquiJoin search.
     * Both sub-searches are ordered ascending on their join expression
     * and the resulting cursors are combined by an EquiJoinCursor.
     *
     * @param cursorProperties - Properties to control the cursor returned by the query.
     * @return An equijoin of the two tables. If it was not possible to create an
     * equijoin for the pair of tables a value of null is returned.
     */
    ICursor executeSearch(JoinExecutionPlan executionPlan,
                          TableSpecificationList tableSpecifications,
                          Map<CursorProperties, Object> cursorProperties) {
        // The transform must run first: an AND of an equality and a spatial test is not itself an
        // equality. When it applies, only the equality is left in the final where clause and the
        // spatial test moves into one table search.
        executionPlan = transformToEquiJoin(executionPlan, tableSpecifications);
        if (isEquiJoin(executionPlan.getFinalSearch(), tableSpecifications)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Executing join as an equijoin");
            }
            // Both table searches are reissued ordered ascending on their own side of the
            // equality, as the EquiJoinCursor expects.
            executionPlan = updateJoinExecutionPlan(executionPlan);

            if(LOG.isDebugEnabled()) {
                LOG.debug("Execution plan updated: " + executionPlan);
            }

            final List<ICursor> cursors = m_tableSearchExecutor.executeSearches(executionPlan.getSearches(),
                                                                                cursorProperties);
            // Cursor indexes follow the order of the plan's searches. Each cursor's join side is
            // found by attribute name, not by position, so the sides of the equality may be
            // written in either order.
            final ICursor baseCursor1 = cursors.get(0);
            final IExpression expression1 = getJoinExpression(executionPlan, baseCursor1);
            final ICursor baseCursor2 = cursors.get(1);
            final IExpression expression2 = getJoinExpression(executionPlan, baseCursor2);
            return new EquiJoinCursor(baseCursor1, baseCursor2, expression1, expression2);
        } else {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Not executing join as an equijoin");
            }
            return null;
        }
    }

    /**
     * Decide if this is an equijoin
     *
     * An equijoin is only possible if there are exactly two tables and the
     * WHERE clause of executionPlan.getFinalSearch() is an equal expression
     * whose two sides are feature valued expressions, each referencing
     * columns of a single table, and the two sides reference different tables.
     *
     * Here is a valid equijoin:
     *        select table1.column1, table2.column2 from table1, table2 where table1.column1 = table2.column2
     *
     * @param fromClause - The from clause broken into a strongly typed record structure
     * @return true if this resolves to be an equijoin and the two sides of the equijoin reference different tables
     */
    private boolean isEquiJoin(final MISqlSearch finalSearch, final TableSpecificationList fromClause) {
        // test 1
        // We can only handle joins of exactly two tables, if there are more than two then we have to
        // generate the join through other means.
        if (fromClause.size() != 2) {
            return false;
        }

        // test 2
        final IExpression whereClause = finalSearch.getWhereClause();
        // A null where clause also fails this test, so a join with no condition is never an
        // equijoin.
        if (!(whereClause instanceof AbstractFunctionExpression)) {
            return false;
        }

        final AbstractFunctionExpression clause = (AbstractFunctionExpression) whereClause;

        // Is the operator equals?
        if (clause.getSignature().getFunction() != Operator.EQUAL) {
            return false;
        }

        final List<IExpression> children = clause.getChildren();
        if (children == null || children.size() != 2) {
            return false;
        }

        // test 3
        // Did we get two feature valued expressions?
        final IExpression child0 = children.get(0);
        ExpressionType child0ExpressionType = child0.getExpressionType();
        if (child0ExpressionType != ExpressionType.FEATURE_VALUED) {
            return false;
        }

        final IExpression child1 = children.get(1);
        ExpressionType child1ExpressionType = child1.getExpressionType();
        if (child1ExpressionType != ExpressionType.FEATURE_VALUED) {
            return false;
        }

        // test 4
        // Did we get all the columns from the same table?
        final Set<String> featureAttributePrefixes0 = getFeatureAttributePrefixes(child0);

        // A side drawing on two tables, such as t1.a + t2.b, cannot be ordered within one table
        // search.
        if (featureAttributePrefixes0.size() > 1) {
            return false;
        }

        final Set<String> featureAttributePrefixes1 = getFeatureAttributePrefixes(child1);
        if (featureAttributePrefixes1.size() > 1) {
            return false;
        }

        // Do the fully qualified prefixes match up?
        if (featureAttributePrefixes0.iterator().next().equals(featureAttributePrefixes1.iterator().next())) {
            return false;
        }

        // test 5
        // Are the value types of both sides comparable?
        final AttributeType dataType0 = child0.getValueType();
        final AttributeType dataType1 = child1.getValueType();

        // The merge compares values across the two tables, so their types must be comparable.
        return Compare.isComparable(dataType0, dataType1);
    }

    /**
     * Find all the FeatureAttributeExpressions in IExpression and get the prefix for each attribute. This is used to
     * check that all the FeatureAttributeExpressions use the same table name or alias. This method does not inspect
     * FeatureAttributeExpressions that are nested inside another FeatureAttributeExpressions.
     *
     * @param expression The expression tree that is traversed.
     * @return A set of all the table names/aliases used by the FeatureAttributeExpressions. An unqualified
     * attribute contributes an empty string.
     */
    private Set<String> getFeatureAttributePrefixes(final IExpression expression) {
        final List<FeatureAttributeExpression> featureAttributeChildren = getFeatureAttributeChildren(expression);
        final Set<String> featureAttributePrefixes = new HashSet<>();

        for (FeatureAttributeExpression featureAttributeExpression : featureAttributeChildren) {
            featureAttributePrefixes.add(getFeatureAttributePrefix(featureAttributeExpression));
        }

        return featureAttributePrefixes;
    }

    /**
     * Create list of FeatureAttributeExpressions in the order they are found in the expression tree.
     *
     * @param expression The expression tree that is traversed.
     * @return A list of the FeatureAttributeExpressions.
     */
    private List<FeatureAttributeExpression> getFeatureAttributeChildren(final IExpression expression) {
        List<FeatureAttributeExpression> featureAttributeExpressions = new ArrayList<>();

        // Recursion stops at an attribute, so attributes nested inside one are never collected.
        if (expression instanceof FeatureAttributeExpression) {
            featureAttributeExpressions.add((FeatureAttributeExpression) expression);
        } else {
            List<IExpression> featureAttrExps = expression.getChildren();
            for (IExpression child : featureAttrExps) {
                featureAttributeExpressions.addAll(getFeatureAttributeChildren(child));
            }
        }

        return featureAttributeExpressions;
    }

    private FeatureAttributeExpression getFirstFeatureAttributeChild(final IExpression expression) {
        // An expression with no attribute makes get(0) throw IndexOutOfBoundsException.
        return getFeatureAttributeChildren(expression).get(0);
    }

    /**
     * Get the prefix (table name or alias) from a FeatureAttributeExpression. Examples:
     * 't.abc' => 't', 'abc' => "".
     *
     * @param expression The feature attribute for which a handle is returned.
     * @return The handle for the given FeatureAttributeExpression or an empty string.
     */
    private String getFeatureAttributePrefix(final FeatureAttributeExpression expression) {
        return getPrefix(expression.getAttributeDefinition().getName());
    }

    /**
     * Returns a new plan in which each table search carries a single ascending order on its side
     * of the equality. Any order the searches already had is replaced. The final search, group by,
     * order by and appended count are carried over unchanged.
     */
    private JoinExecutionPlan updateJoinExecutionPlan(final JoinExecutionPlan plan) {
        final IExpression equalsExpression = plan.getFinalSearch().getWhereClause();

        final List<IExpression> joinChildren = equalsExpression.getChildren();
        final IExpression child1 = joinChildren.get(0);
        final IExpression child2 = joinChildren.get(1);

        final List<TableSearch> searches = plan.getSearches();
        TableSearch tableSearch1 = searches.get(0);
        TableSearch tableSearch2 = searches.get(1);

        // The first attribute name of the first side, possibly qualified (e.g. "t1.column1"),
        // decides which side belongs to the first search.
        final String join = getFirstFeatureAttributeChild(child1).getAttributeDefinition().getName();

        IExpression orderByExpression1;
        IExpression orderByExpression2;

        // When that name is not among the first search's columns, the sides are swapped, so each
        // search is ordered on its own table's expression.
        if (ColumnSpecificationUtilities.indexOf(tableSearch1.getSearch().getSelectList(), join) == -1) {
            orderByExpression1 = getOrderByExpression(tableSearch1.getSearch().getSelectList(), child2);
            orderByExpression2 = getOrderByExpression(tableSearch2.getSearch().getSelectList(), child1);
        } else {
            orderByExpression1 = getOrderByExpression(tableSearch1.getSearch().getSelectList(), child1);
            orderByExpression2 = getOrderByExpression(tableSearch2.getSearch().getSelectList(), child2);
        }

        // TableSearch instances are replaced rather than changed, so the incoming plan is left as
        // it was.
        tableSearch1 = new TableSearch(tableSearch1.getTableName(),
                MISqlSearch.search(
                        tableSearch1.getSearch().getSelectList(),
                        tableSearch1.getSearch().getWhereClause(),
                        Collections.singletonList(
                                new OrderBySpecification(
                                        orderByExpression1,
                                        OrderByDirection.ASCENDING))));
        tableSearch2 = new TableSearch(tableSearch2.getTableName(),
                MISqlSearch.search(
                        tableSearch2.getSearch().getSelectList(),
                        tableSearch2.getSearch().getWhereClause(),
                        Collections.singletonList(
                                new OrderBySpecification(
                                        orderByExpression2,
                                        OrderByDirection.ASCENDING))));
        return new JoinExecutionPlan(plan.getFinalSearch(),
                Arrays.asList(tableSearch1, tableSearch2),
                plan.getGroupBy(),
                plan.getOrderBy(),
                plan.getAppended());
    }

    /**
     * Rebuilds the expression with each attribute child replaced by the matching select-list
     * expression, so the order refers to what the search projects. Children are appended to the
     * shallow copy in their original order. A bare attribute passed in at the top has no children,
     * so only its shallow copy comes back, without a lookup.
     */
    private IExpression getOrderByExpression(final List<ColumnSpecification> projectionList,
                                             final IExpression orderByExpression) {
        IExpression finalOrderByExpression = orderByExpression.getShallowCopy();

        for (final IExpression childExpression : orderByExpression.getChildren()) {
            if (childExpression instanceof FeatureAttributeExpression) {
                final String name = ((FeatureAttributeExpression)childExpression).getAttributeDefinition().getName();
                final IExpression attributeExpression = getProjectionListExpressionForAttribute(projectionList, name);
                if (attributeExpression == null) {
                    // A join attribute that the sub-search does not project cannot be ordered on,
                    // so planning stops here.
                    throw new IllegalStateException("Unable to find join attribute in projection list.");
                }
                finalOrderByExpression.getChildren().add(attributeExpression);
            } else {
                finalOrderByExpression.getChildren().add(getOrderByExpression(projectionList, childExpression));
            }
        }

        return finalOrderByExpression;
    }

    private IExpression getProjectionListExpressionForAttribute(final List<ColumnSpecification> columnSpecifications,
                                                                final String attributeName) {

        for (final ColumnSpecification columnSpecification: columnSpecifications) {
            IExpression expression = columnSpecification.getExpression();
            // The first match wins, with case ignored. An alias match returns the column's
            // expression even when it is not a plain attribute.
            if (attributeName.equalsIgnoreCase(columnSpecification.getAlias())) {
                return expression;
            } else if (expression instanceof FeatureAttributeExpression) {
                final FeatureAttributeExpression fae = (FeatureAttributeExpression)expression;
                if (fae.getAttributeDefinition().getName().equalsIgnoreCase(attributeName)) {
                    return fae;
                }
            }
        }

        return null;
    }

    private IExpression getJoinExpression(final JoinExecutionPlan executionPlan, final ICursor cursor) {
        final List<IExpression> joinChildren = executionPlan.getFinalSearch().getWhereClause().getChildren();
        final IExpression child1 = joinChildren.get(0);
        final IExpression child2 = joinChildren.get(1);

        final String join1 = getFirstFeatureAttributeChild(child1).getAttributeDefinition().getName();
        final String join2 = getFirstFeatureAttributeChild(child2).getAttributeDefinition().getName();

        // When both names are present, the first side is chosen.
        if (cursor.getAttributeDefinitions().contains(join1)) {
            return child1;
        } else if (cursor.getAttributeDefinitions().contains(join2)) {
            return child2;
        } else {
            throw new IllegalStateException("Unable to find join attribute in subquery.");
        }
    }


    /**
     * Only the first dot counts: "t.abc" gives "t", "a.b.c" gives "a", and "abc" gives "".
     */
    private static String getPrefix(final String name) {
        final int idx = name.indexOf('.');

        if (idx < 0) {
            return "";
        }

        return name.substring(0, idx);
    }

    /**
     * Look at the {@link JoinExecutionPlan} and where clause to see if we can transform
     * an inner join with an envelope intersects expression into an equijoin with an envelope filter.
     * Specifically from:
     * <p><code>
     *
     * SELECT t1geom, t2geom FROM tab1 t1, tab2 t2
     * WHERE t1.column1 = t2.column1 AND envelopesIntersect(t1.t1geom, constantGeometry)
     *
     * to:
     *
     * -- Table1 query subquery
     * SELECT t1geom, column1 FROM tab1
     * WHERE envelopesIntersect(t1geom, constantGeometry)
     *
     * AND
     *
     * SELECT t2geom, column1 FROM tab2
     *
     * AND final query
     *
     * SELECT t1geom, t2geom FROM tab1subquery, tab2subquery
     * WHERE
     * tab1subquery.column1 = tab2subquery.column1
     *
     * </code></p>
     *
     * @param executionPlan the given JoinExecutionPlan
     * @param tableSpecifications a list of table specifications from the 'FROM' clause.
     * @return A joinExecutionPlan that either encapsulates the original join execution plan, or a new
     * join execution plan that contains a envelope filter expression.
     *
     */
    JoinExecutionPlan transformToEquiJoin(JoinExecutionPlan executionPlan,
                                          TableSpecificationList tableSpecifications) {

        if (LOG.isDebugEnabled()) {
            LOG.debug("Attempting to transform the query into an EquiJoin: " + executionPlan);
        }

        MISqlSearch finalSearch = executionPlan.getFinalSearch();
        IExpression finalWhereClause = finalSearch.getWhereClause();

        // So if we're missing an operator where clause then we are not a join with envelope intersects.
        if(!(finalWhereClause instanceof AbstractOperatorExpression))
            return executionPlan;

        AbstractOperatorExpression abstractOperatorExpression = (AbstractOperatorExpression) finalWhereClause;
        AbstractFunction abstractFunction = abstractOperatorExpression.getSignature().getFunction();

        // Only an 'AND' expression can be transformed.
        if(abstractFunction != Operator.AND)
            return executionPlan;

        // Only the first two operands of the AND are examined. The equality and the spatial test
        // may appear in either order.
        List<IExpression> finalChildren = finalWhereClause.getChildren();
        AbstractOperatorExpression equalsExpression = toOperatorExpression(finalChildren.get(0), Operator.EQUAL);
        AbstractOperatorExpression envelopesIntersectExpression;

        if(equalsExpression == null ) {
            // Try the other end
            equalsExpression = toOperatorExpression(finalChildren.get(1), Operator.EQUAL);

            // Did we get an equal at the other end?  If so, the EnvelopesIntersect is at the first end
            if(equalsExpression != null) {
                // ENVELOPES_INTERSECT is tried before INTERSECTS. Either one is accepted as the
                // spatial filter.
                envelopesIntersectExpression = toOperatorExpression(finalChildren.get(0), Operator.ENVELOPES_INTERSECT);
                if(envelopesIntersectExpression == null)
                    envelopesIntersectExpression = toOperatorExpression(finalChildren.get(0), Operator.INTERSECTS);

                if(envelopesIntersectExpression == null)
                    return executionPlan;
            } else {
                // Neither one of these had an EQUAL expression
                return executionPlan;
            }
        } else {
            // Equals was found at the first child.  This means the 'EnvelopesIntersect' expression must be last.
            envelopesIntersectExpression = toOperatorExpression(finalChildren.get(1), Operator.ENVELOPES_INTERSECT);
            // No envelopesIntersect? Try intersects, otherwise dump out.
            if(envelopesIntersectExpression == null)
                envelopesIntersectExpression = toOperatorExpression(finalChildren.get(1), Operator.INTERSECTS);
            if(envelopesIntersectExpression == null)
                return executionPlan;
        }

        List<IExpression> children = envelopesIntersectExpression.getChildren();
        FeatureAttributeExpression geometryColumnExpression;
        int geometryColumnExpressionIndex;

        // The geometry column is a childless feature-valued operand, in either position. The other
        // operand must be a constant, which isProperEnvelopeExpression checks.
        if(isFeatureAttributeExpression(children.get(0))) {
            // OK go through the children make sure that
            // at least one of them is a constant and
            // the other is a shape
            if(!isProperEnvelopeExpression(envelopesIntersectExpression))
                return executionPlan;

            geometryColumnExpressionIndex = 0;
            geometryColumnExpression = (FeatureAttributeExpression) children.get(geometryColumnExpressionIndex);
        } else {
            // Otherwise the geometry column has to be the second one.
            if(!isFeatureAttributeExpression(children.get(1)))
                return executionPlan;

            if(!isProperEnvelopeExpression(envelopesIntersectExpression))
                return executionPlan;

            geometryColumnExpressionIndex = 1;
            geometryColumnExpression = (FeatureAttributeExpression) children.get(geometryColumnExpressionIndex);
        }

        String geometryColumnName = geometryColumnExpression.getAttributeDefinition().getName();
        int indexOf = geometryColumnName.indexOf('.');
        // The alias is needed to know which table search receives the filter.
        if(indexOf == -1)
            // if we are not a qualified column then we can't construct a TableSearch of
            // this form.
            return executionPlan;

        String geometryColumnTableAlias = geometryColumnName.substring(0, indexOf);

        // The alias is resolved to the real table name, because table searches are keyed by table
        // name.
        String geometryColumnTableName = tableSpecifications.getTableName(geometryColumnTableAlias);

        List<TableSearch> newTableSearches = new ArrayList<>(2);
        List<TableSearch> searches = executionPlan.getSearches();

        boolean isFound = false;
        for(TableSearch tableSearch: searches) {
            // Table names are matched ignoring case.
            if(tableSearch.getTableName().equalsIgnoreCase(geometryColumnTableName)) {
                if(isFound)
                    // a self join: which search is the alias's is not known, so the plan stays as it is
                    return executionPlan;
                isFound = true;
                // Inside a single-table sub-search the column is unqualified: "t1.t1geom" becomes
                // "t1geom". The attribute definition is rebuilt from the original one under the
                // new name.
                FeatureAttributeExpression newFeatureAttributeExpression = new FeatureAttributeExpression(AttributeDefinitionFactory.createAttributeDefinition(geometryColumnExpression.getAttributeDefinition(), geometryColumnName.substring(indexOf + 1)));
                // Get the original EnvelopesIntersect ready to use
                IExpression newEnvelopesIntersectExpression = ExpressionUtilities.getCopy(Collections.singletonList(envelopesIntersectExpression)).get(0);
                // Make the change to the subquery geometry column
                newEnvelopesIntersectExpression.getChildren().set(geometryColumnExpressionIndex, newFeatureAttributeExpression);

                MISqlSearch search = tableSearch.getSearch();
                // Create the subquery that has the EnvelopesIntersect expression as its the where clause
                MISqlSearch newSearch = MISqlSearch.search(search.getSelectList(), newEnvelopesIntersectExpression);
                // Create the new tableSearch that has the EnvelopesIntersect expression
                TableSearch newTableSearch = new TableSearch(tableSearch.getTableName(), newSearch);

                newTableSearches.add(newTableSearch);
            } else {
                // Searches on other tables pass through unchanged and keep their position, so
                // cursor indexes still line up.
                newTableSearches.add(tableSearch);
            }
        }

        // The final where clause keeps only the equality. Order, group by, limit, offset and scale
        // come from the original final search.
        MISqlSearch newFinalSearch = MISqlSearch.search(finalSearch.getSelectList(),
                equalsExpression,
                finalSearch.getOrderBy(),
                finalSearch.getGroupBy(),
                Collections.emptyList(),
                finalSearch.getLimit(),
                finalSearch.getOffset(),
                finalSearch.getScale());
        JoinExecutionPlan newJoinExecutionPlan = new JoinExecutionPlan(newFinalSearch, newTableSearches, executionPlan.getGroupBy(), executionPlan.getOrderBy(), executionPlan.getAppended());

        if (LOG.isDebugEnabled()) {
            LOG.debug("Transformed execution plan: " + newJoinExecutionPlan);
        }
        return newJoinExecutionPlan;
    }

    /**
     * Tests the shape of the expression (feature valued, no children), not its class. The casts in
     * transformToEquiJoin rely on this shape.
     */
    private static boolean isFeatureAttributeExpression(IExpression expression) {
        return expression.getExpressionType() == ExpressionType.FEATURE_VALUED && expression.getChildren().isEmpty();
    }

    private boolean isProperEnvelopeExpression(AbstractOperatorExpression envelopesIntersectExpression) {

        AbstractFunction function = envelopesIntersectExpression.getSignature().getFunction();
        if(function != Operator.ENVELOPES_INTERSECT && function != Operator.INTERSECTS)
            return false;

        final List<IExpression> children = envelopesIntersectExpression.getChildren();

        // Exactly one operand must be a column and the other a constant. Two columns fail, because
        // the first branch then finds no constant.
        if(children.get(0).getChildren().isEmpty() && children.get(0).getExpressionType() == ExpressionType.FEATURE_VALUED) {
            return children.get(1).getExpressionType() == ExpressionType.CONSTANT;
        } else if(children.get(1).getChildren().isEmpty() && children.get(1).getExpressionType() == ExpressionType.FEATURE_VALUED) {
            return children.get(0).getExpressionType() == ExpressionType.CONSTANT;
        }

        return false;

    }

    /**
     * Returns null rather than throwing, so callers can probe an operand for several operators in
     * turn.
     */
    private AbstractOperatorExpression toOperatorExpression(IExpression expression, Operator operator) {
        if(expression instanceof AbstractOperatorExpression) {
            AbstractOperatorExpression abstractOperatorExpression = (AbstractOperatorExpression) expression;
            AbstractFunction abstractFunction = abstractOperatorExpression.getSignature().getFunction();
            if(abstractFunction == operator)
                return abstractOperatorExpression;
        }

        return null;
    }

}
