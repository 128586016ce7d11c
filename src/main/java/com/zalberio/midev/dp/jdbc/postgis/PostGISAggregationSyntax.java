/*
 * Renders aggregate operations as SQL for PostGIS: the bounding-rectangle operation becomes a
 * PostGIS extent expression, and every other operation falls back to the generic syntax built on
 * the same FilterToSQL.
 */
package com.zalberio.midev.dp.jdbc.postgis;

import com.zalberio.midev.dp.sql.support.internal.FilterToSQL;
import com.zalberio.midev.dp.sql.support.internal.GenericAggregationSyntax;
import com.zalberio.midev.dp.sql.support.internal.IAggregationSyntax;
import com.zalberio.midev.language.aggregation.AggregatingQueryAttribute;

final class PostGISAggregationSyntax implements IAggregationSyntax {

    private final FilterToSQL m_filterToSQL;
    private final GenericAggregationSyntax m_baseSyntax;

    PostGISAggregationSyntax(FilterToSQL filterToSQL) {
        m_filterToSQL = filterToSQL;
        m_baseSyntax = new GenericAggregationSyntax(filterToSQL);
    }

    @Override
    public String operationToSQL(AggregatingQueryAttribute attribute) {
        StringBuilder b = new StringBuilder();
        switch (attribute.getAggregatingOperation()) {
            case MBR:
                // the extent is returned as binary data
                String quotedAttributeName = m_filterToSQL.quoteIdentifier(attribute.getAttributeName());
                // For attribute geom with alias ext this yields ST_AsBinary(ST_Extent(<quoted
                // geom>)) followed by the alias term and the quoted ext; ST_Extent aggregates the
                // bounding box over the rows and ST_AsBinary returns it as well-known binary.
                b.append("ST_AsBinary(ST_Extent(").append(quotedAttributeName).append("))");
                // Without an alias the expression is returned bare, and the database chooses the
                // column name.
                if (attribute.getAlias() != null) {
                    b.append(' ').append(m_filterToSQL.getAliasTerm()).append(' ');
                    b.append(m_filterToSQL.quoteIdentifier(attribute.getAlias()));
                }
                return b.toString();
            default:
                return m_baseSyntax.operationToSQL(attribute);

        }

    }

}
