/*
 * Generates HANA-specific SQL pieces for insert and update statements, delegating to
 * JDBCQueryBuilder for every attribute that is not FEATURE_GEOMETRY. For a geometry attribute each
 * override writes the quoted column name and wraps the value placeholder in ST_GeomFromWKB(...),
 * so the value bound later must be well-known binary. The two update overloads differ only in
 * whether the placeholder is a literal '?' or a BoundParameter appended into an SQLFragment.
 */
package com.zalberio.midev.dp.jdbc.hana;

import com.zalberio.midev.dp.jdbc.JDBCQueryBuilder;
import com.zalberio.midev.dp.sql.support.internal.BoundParameter;
import com.zalberio.midev.dp.sql.support.internal.FilterToSQL;
import com.zalberio.midev.dp.sql.support.internal.SQLFragment;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;

/**
 * The SAP HANA specific {@link JDBCQueryBuilder}. Only differences are
 * wrapping geometry insert and update with ST_GeomFromWKB.
 */
public final class SAPHanaQueryBuilder extends JDBCQueryBuilder {
    /** The name of the ST function to convert WKB to geometry. */
    private static final String ST_GEOM_FROM_WKB_FUNCTION = "ST_GeomFromWKB";
    /**
     * With the private constructor below this is the only instance; the class has no instance
     * fields, so one object serves all callers.
     */
    private static final SAPHanaQueryBuilder INSTANCE = new SAPHanaQueryBuilder();

    /** Singleton. */
    private SAPHanaQueryBuilder() {
    }

    public static SAPHanaQueryBuilder getInstance() {
        return SAPHanaQueryBuilder.INSTANCE;
    }

    @Override
    protected void appendAttributeForInsert(final StringBuilder queryBuilder,
            final StringBuilder valueBuilder, final IAttributeDefinition ad,
            final FilterToSQL filterToSQL) {

        // Only FEATURE_GEOMETRY is rewritten; every other type takes the default branch and the
        // inherited behaviour.
        switch (ad.getDataType()) {
        case FEATURE_GEOMETRY:
            // The cast requires every FEATURE_GEOMETRY attribute to implement
            // IGeometryAttributeDefinition, otherwise it throws ClassCastException.
            final IGeometryAttributeDefinition geometryDef = (IGeometryAttributeDefinition) ad;
            queryBuilder.append(filterToSQL.quoteIdentifier(geometryDef.getName()));
            // The column name goes to the column list and the function call to the values list,
            // pairing the quoted name with ST_GeomFromWKB(?); no separators are written here.
            valueBuilder.append(SAPHanaQueryBuilder.ST_GEOM_FROM_WKB_FUNCTION);
            valueBuilder.append('(');
            valueBuilder.append('?');
            valueBuilder.append(')');
            break;
        default:
            super.appendAttributeForInsert(queryBuilder, valueBuilder, ad, filterToSQL);
            break;
        }
    }

    @Override
    protected void appendAttribute(final StringBuilder queryBuilder,
            final IAttributeDefinition ad, final FilterToSQL filterToSQL) {
        switch (ad.getDataType()) {
        case FEATURE_GEOMETRY:
            final IGeometryAttributeDefinition geometryDef = (IGeometryAttributeDefinition) ad;
            // Produces an assignment such as <quoted name>=ST_GeomFromWKB(?) for an update's SET
            // list.
            queryBuilder.append(filterToSQL.quoteIdentifier(geometryDef.getName())).append('=');
            queryBuilder.append(SAPHanaQueryBuilder.ST_GEOM_FROM_WKB_FUNCTION);
            queryBuilder.append('(');
            queryBuilder.append('?');
            queryBuilder.append(')');
            break;
        default:
            super.appendAttribute(queryBuilder, ad, filterToSQL);
            break;
        }
    }

    @Override
    protected void appendAttribute(
            final SQLFragment.Builder<BoundParameter> queryBuilder,
            final IAttributeDefinition ad, final FilterToSQL filterToSQL,
            final BoundParameter param) {
        // Same rewrite as the StringBuilder overload, but the given BoundParameter is appended in
        // place of '?', so its value stays attached to the fragment.
        if (ad.getDataType() == AttributeType.FEATURE_GEOMETRY) {
            final IGeometryAttributeDefinition geometryDef = (IGeometryAttributeDefinition) ad;
            queryBuilder.append(filterToSQL.quoteIdentifier(geometryDef.getName())).append("=");
            queryBuilder.append(SAPHanaQueryBuilder.ST_GEOM_FROM_WKB_FUNCTION);
            queryBuilder.append('(');
            queryBuilder.append(param);
            queryBuilder.append(')');

        } else {
            super.appendAttribute(queryBuilder, ad, filterToSQL, param);
        }
    }

}
