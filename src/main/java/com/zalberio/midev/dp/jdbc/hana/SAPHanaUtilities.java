package com.zalberio.midev.dp.jdbc.hana;

import com.zalberio.midev.dp.sql.support.internal.BoundParameter;
import com.zalberio.midev.dp.sql.support.internal.SQLFragment;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.impl.DirectPositionArray;
import com.zalberio.midev.geometry.impl.GeometryFactory;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.geometry.impl.XYDirectPositionArray;
import com.zalberio.midev.geometry.operations.GeometryOperations;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.persistence.wkb.WKBUtilities;
import com.zalberio.midev.util.DoubleRect;

import org.apache.commons.codec.binary.Hex;

/*
 * Utility class that provide convenience methods for SAP HANA based implementations.
 */
final class SAPHanaUtilities {
   
    /**
     * A double so the step divisions in sample are floating point. Each sampled edge has 30 points
     * including both ends.
     */
    private static final double SAMPLE_POINTS = 30;
    public static final long MAX_HANA_LIMIT_VALUE = 4294967294L;
    
    public static final String ROUND_EARTH="ROUND_EARTH";
    public  static final String GEOMETRY_UNIT_CONVERSION = "SAPHana_geometryUnitConversion";
	
	private SAPHanaUtilities() {
		// prevent instantiation
	}
	
    /**
     * Creates a polygon geometry from an envelope. A degenerate envelope yields a point
     * or a line.
     *
     * @param env   The envelope
     * @param generateSampledPoints is true for round earth
     * @return The geometry that represents the envelope.
     */
	static IFeatureGeometry createPolygon(Envelope env, boolean generateSampledPoints) {
        final GeometryFactory gf = new GeometryFactory(env.getSpatialInfo());
        final XYDirectPositionArray array = new XYDirectPositionArray();
        final DirectPosition ll = env.getLowerLeft();
        final DirectPosition ur = env.getUpperRight();
        
        // Checked before the zero-extent test, because an envelope with both extents zero would
        // also pass that test.
        if (ll.equalsXY(ur)){
           return new Point(env.getSpatialInfo(),new DirectPosition(ur.getX(), ur.getY()));
        }
        else{
          // Only one axis is flat, so the envelope is a segment from lower-left to upper-right.
          if( env.getExtentX()==0 || env.getExtentY()==0) {
             array.add(ll);
             if (generateSampledPoints) {
                 array.addAll(sample(ll.getX(), ll.getY(), ur.getX(), ur.getY()));
             }               
             array.add(ur);
            return gf.newMultiCurve(array, GeometryType.LINE_STRING);
          }
          else{
            // Ring order is ll, (llx, ury), ur, (urx, lly) and back to ll; the repeated first
            // point closes the ring.
            array.add(ll);
            // For round earth, intermediate points are inserted along each edge between the
            // corners.
            if (generateSampledPoints) {
                array.addAll(sample(ll.getX(), ll.getY(), ll.getX(), ur.getY()));
            }               
            array.add(ll.getX(), ur.getY());
            if (generateSampledPoints) {
                array.addAll(sample(ll.getX(), ur.getY(), ur.getX(), ur.getY()));
            }
            array.add(ur);
            if (generateSampledPoints) {
                array.addAll(sample(ur.getX(), ur.getY(), ur.getX(), ll.getY()));
            }               
            array.add(ur.getX(), ll.getY());
            if (generateSampledPoints) {
                array.addAll(sample(ur.getX(), ll.getY(), ll.getX(), ll.getY()));
            }
            array.add(ll);
            return gf.newMultiPolygon(array,GeometryType.LINE_STRING);
          }
        } 
    }
    
    /**
     * Creates a geometry constructor SQL fragment that builds the feature geometry in HANA
     * from its hex-encoded WKB. For round earth the geometry is first clipped to the
     * coordinate system bounds.
     * @param fg feature geometry to be represented
     * @param isRoundEarth whether the target column uses round earth
     * @return SQL fragment using ST_GeomFromWKB to represent the feature geometry
     */
	
	static SQLFragment<BoundParameter> generateGeometryConstructor(final IFeatureGeometry fg, final boolean isRoundEarth) {
        IFeatureGeometry clippedFeatureGeom = fg;
        
        if(isRoundEarth){
            final DoubleRect csysMbr = fg.getSpatialInfo().getCoordSys().getMBR();
            Envelope env = new Envelope(csysMbr,fg.getSpatialInfo());
            // The envelope is expanded by -1e-5 in x and y before clipping, so the clipped
            // geometry lies strictly inside the coordinate system bounds.
            env.expand(-1e-5, -1e-5);
            clippedFeatureGeom = GeometryOperations.clip(fg,env);
        }
        
        final SQLFragment.Builder<BoundParameter> geometryBuilder = new SQLFragment.Builder<BoundParameter>();
        
        //Always generate WKB format to pass your feature geometry to HANA for creating geometry 
        final String wkb = Hex.encodeHexString(WKBUtilities.toWKB(clippedFeatureGeom));
        // Hex encoding produces only hex digits, so the value can sit in the literal without quote
        // escaping.
        geometryBuilder.append("ST_GeomFromWKB('" + wkb + "')");
                
        return geometryBuilder.toSQLFragment();
    }
    
   
    /**
     * Samples a line segment to points that lie along the line segment, excluding its end points.
     * @param x1 start x coord of the line segment
     * @param y1 start y coord of the line segment
     * @param x2 end x coord of the line segment
     * @param y2 end y coord of the line segment
     * @return list of direct positions that lie along a line segment
     */
    private static IDirectPositionList sample(double x1, double y1, double x2, double y2) {
        // Returns the 28 interior points only; with x1 = 0 and x2 = 29 the step is 1 and the
        // points are x = 1 through 28.
        final IDirectPositionList array = new DirectPositionArray((int)SAMPLE_POINTS);
        double dx = (x2 - x1) / (SAMPLE_POINTS - 1);
        double dy = (y2 - y1) / (SAMPLE_POINTS - 1);

        for (int i = 1; i < SAMPLE_POINTS - 1; ++i) {
            array.add(x1 + dx * i, y1 + dy * i);
        }
        return array;
    }

    static boolean hasLongLatGeom(final AttributeDefinitionCollection defs) {
        for(final IAttributeDefinition def:defs){
            if(isLongLatGeom(def)){
                return true;
            }
        }
        return false;
    }
    
    /**
     * True only for a geometry definition whose ROUND_EARTH metadata parses as true
     * (case-insensitive). Missing metadata or any other value gives false.
     */
    static boolean isLongLatGeom(final IAttributeDefinition def){
        if(def instanceof IGeometryAttributeDefinition){
            final Metadata roundEarthMetadata = def.getDataSourceAttributeMetadata().get(ROUND_EARTH);
            if(roundEarthMetadata != null){
                return Boolean.parseBoolean(roundEarthMetadata.getValue());
            }
        }
        return false;
    }
    
}
