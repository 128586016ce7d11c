package com.zalberio.midev.dp.jdbc.hana;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.dp.jdbc.FilterExecutor;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;
import com.zalberio.midev.dp.sql.support.internal.FilterToSQL;
import com.zalberio.midev.dp.sql.support.internal.SQLFragment;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.util.OrderByDirection;

import java.util.Map;

/**
 * IFilterExecutor implementation.
 */
public final class SAPHanaFilterExecutor extends FilterExecutor {

    /**
     * Contructor.
     *
     * @param filterToSQL the FilterToSQL implementation.
     */
    public SAPHanaFilterExecutor(final FilterToSQL filterToSQL) {
        // All SQL, including ORDER BY, comes from the HANA FilterToSQL.
        super(filterToSQL);
    }

    /**
     * Constructs the order by clause. Overrides super implementation to make sure that
     * nulls are always last.
     *
     * @param selectList       the select list.
     * @param orderByColumn    the order by clause.
     * @param orderByDirection the order by direction or null if not required.
     * @return the order by clause.
     */
    @Override
    protected String constructOrderBy(final SelectList selectList,
                                      final String orderByColumn,
                                      final OrderByDirection orderByDirection) {
        
        // With no column there is no ORDER BY at all. Without this check the suffix would be
        // appended to a null result.
        if (orderByColumn == null) {
            return null;
        }
        
        // We force the nulls to be always last
        String suffix = " NULLS LAST ";
        // The suffix follows whatever the base class returns, so any direction comes before NULLS
        // LAST. The trailing space is kept.
        return super.constructOrderBy(selectList, orderByColumn, orderByDirection) + suffix;
    }

    protected void applyLimitOffsetAndPagination(
            final Map<CursorProperties, Object> cursorProperties,
            final Integer limit,
            final Integer offset,
            final SQLFragment.Builder query) {

        // Passes the HANA maximum limit value to the shared limit, offset and pagination helper.
        JdbcDataAccessUtilities.handleLimitOffsetPagination(
                cursorProperties, limit, offset, query, SAPHanaUtilities.MAX_HANA_LIMIT_VALUE);
    }
}
