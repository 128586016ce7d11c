/*
 * Builds HANA spatial predicates for one geometry column, named by the filter and quoted by
 * SAPHanaFilterToSQL. Whether that column is round earth is read from its ROUND_EARTH metadata
 * once, in the constructor, and steers every encoding. Round-earth envelope tests compare the
 * column's bounding coordinates with the envelope's numbers, while planar ones use ST_Intersects
 * against a polygon built from the envelope. Geometries and envelopes are converted to the
 * column's coordinate system and sent as ST_GeomFromWKB of hex WKB, and build writes each
 * predicate as a method call on the column compared with 1.
 */
package com.zalberio.midev.dp.jdbc.hana;

import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.dp.common.OGCSQLBuilder;
import com.zalberio.midev.dp.sql.support.internal.BoundParameter;
import com.zalberio.midev.dp.sql.support.internal.SQLFragment;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.InvalidGeometryOperationException;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.GeometryFilter;
import com.zalberio.midev.language.filter.GeometryJoinFilter;

/*
 * Builds SQL spatial predicates for HANA geometry columns.
 */
final class SAPSQLBuilder extends OGCSQLBuilder {
    /**
     * Method-call suffixes that SAPHanaTable appends to a quoted column name and a dot when it
     * rewrites MBR aggregations.
     */
    public static final String ST_XMIN="st_xmin()";
    public static final String ST_YMIN="st_ymin()";
    public static final String ST_YMAX="st_ymax()";
    public static final String ST_XMAX="st_xmax()";    
    public static final String MIN="Min";
    public static final String MAX="Max";
    public static final String ST_ENVELOPE=".STEnvelope()";
    
	private final boolean m_isRoundEarth;
    		
	private SAPSQLBuilder(final String geomAttributeName, final IGeometryAttributeDefinition geometryAttributeDefinition) {
        super(geomAttributeName, geometryAttributeDefinition);
        // m_geomDef is set by the superclass constructor, so the round-earth flag can be read only
        // after super.
        m_isRoundEarth = SAPHanaUtilities.isLongLatGeom(m_geomDef);        
    }
	
	SAPSQLBuilder(final EnvelopeFilter filter, final ITableMetadata tableMetadata, SAPHanaFilterToSQL filterToSQL) {
        // The looked-up definition is cast to a geometry definition; naming a non-geometry
        // attribute fails with ClassCastException.
        this(filterToSQL.quoteIdentifier(filter.getGeometryAttributeName()), (IGeometryAttributeDefinition) tableMetadata.getAttributeDefinitions().get(filter.getGeometryAttributeName()));
    }

    public SAPSQLBuilder(final GeometryFilter filter, final ITableMetadata tableMetadata, SAPHanaFilterToSQL filterToSQL) {
        this(filterToSQL.quoteIdentifier(filter.getGeometryAttributeName()), (IGeometryAttributeDefinition) tableMetadata.getAttributeDefinitions().get(filter.getGeometryAttributeName()));
    }
    
    public SAPSQLBuilder(final GeometryJoinFilter filter, final ITableMetadata tableMetadata, SAPHanaFilterToSQL filterToSQL) {
        // A join filter is built from its left attribute only.
        this(filterToSQL.quoteIdentifier(filter.getLeftAttributeName()), (IGeometryAttributeDefinition) tableMetadata.getAttributeDefinitions().get(filter.getLeftAttributeName()));
    }

    @Override
    /*
     * For round earth geometries the bounding box of the geometry, read with ST_XMax(), ST_XMin(),
     * ST_YMax() and ST_YMin(), is compared with the envelope; otherwise ST_Intersects is used.
     */
    public SQLFragment<BoundParameter> envelopeIntersects(Envelope env) {
        // A bounding-box overlap test: for envelope (0,0)-(10,5) it yields "SHAPE".ST_XMax() >= 0
        // and "SHAPE".ST_YMax() >= 0 and "SHAPE".ST_XMin() <= 10 and "SHAPE".ST_YMin() <= 5, so
        // boxes that only touch also match.
        if(m_isRoundEarth){
            if (env.isEmpty()) {
                throw new InvalidGeometryOperationException("Envelope cannot be empty");
            }
            // Coordinates are written into the SQL as plain numbers, so the envelope must first be
            // in the column's spatial info.
            if(!env.getSpatialInfo().equals(m_geomDef.getSpatialInfo())){
                //convert envelope to a feature geometry spatial info
                env = env.getCopy(m_geomDef.getSpatialInfo());
            }
            
            final SQLFragment.Builder<BoundParameter> builder = new SQLFragment.Builder<BoundParameter>();
            builder.append(m_quotedAttributeName).append(".ST_XMax() >= ").append(env.getLLX()).append(" and ")
                    .append(m_quotedAttributeName).append(".ST_YMax() >= ").append(env.getLLY()).append(" and ")
                    .append(m_quotedAttributeName).append(".ST_XMin() <= ").append(env.getURX()).append(" and ")
                    .append(m_quotedAttributeName).append(".ST_YMin() <= ").append(env.getURY());

            return builder.toSQLFragment();
        }
        else{
            return stIntersects(encodeEnvelope(env));
        }
    }

    @Override 
    /*
     * Converts the geometry to the column's coordinate system and encodes it as a WKB geometry constructor.
     */
    public GeomArg encodeGeometry(IFeatureGeometry fg) {
        if (fg.isEmpty()) {
            throw new InvalidGeometryOperationException("Feature geometry cannot be empty");
        }
        // Converts to the column's coordinate system before encoding, so the WKB matches the
        // stored geometries.
        fg = GeometryUtilities.convertIfNecessary(fg, m_geomDef.getSpatialInfo().getCoordSys());
        return new GeomArg(SAPHanaUtilities.generateGeometryConstructor(fg, m_isRoundEarth));
    }

    GeomArg encodeEnvelope(Envelope env) {
        if (env.isEmpty()) {
            throw new InvalidGeometryOperationException("Envelope cannot be empty");
        }
        env = GeometryUtilities.convertIfNecessary(env, m_geomDef.getSpatialInfo());
        // For round earth the polygon's edges are densified with sampled points before it is
        // encoded.
        final IFeatureGeometry fg = SAPHanaUtilities.createPolygon(env,m_isRoundEarth);
        return new GeomArg(SAPHanaUtilities.generateGeometryConstructor(fg,m_isRoundEarth));
    }
    
     public boolean isLongLatGeom (){
        return m_isRoundEarth;
    }

    @Override
    protected SQLFragment<BoundParameter> build(String functionName, GeomArg geomArg) {
        final SQLFragment.Builder<BoundParameter> builder = new SQLFragment.Builder<BoundParameter>();
        // With functionName ST_Intersects this gives "SHAPE".ST_Intersects(ST_GeomFromWKB('...'))
        // = 1, since HANA's spatial predicate methods return an integer rather than a boolean.
        builder.append(m_quotedAttributeName)
            .append('.')
            .append(functionName)
            .append('(')
            .append(geomArg.getSQL())
            .append(") = 1");
        return builder.toSQLFragment();
    }
   
}
