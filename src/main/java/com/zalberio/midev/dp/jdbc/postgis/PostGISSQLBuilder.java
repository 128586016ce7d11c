/*
 * Builds the PostGIS SQL fragments for spatial filter predicates. Each fragment pairs the quoted
 * geometry column with an argument expression from encodeGeometry or encodeGeography. Those
 * methods move the query geometry into the column's coordinate system, serialize it as WKB and
 * bind it as a parameter inside a PostGIS constructor call. Only the NearestFilter constructor
 * sets the distance fields: the search radius in the table's linear unit and the unit results are
 * reported in. stDWithin and stDistance read those fields. With any other constructor they stay at
 * 0 and null.
 */
package com.zalberio.midev.dp.jdbc.postgis;

import com.zalberio.midev.coordsys.util.CoordSysUtilities;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.dp.common.OGCSQLBuilder;
import com.zalberio.midev.dp.sql.support.internal.BoundParameter;
import com.zalberio.midev.dp.sql.support.internal.FilterToSQL;
import com.zalberio.midev.dp.sql.support.internal.SQLFragment;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.InvalidGeometryOperationException;
import com.zalberio.midev.geometry.impl.GeometryFactory;
import com.zalberio.midev.language.filter.DistanceFilter;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.GeometryFilter;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.persistence.wkb.WKBUtilities;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

/**
 * Implementation of OGCSQLBuilder.  Deals with the Postgis specifics
 */
final class PostGISSQLBuilder extends OGCSQLBuilder {

  /**
   * Search radius in the table coordinate system's linear unit; stays 0 when the filter carries no
   * distance or the builder came from another filter type.
   */
  private double m_maxDistance;
  /**
   * Unit that ST_Distance results are scaled into when unit conversion is requested.
   */
  private LinearUnit m_returnDistanceUnit;
  /**
   * Linear unit of the column's coordinate system, used as the source unit for both the radius and
   * distance conversion.
   */
  private LinearUnit m_tableDistanceUnit;

  /**
   * Every public constructor ends here, passing the column name quoted by FilterToSQL and the
   * attribute definition looked up by the filter's geometry attribute name and cast to a geometry
   * definition.
   */
  private PostGISSQLBuilder(String geomAttributeName, IGeometryAttributeDefinition geometryAttributeDefinition) {
    super(geomAttributeName, geometryAttributeDefinition);
  }

  PostGISSQLBuilder(EnvelopeFilter filter, ITableMetadata tableMetadata, FilterToSQL filterToSQL) {
    this(
      filterToSQL.quoteIdentifier(filter.getGeometryAttributeName()),
      (IGeometryAttributeDefinition)tableMetadata.getAttributeDefinitions().get(filter.getGeometryAttributeName())
    );
  }

  public PostGISSQLBuilder(GeometryFilter filter, ITableMetadata tableMetadata, FilterToSQL filterToSQL) {
    this(
      filterToSQL.quoteIdentifier(filter.getGeometryAttributeName()),
      (IGeometryAttributeDefinition)tableMetadata.getAttributeDefinitions().get(filter.getGeometryAttributeName())
    );
  }

  public PostGISSQLBuilder(DistanceFilter filter, ITableMetadata tableMetadata, FilterToSQL filterToSQL) {
    this(
      filterToSQL.quoteIdentifier(filter.getGeometryAttributeName()),
      (IGeometryAttributeDefinition)tableMetadata.getAttributeDefinitions().get(filter.getGeometryAttributeName())
    );
  }

  public PostGISSQLBuilder(NearestFilter filter, ITableMetadata tableMetadata, FilterToSQL filterToSQL) {
    this(
      filterToSQL.quoteIdentifier(filter.getGeometryAttributeName()),
      (IGeometryAttributeDefinition)tableMetadata.getAttributeDefinitions().get(filter.getGeometryAttributeName())
    );

    // Example: a 5 km filter on a table whose coordinate system is in metres stores 5000 here, and
    // with no returned unit given, kilometres become the return unit.
    this.m_tableDistanceUnit = CoordSysUtilities.getLinearUnit(this.m_geomDef.getSpatialInfo().getCoordSys());
    Length maxDistance = filter.getDistance();
    if (maxDistance != null) {
      this.m_maxDistance = maxDistance.getValue(this.m_tableDistanceUnit);
    }
    this.m_returnDistanceUnit = filter.getReturnedDistanceUnit();
    // Return unit falls back in order: the filter's explicit returned unit, then the unit the
    // distance was given in, then metres.
    if (this.m_returnDistanceUnit == null) {
      if (maxDistance != null) {
        this.m_returnDistanceUnit = maxDistance.getUnit();
      } else {
        this.m_returnDistanceUnit = LinearUnit.METER;
      }
    }
  }

  @Override
  public SQLFragment<BoundParameter> envelopeIntersects(GeomArg geomArg) {
    final SQLFragment.Builder<BoundParameter> result = new SQLFragment.Builder<>();

    // PostGIS's && operator tests bounding boxes only, so this matches on envelope overlap rather
    // than exact shape.
    result.append('(');
    result.append(m_quotedAttributeName);
    result.append(" && ");
    result.append(geomArg.getSQL());
    result.append(')');

    return result.toSQLFragment();
  }

  @Override
  public SQLFragment<BoundParameter> stDWithin(GeomArg geomArg) {
    final SQLFragment.Builder<BoundParameter> builder = new SQLFragment.Builder<>();

    // TODO: what happens if m_maxDistance is Inifinity, whether Double.POSITIVE_INFINITY or Double.MAX_VALUE?  Must investigate!
    builder.append("ST_DWithin");
    builder.append('(');
    builder.append(m_quotedAttributeName);
    builder.append(',');
    builder.append(geomArg.getSQL());
    builder.append(',');
    // The radius is written as a numeric literal rather than a bound parameter, already in the
    // column's unit so it matches what ST_DWithin compares against for this column.
    builder.append(m_maxDistance);
    builder.append(')');

    return builder.toSQLFragment();
  }

  @Override
  public SQLFragment<BoundParameter> stDistance(GeomArg geomArg) {
    // The one-argument form always asks for conversion into the return unit.
    return stDistance(geomArg, true);
  }

  @Override
  public SQLFragment<BoundParameter> stDistance(GeomArg geomArg, boolean doUnitConversion) {
    final SQLFragment.Builder<BoundParameter> builder = new SQLFragment.Builder<>();

    builder.append("ST_Distance");
    builder.append('(');
    builder.append(m_quotedAttributeName);
    builder.append(',');
    builder.append(geomArg.getSQL());
    builder.append(")");

    if (doUnitConversion) {
      // Units are compared by reference; when they differ the distance is multiplied by the ratio
      // of metres-per-unit, e.g. table in metres (1.0) and return in kilometres (1000.0) appends
      // *(1.0/1000.0), turning 2500 into 2.5.
      if (m_tableDistanceUnit != m_returnDistanceUnit) {
        // TODO: cast to double if BigDecimal
        builder.append('*');
  
        builder.append('(');
        builder.append(m_tableDistanceUnit.getMetersPerUnit());
        builder.append('/');
        builder.append(m_returnDistanceUnit.getMetersPerUnit());
        builder.append(')');
      }
    }

    return builder.toSQLFragment();
  }

  @Override
  protected SQLFragment<BoundParameter> build(String functionName, GeomArg geomArg) {
    final SQLFragment.Builder<BoundParameter> builder = new SQLFragment.Builder<>();
    builder.append(functionName);

    builder.append('(');
    builder.append(m_quotedAttributeName);
    builder.append(',');
    builder.append(geomArg.getSQL());
    builder.append(')');

    return builder.toSQLFragment();
  }

  @Override
  public IFeatureGeometry getPointGeometry(DirectPosition representativePoint) {
    // The point is created with the column's spatial info, so the position is taken as already
    // being in the column's coordinate system without reprojection.
    final GeometryFactory geometryFactory = new GeometryFactory(this.m_geomDef.getSpatialInfo());
    return geometryFactory.newPoint(representativePoint);
  }

  @Override
  public IFeatureGeometry getEnvelopeGeometry(Envelope envelope) {
    // The envelope is copied into the column's spatial info only when the coordinate systems are
    // not equivalent; createPolygon then reduces it to a point, line or polygon.
    if (!this.m_geomDef.getSpatialInfo().getCoordSys().equivalent(envelope.getSpatialInfo().getCoordSys())) {
      envelope = envelope.getCopy(this.m_geomDef.getSpatialInfo());
    }

    return PostGISUtilities.createPolygon(envelope);
  }

  @Override
  public GeomArg encodeGeometry(IFeatureGeometry featureGeometry) {
    // Empty geometries are rejected with InvalidGeometryOperationException before any conversion
    // or WKB encoding.
    if (featureGeometry.isEmpty()) {
      throw new InvalidGeometryOperationException("geometry cannot be empty");
    }

    featureGeometry = GeometryUtilities.convertIfNecessary(featureGeometry, this.m_geomDef.getSpatialInfo().getCoordSys());

    // The WKB bytes travel as a bound JDBC parameter instead of being inlined into the SQL text.
    final AllType paramValue = new AllType(WKBUtilities.toWKB(featureGeometry));
    final BoundParameter boundParameter = new BoundParameter(paramValue);
    final SQLFragment<BoundParameter> geometryConstructor = generateGeometryConstructor(m_geomDef, boundParameter);
    return new GeomArg(geometryConstructor);
  }

  @Override
  public GeomArg encodeGeography(IFeatureGeometry featureGeometry) {
    if (featureGeometry.isEmpty()) {
      throw new InvalidGeometryOperationException("geometry cannot be empty");
    }

    featureGeometry = GeometryUtilities.convertIfNecessary(featureGeometry, this.m_geomDef.getSpatialInfo().getCoordSys());

    final AllType paramValue = new AllType(WKBUtilities.toWKB(featureGeometry));
    final BoundParameter boundParameter = new BoundParameter(paramValue);
    // Unlike the geometry constructor, the geography constructor is given no SRID argument.
    final SQLFragment<BoundParameter> geographyConstructor = generateGeographyConstructor(boundParameter);
    return new GeomArg(geographyConstructor);
  }

  private SQLFragment<BoundParameter> generateGeographyConstructor(BoundParameter geometryAsBinaryParam) {
    final SQLFragment.Builder<BoundParameter> geometryBuilder = new SQLFragment.Builder<>();

    geometryBuilder.append(PostGISUtilities.GEOGRAPHY_FROM_WKB_PREFIX);
    geometryBuilder.append('(');
    geometryBuilder.append(geometryAsBinaryParam);
    geometryBuilder.append(')');

    return geometryBuilder.toSQLFragment();
  }

  private SQLFragment<BoundParameter> generateGeometryConstructor(IGeometryAttributeDefinition attributeDefinition, BoundParameter geometryAsBinaryParam) {
    final SQLFragment.Builder<BoundParameter> geometryBuilder = new SQLFragment.Builder<>();

    geometryBuilder.append(PostGISUtilities.GEOMETRY_FROM_WKB_PREFIX);
    geometryBuilder.append('(');
    geometryBuilder.append(geometryAsBinaryParam);
    geometryBuilder.append(',');
    // The SRID chosen by getEPSGCode becomes ST_GeomFromWKB's second argument, tagging the built
    // geometry with the column's SRID.
    geometryBuilder.append(PostGISUtilities.getEPSGCode(attributeDefinition));
    geometryBuilder.append(')');

    return geometryBuilder.toSQLFragment();
  }

}
