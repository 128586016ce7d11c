/*
 * Rewrites a search so that feature key references become attribute references to key columns of
 * the joined tables. fixKeyExpressions passes every select, where, group-by and order-by
 * expression through replaceKeyExpression, which walks each tree recursively. Key lookups read and
 * extend the per-table projection list fragments in the caller's map, so those lists must be
 * mutable and change as a side effect. Non-key nodes are edited in place and returned as the same
 * objects.
 */
package com.zalberio.midev.tabledepot;

import com.zalberio.midev.data.engine.MISqlUtilities;
import com.zalberio.midev.language.misql.ColumnSpecification;
import com.zalberio.midev.language.misql.FeatureAttributeExpression;
import com.zalberio.midev.language.misql.FeatureKeyExpression;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.language.misql.OrderBySpecification;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class JoinKeyUtilities {

    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private JoinKeyUtilities() {}

    /**
     * Given an {@link MISqlSearch} from a usual query and a projection list map to hold
     * additional fragments of join key projection lists use the join tables to
     * replace the key expressions with attribute expressions referring to the key columns
     * in the join tables, ensuring that all are projected.
     *
     * @param search the original {@link MISqlSearch}.
     * @param projectionLists map to hold additional projection list fragments.
     * @return the fixed {@link MISqlSearch}.
     */
    static MISqlSearch fixKeyExpressions(MISqlSearch search,
                                         Map<String, List<ColumnSpecification>> projectionLists) {
        List<ColumnSpecification> newProjectionList = new ArrayList<ColumnSpecification>(search.getSelectList().size());
        for (ColumnSpecification columnSpecification : search.getSelectList()) {
            newProjectionList.add(new ColumnSpecification(
                    replaceKeyExpression(columnSpecification.getExpression(), projectionLists),
                    columnSpecification.getAlias()));
        }
        IExpression whereClause = search.getWhereClause();
        // The where clause is optional, and a null one passes through as null.
        if (whereClause != null) {
            whereClause = replaceKeyExpression(whereClause, projectionLists);
        }
        List<? extends IExpression> groupByExpressions = search.getGroupBy();
        List<IExpression> newGroupByExpressions = null;
        // A null or empty group-by or order-by list comes out as null rather than as an empty
        // list.
        if (groupByExpressions != null && !groupByExpressions.isEmpty()) {
            newGroupByExpressions = new ArrayList<IExpression>(groupByExpressions.size());
            for (int n=0; n<groupByExpressions.size(); n++) {
                newGroupByExpressions.add(n, replaceKeyExpression(groupByExpressions.get(n), projectionLists));
            }
        }
        List<OrderBySpecification> orderBy = search.getOrderBy();
        List<OrderBySpecification> newOrderBy = null;
        if (orderBy != null && !orderBy.isEmpty()) {
            newOrderBy = new ArrayList<OrderBySpecification>(orderBy.size());
            for (OrderBySpecification orderBySpecification : orderBy) {
                newOrderBy.add(new OrderBySpecification(
                        replaceKeyExpression(orderBySpecification.getExpression(), projectionLists),
                        orderBySpecification.getDirection()));
            }
        }

        return MISqlSearch.search(newProjectionList, whereClause, newOrderBy, newGroupByExpressions);

    }

    /**
     * Returns a new attribute expression for a key node, or the same node with its children
     * rewritten.
     */
    private static IExpression replaceKeyExpression(IExpression exp, Map<String, List<ColumnSpecification>> projectionLists) {
        List<IExpression> children = exp.getChildren();


        if (exp instanceof FeatureKeyExpression) {
            FeatureKeyExpression keyExpression = (FeatureKeyExpression)exp;
            String keyName = keyExpression.getName();
            // Key names are split at the last dot, so 't1.ID' gives table 't1' and attribute 'ID'.
            // A name without a dot makes index -1, and substring(0, -1) throws.
            int index = keyName.lastIndexOf('.');
            String tableName = keyName.substring(0, index);
            String attributeName = keyName.substring(index+1);

            // search projection list fragments for primary key attributes
            String underlyingKeyColumnName = null;

            // The map must hold a fragment for every qualifier that appears in key names.
            List<ColumnSpecification> tableSpecifiedSelectList = projectionLists.get(tableName);

            // The first key column already in the fragment is reused, named by its alias or,
            // without one, by its key name.
            for (ColumnSpecification columnSpecification : tableSpecifiedSelectList) {
                if (! (columnSpecification.getExpression() instanceof FeatureKeyExpression)) {
                    continue;
                }
                underlyingKeyColumnName = columnSpecification.getAlias();
                if (underlyingKeyColumnName == null) {
                    underlyingKeyColumnName = ((FeatureKeyExpression)columnSpecification.getExpression()).getName();
                }
                break;
            }

            // With no key column yet, one is appended for the bare attribute and aliased with the
            // full key name. For 't1.ID' it adds key 'ID' as 't1.ID' and references 't1.ID', so
            // later keys of that table reuse it.
            if (underlyingKeyColumnName == null) {
                tableSpecifiedSelectList.add(new ColumnSpecification(
                        new FeatureKeyExpression(
                                keyExpression.getValueType(), attributeName), keyName));
                underlyingKeyColumnName = tableName + "." + attributeName;
            }

            return new FeatureAttributeExpression(MISqlUtilities.createAttributeDefinition(keyExpression, underlyingKeyColumnName));
        }

        if (children == null || children.isEmpty()) {
            return exp;
        }

        // Each child is replaced in its own list slot, so the list from getChildren must accept
        // set.
        for (int n=0; n<children.size(); n++) {
            children.set(n, replaceKeyExpression(children.get(n), projectionLists));
        }
        return exp;
    }

}
