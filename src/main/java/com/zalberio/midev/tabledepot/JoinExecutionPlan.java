/*
 * Stores the parts of a join plan: the per-table searches, the final search that combines their
 * cursors, and group-by, order-by and appended values carried alongside. Null group-by or order-by
 * lists are replaced with empty lists at construction, so those getters never return null.
 * toString renders every part into one debug string, as seen in the join processor's log output.
 */
package com.zalberio.midev.tabledepot;

import com.zalberio.midev.language.misql.FeatureAttributeExpression;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.language.misql.OrderBySpecification;

import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * A class to describe an execution plan for the execution of a logical 'join'. The plan holds a set of
 * searches that will be executed against the table depot and the final search defines how the cursors produced
 * by executing the 'searches' will be combined.
 */
public final class JoinExecutionPlan {
    private final MISqlSearch m_finalSearch;
    /**
     * Order matters: the executor returns one cursor per search at the same index, and the
     * equijoin processor reads the first two cursors by position.
     */
    private final List<TableSearch> m_searches;
    private final List<FeatureAttributeExpression> m_groupBy;
    private final List<OrderBySpecification> m_orderBy;
    private final int m_appended;

    public JoinExecutionPlan(final MISqlSearch finalSearch,
                             final List<TableSearch> searches) {
        // Delegates with a null group-by, which the full constructor turns into an empty list,
        // with an empty order-by and an appended value of 0.
        this(finalSearch, searches, null);
    }

    public JoinExecutionPlan(final MISqlSearch finalSearch,
                             final List<TableSearch> searches,
                             final List<FeatureAttributeExpression> groupBy) {
        this(finalSearch, searches, groupBy, null, 0);
    }

    public JoinExecutionPlan(final MISqlSearch finalSearch,
                             final List<TableSearch> searches,
                             final List<FeatureAttributeExpression> groupBy,
                             final List<OrderBySpecification> orderBySpecificationList,
                             final int appended) {
        m_finalSearch = finalSearch;
        // The list reference is kept as given, without copying, so later changes made through it
        // by the caller are visible through getSearches.
        m_searches = searches;
        // A null group-by becomes an empty list; a non-null list is stored as passed.
        m_groupBy = groupBy == null ? Collections.<FeatureAttributeExpression> emptyList() : groupBy;
        m_orderBy = orderBySpecificationList == null ? Collections.<OrderBySpecification> emptyList() : orderBySpecificationList;
        m_appended = appended;
    }

    public MISqlSearch getFinalSearch() {
        return m_finalSearch;
    }

    public List<TableSearch> getSearches() {
        return m_searches;
    }

    public List<FeatureAttributeExpression> getGroupBy() {
        return m_groupBy;
    }

    public List<OrderBySpecification> getOrderBy() {
        return m_orderBy;
    }

    public int getAppended() {
        return m_appended;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Join Execution Plan {");
        sb.append("Table Searches {");
        for (TableSearch search: m_searches) {
            sb.append(search)
                    .append(',');
        }
        // Turns the trailing comma into the closing brace. With searches A and B this gives "Table
        // Searches {A,B}"; with no searches the opening brace itself is replaced, giving "Table
        // Searches }".
        sb.setCharAt(sb.length() - 1, '}');
        if (!CollectionUtils.isEmpty(m_groupBy)) {
            sb.append("Group By {");
            for (FeatureAttributeExpression expression : m_groupBy) {
                sb.append(expression)
                        .append(',');
            }
            sb.setCharAt(sb.length() - 1, '}');
        }

        if (!CollectionUtils.isEmpty(m_orderBy)) {
            sb.append("Order By {");
            for (OrderBySpecification orderBySpecification : m_orderBy) {
                sb.append(orderBySpecification.getExpression());

                // A null direction is left out, so only the expression is printed.
                if(orderBySpecification.getDirection() != null) {
                    sb.append(' ')
                            .append(orderBySpecification.getDirection());
                }

                sb.append(',');
            }
            sb.setCharAt(sb.length() - 1, '}');
        }
        sb.append(",Final Search: ")
                .append(m_finalSearch);
        return sb
                .append('}')
                .toString();
    }
}
