/*
 * Holds PostGIS function names and metadata keys, plus static helpers used by the SQL builder and
 * table code. One helper turns an envelope into the simplest geometry covering it. Another tells
 * whether a geometry column is stored as geography. A third works out the SRID used when
 * constructing geometries. The class has only a private constructor and is never instantiated.
 */
package com.zalberio.midev.dp.jdbc.postgis;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.impl.GeometryFactory;
import com.zalberio.midev.geometry.impl.XYDirectPositionArray;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.util.Code;

/**
 * PostGIS utilities
 */
class PostGISUtilities {

  public static final String GEOMETRY_FROM_WKB_PREFIX = "ST_GeomFromWKB";
  public static final String GEOGRAPHY_FROM_WKB_PREFIX = "ST_GeogFromWKB";
  public static final String GEOMETRY_TO_WKB_FUNCTION = "ST_AsBinary";
  public static final String GEOGRAPHY = "GEOGRAPHY";
  
  /**
   * Metadata key under which the PostGIS version is read; getEPSGCode parses its value as an
   * integer.
   */
  public static final String POSTGIS_PRODUCT_VERSION = "PostgisProductVersion";

  private PostGISUtilities() {
  }

  /**
   * Degenerate envelopes shrink the result: equal corners give a point, zero width or height gives
   * a two-position line string, otherwise a closed five-position ring runs lower-left, upper-left,
   * upper-right, lower-right, back to lower-left.
   */
  static IFeatureGeometry createPolygon(Envelope env) {
    final GeometryFactory geometryFactory = new GeometryFactory(env.getSpatialInfo());
    final IDirectPositionList dpl = new XYDirectPositionArray();
    final DirectPosition ll = env.getLowerLeft();
    final DirectPosition ur = env.getUpperRight();
    // Only X and Y are compared, and the point is rebuilt from X and Y alone.
    if (ll.equalsXY(ur)) {
      return geometryFactory.newPoint(new DirectPosition(ur.getX(), ur.getY()));
    }

    if (env.getExtentX() == 0 || env.getExtentY() == 0) {
      //for a line a polygon will not suffice we must either use a geomag ring or a line string, we will do the latter as simpler
      dpl.add(ll);
      dpl.add(ur);
      return geometryFactory.newMultiCurve(dpl, GeometryType.LINE_STRING);
    } else {
      dpl.add(ll);
      dpl.add(ll.getX(), ur.getY());
      dpl.add(ur);
      dpl.add(ur.getX(), ll.getY());
      dpl.add(ll);
      return geometryFactory.newMultiPolygon(dpl, GeometryType.LINE_STRING);
    }
  }

  static boolean isGeography(AttributeDefinitionCollection attributeDefinitionCollection) {
    IGeometryAttributeDefinition geomAttDefinition = FeatureUtilities.getDefaultGeometryAttributeDefinition(attributeDefinitionCollection);
    return PostGISUtilities.isGeography(geomAttDefinition);
  }

  static boolean isGeography(IGeometryAttributeDefinition geomAttDefinition) {
    if (geomAttDefinition == null) {
      return false;
    }

    final Metadata metadata = geomAttDefinition.getDataSourceAttributeMetadata();
    return isGeography(metadata);
  }

  static boolean isGeography(Metadata metadata) {
    if (metadata == null) {
      return false;
    }

    // Geography is recognised only through the "columnDataType" metadata entry matching GEOGRAPHY
    // case-insensitively; a null definition, metadata or entry yields false.
    final Metadata dataType = metadata.get("columnDataType");

    return dataType != null
        && GEOGRAPHY.equalsIgnoreCase( dataType.getValue() );
  }

  /**
   * SRID resolution order: the first EPSG code of the coordinate system, then the "SRID" column
   * metadata, then the unknown-SRID value for the PostGIS version, and -1 when no version is
   * recorded. Example: version metadata "1" gives -1, "3" gives 0. Non-numeric values make
   * Integer.parseInt throw NumberFormatException.
   */
  static int getEPSGCode(IGeometryAttributeDefinition geomDef) {
    final CoordSys coordSys = geomDef.getSpatialInfo().getCoordSys();
    final Code code = coordSys.getCodes().getFirstCode("EPSG");
    if (code != null) {
      return Integer.parseInt(code.getCode());
    } else {
      /*
       * If we cannot find the attribute definition's coordSys code, we'll look for an SRID value in
       * its metadata.
       */
      final Metadata sridMetadata = geomDef.getDataSourceAttributeMetadata().get("SRID");
      if (sridMetadata != null) {
        return Integer.parseInt( sridMetadata.getValue() );
      } else {
        final Metadata postgisVersionMetadata = geomDef.getDataSourceAttributeMetadata().get(POSTGIS_PRODUCT_VERSION);
        if (postgisVersionMetadata == null) {
          return -1;
        } else {
          final int postgisVersion = Integer.parseInt( postgisVersionMetadata.getValue() );
          if ( postgisVersion < 2 ) {
            // As of PostGIS 2.0, the unknown SRID value is always 0. Prior to 2.0 the only way to define the "unknown SRID" is to use SRID value of -1
            return -1;
          } else {
            return 0;
          }
        }
      }
    }
  }

}
