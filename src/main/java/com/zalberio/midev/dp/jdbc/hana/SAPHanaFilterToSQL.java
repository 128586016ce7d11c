/*
 * Turns envelope, geometry and geometry-join filters into HANA SQL fragments, delegating each
 * spatial predicate to a SAPSQLBuilder made for the filter and table metadata. The two
 * envelope-style operators become an envelope intersection, while CONTAINS and WITHIN switch to
 * the covers and covered-by predicates when the geometry is in long/lat form. Join filters use the
 * quoted right-hand column as the comparison argument in place of an encoded search geometry.
 * quoteIdentifier passes through unquoted any name holding one of the four extent method calls and
 * leaves every other name to the base class.
 */
package com.zalberio.midev.dp.jdbc.hana;

import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.dp.common.OGCSQLBuilder;
import com.zalberio.midev.dp.sql.support.internal.BoundParameter;
import com.zalberio.midev.dp.sql.support.internal.FilterToSQL;
import com.zalberio.midev.dp.sql.support.internal.ISyntaxSupport;
import com.zalberio.midev.dp.sql.support.internal.SQLFragment;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.GeometryFilter;
import com.zalberio.midev.language.filter.GeometryJoinFilter;
import com.zalberio.midev.language.filter.GeometryOperator;

/**
 * Converts filters to SQL.
 */
final class SAPHanaFilterToSQL extends FilterToSQL {

    /**
     * Constructor.
     *
     * @param syntaxSupport the syntax support.
     */
    public SAPHanaFilterToSQL(final ISyntaxSupport syntaxSupport) {
        // All non-spatial translation and the default identifier quoting come from the base class
        // built on this syntax support.
        super(syntaxSupport);
    }

    /**
     * The search envelope becomes an envelope-intersection predicate on the filter's geometry
     * column.
     */
    public SQLFragment<BoundParameter> toSQL(final EnvelopeFilter filter, final ITableMetadata tableMetadata) {
        SAPSQLBuilder builder = new SAPSQLBuilder(filter, tableMetadata, this);
        return builder.envelopeIntersects(filter.getSearchEnvelope());
    }

    public SQLFragment<BoundParameter> toSQL(final GeometryFilter filter, final ITableMetadata tableMetadata) {

        // Assumes we only ever convert to SQL with a GeometryFilter that is either
        // left in geometry or long/lat format.
        SAPSQLBuilder builder = new SAPSQLBuilder(filter, tableMetadata, this);
        // Computed once and used to choose between the covers and contains forms below.
        final boolean isLongLatGeom = builder.isLongLatGeom();

        // Handle requests for MBR searches on geometries.
        if (filter.getGeometryOperator() == GeometryOperator.INTERSECTS_ENVELOPE ||
                filter.getGeometryOperator() == GeometryOperator.ENVELOPES_INTERSECT) {
            // Both envelope operators are rewritten as an EnvelopeFilter on the same column using
            // the search geometry's envelope, so they produce the same SQL as a plain envelope
            // filter.
            return toSQL(new EnvelopeFilter(filter.getGeometryAttributeName(),
                            filter.getSearchGeometryArgument().getEnvelope()),
                    tableMetadata);
        }

        // Each remaining operator maps to one builder predicate, with the search geometry encoded
        // by the builder as its argument.
        switch (filter.getGeometryOperator()) {
            case EQUALS:
                return builder.stEquals(builder.encodeGeometry(filter.getSearchGeometryArgument()));
            case INTERSECTS:
                return builder.stIntersects(builder.encodeGeometry(filter.getSearchGeometryArgument()));
            case CONTAINS:
                // For long/lat geometry CONTAINS uses stCovers; otherwise stContains.
                return isLongLatGeom
                        ? builder.stCovers(builder.encodeGeometry(filter.getSearchGeometryArgument()))
                        : builder.stContains(builder.encodeGeometry(filter.getSearchGeometryArgument()));
            case WITHIN:
                // For long/lat geometry WITHIN uses stCoveredBy; otherwise stWithin.
                return isLongLatGeom
                        ? builder.stCoveredBy(builder.encodeGeometry(filter.getSearchGeometryArgument()))
                        : builder.stWithin(builder.encodeGeometry(filter.getSearchGeometryArgument()));
            case TOUCHES:
                return builder.stTouches(builder.encodeGeometry(filter.getSearchGeometryArgument()));
            case CROSSES:
                return builder.stCrosses(builder.encodeGeometry(filter.getSearchGeometryArgument()));
            case OVERLAPS:
                return builder.stOverlaps(builder.encodeGeometry(filter.getSearchGeometryArgument()));
            case DISJOINT:
                return builder.stDisjoint(builder.encodeGeometry(filter.getSearchGeometryArgument()));
            default:
                // Any operator not listed, or handled above, is not supported.
                throw new UnsupportedOperationException();
        }
    }


    public SQLFragment<BoundParameter> toSQL(final GeometryJoinFilter filter, final ITableMetadata tableMetadata) {
        // The builder is made from the join filter, so the left side of each predicate comes from
        // it and the right side is the argument built below.
        SAPSQLBuilder builder = new SAPSQLBuilder(filter, tableMetadata, this);
        final boolean isLongLatGeom = builder.isLongLatGeom();

        SQLFragment.Builder<BoundParameter> sqlBuilder = new SQLFragment.Builder();
        sqlBuilder.append(quoteIdentifier(filter.getRightAttributeName()));
        // The argument is just the quoted right-hand column name, with no bound parameters.
        OGCSQLBuilder.GeomArg geomArg = new OGCSQLBuilder.GeomArg(sqlBuilder.toSQLFragment());

        // Handle requests for MBR searches on geometries.
        if (filter.getGeometryOperator() == GeometryOperator.INTERSECTS_ENVELOPE ||
                filter.getGeometryOperator() == GeometryOperator.ENVELOPES_INTERSECT) {
            SQLFragment.Builder<BoundParameter> envelopeBuilder = new SQLFragment.Builder();
            // Only the right-hand column is reduced to its ST_Envelope() here, and the builder
            // then tests intersection against it.
            envelopeBuilder.append(quoteIdentifier(filter.getRightAttributeName())).append(".ST_Envelope()");
            return builder.stIntersects(new OGCSQLBuilder.GeomArg(envelopeBuilder.toSQLFragment()));
        }

        // Same operator mapping as for geometry filters, with the column argument in place of an
        // encoded geometry.
        switch (filter.getGeometryOperator()) {
            case EQUALS:
                return builder.stEquals(geomArg);
            case INTERSECTS:
                return builder.stIntersects(geomArg);
            case CONTAINS:
                return isLongLatGeom
                        ? builder.stCovers(geomArg)
                        : builder.stContains(geomArg);
            case WITHIN:
                return isLongLatGeom
                        ? builder.stCoveredBy(geomArg)
                        : builder.stWithin(geomArg);
            case TOUCHES:
                return builder.stTouches(geomArg);
            case CROSSES:
                return builder.stCrosses(geomArg);
            case OVERLAPS:
                return builder.stOverlaps(geomArg);
            case DISJOINT:
                return builder.stDisjoint(geomArg);
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public String quoteIdentifier(final String identifier) {
        
        // The check is case-sensitive: "st_xmax()" is passed through, "ST_XMAX()" is quoted. A
        // null identifier throws NullPointerException here.
        if(identifier.contains("st_xmax()") || identifier.contains("st_xmin()") || identifier.contains("st_ymax()") || identifier.contains("st_ymin()"))
        {
            // Returned unchanged so expressions such as the extent method calls keep their form.
            return(identifier);
        }
        else
        {
            return(super.quoteIdentifier(identifier));
        }
    }
}
