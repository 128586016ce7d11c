/*
 * Specializes JDBC statement building for PostGIS geometry columns. Their values are written as
 * WKB through ST_GeomFromWKB with an SRID, or through ST_GeogFromWKB for geography; all other
 * attributes go to JDBCQueryBuilder. getEPSGCode chooses the SRID.
 */
package com.zalberio.midev.dp.jdbc.postgis;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.dp.jdbc.JDBCQueryBuilder;
import com.zalberio.midev.dp.sql.support.internal.BoundParameter;
import com.zalberio.midev.dp.sql.support.internal.FilterToSQL;
import com.zalberio.midev.dp.sql.support.internal.SQLFragment;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.util.Code;

final class PostGISQueryBuilder extends JDBCQueryBuilder {

    /**
     * The builder has no fields, so one shared instance serves every caller.
     */
    private static final PostGISQueryBuilder INSTANCE = new PostGISQueryBuilder();

    private PostGISQueryBuilder() {
    }

    public static PostGISQueryBuilder getInstance() {
        return INSTANCE;
    }

    @Override
    protected void appendAttributeForInsert(StringBuilder queryBuilder, StringBuilder valueBuilder,
                                            IAttributeDefinition ad, FilterToSQL filterToSQL) {
        // The column name goes into the column list and the conversion expression into the values
        // list.
        if (ad.getDataType() == AttributeType.FEATURE_GEOMETRY) {
            IGeometryAttributeDefinition geometryDef = (IGeometryAttributeDefinition) ad;
            queryBuilder.append(filterToSQL.quoteIdentifier(geometryDef.getName()));

            appendAttribute(valueBuilder, geometryDef);
        } else {
            super.appendAttributeForInsert(queryBuilder, valueBuilder, ad, filterToSQL);
        }
    }

    @Override
    protected void appendAttribute(StringBuilder queryBuilder, IAttributeDefinition ad, FilterToSQL filterToSQL) {
        if (ad.getDataType() == AttributeType.FEATURE_GEOMETRY) {
            IGeometryAttributeDefinition geometryDef = (IGeometryAttributeDefinition) ad;
            // Produces an assignment such as geom=ST_GeomFromWKB(?,4326).
            queryBuilder.append(filterToSQL.quoteIdentifier(geometryDef.getName())).append('=');

            appendAttribute(queryBuilder, geometryDef);
        } else {
            super.appendAttribute(queryBuilder, ad, filterToSQL);
        }
    }

    @Override
    protected void appendAttribute(SQLFragment.Builder<BoundParameter> queryBuilder,
                                   IAttributeDefinition ad, FilterToSQL filterToSQL, BoundParameter param) {
        if (ad.getDataType() == AttributeType.FEATURE_GEOMETRY) {
            IGeometryAttributeDefinition geometryDef = (IGeometryAttributeDefinition) ad;
            queryBuilder.append(filterToSQL.quoteIdentifier(geometryDef.getName())).append("=");

            // Here the bound parameter object is appended in place of a literal "?" placeholder.
            boolean isGeography = PostGISUtilities.isGeography(geometryDef);
            if (isGeography) {
                queryBuilder.append("ST_GeogFromWKB");
                queryBuilder.append('(');
                queryBuilder.append(param);
                queryBuilder.append(')');
            } else {
                queryBuilder.append("ST_GeomFromWKB");
                queryBuilder.append('(');
                queryBuilder.append(param);
                queryBuilder.append(',');
                queryBuilder.append(getEPSGCode(geometryDef));
                queryBuilder.append(')');
            }
        } else {
            super.appendAttribute(queryBuilder, ad, filterToSQL, param);
        }
    }

    /**
     * The SRID comes from the coordinate system's EPSG code, then SRID metadata. Without either,
     * the result is -1 when no PostGIS version metadata exists or its value is below 2, otherwise
     * 0. For example, version "1" gives -1 and "3" gives 0. Each value read must parse as an int.
     */
    static int getEPSGCode(IGeometryAttributeDefinition attributeDefinition) {
        CoordSys coordSys = attributeDefinition.getSpatialInfo().getCoordSys();
        Code code = coordSys.getCodes().getFirstCode("EPSG");
        if (code != null) {
            return Integer.parseInt(code.getCode());
        }

        Metadata sridMetadata = attributeDefinition.getDataSourceAttributeMetadata().get("SRID");
        if (sridMetadata != null) {
            return Integer.parseInt(sridMetadata.getValue());
        }

        Metadata postgisVersionMetadata = attributeDefinition.getDataSourceAttributeMetadata().get(PostGISUtilities.POSTGIS_PRODUCT_VERSION);
        if (postgisVersionMetadata == null) {
            return -1;
        }

        int postgisVersion = Integer.parseInt(postgisVersionMetadata.getValue());
        if (postgisVersion < 2) {
            return -1;
        }

        return 0;
    }

    /**
     * Geography input takes only the WKB argument, while geometry input also takes the SRID.
     */
    private void appendAttribute(StringBuilder valueBuilder, IGeometryAttributeDefinition geometryDef) {
        boolean isGeography = PostGISUtilities.isGeography(geometryDef);
        if (isGeography) {
            valueBuilder.append("ST_GeogFromWKB");
            valueBuilder.append("(?)");
        } else {
            valueBuilder.append("ST_GeomFromWKB");
            valueBuilder.append("(?,");
            valueBuilder.append(getEPSGCode(geometryDef));
            valueBuilder.append(')');
        }
    }
}
