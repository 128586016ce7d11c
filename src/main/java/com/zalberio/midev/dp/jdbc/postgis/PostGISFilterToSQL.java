/*
 * Translates filters and attribute values into PostGIS SQL fragments with bound parameters, and
 * shapes select lists and identifiers for PostGIS. Each spatial toSQL overload makes a
 * PostGISSQLBuilder from the filter, the table metadata and this translator, encodes a search
 * geometry and returns one ST_ predicate. Geometry filters first reduce the search geometry to an
 * envelope or a point for the envelope and centroid operators. Distance filters buffer it by the
 * distance and test against the buffer, and nearest filters emit ST_DWithin or nothing.
 * toWKBFunction wraps a column in ST_AsBinary, and quoteIdentifier passes such text through
 * unquoted.
 */
package com.zalberio.midev.dp.jdbc.postgis;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.dp.common.OGCSQLBuilder;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;
import com.zalberio.midev.dp.sql.support.internal.BoundParameter;
import com.zalberio.midev.dp.sql.support.internal.FilterToSQL;
import com.zalberio.midev.dp.sql.support.internal.ISyntaxSupport;
import com.zalberio.midev.dp.sql.support.internal.SQLFragment;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.InvalidGeometryException;
import com.zalberio.midev.geometry.operations.GeometryOperations;
import com.zalberio.midev.language.filter.DistanceFilter;
import com.zalberio.midev.language.filter.DistanceFilterType;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.GeometryFilter;
import com.zalberio.midev.language.filter.GeometryOperator;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.Offset;

/**
 * Extension of FilterToSQL for PostGIS.
 */
final class PostGISFilterToSQL extends FilterToSQL
{
	PostGISFilterToSQL(final ISyntaxSupport syntaxSupport)
	{
		super(syntaxSupport);
	}

    /**
     * Only the column name is quoted and the function call stays outside it, so geom becomes
     * ST_AsBinary applied to the quoted geom.
     */
    public String toWKBFunction(String attributeName)
    {
        // Convert to WKB using the PostGIS function ST_AsBinary.
        return "ST_AsBinary(" + this.quoteIdentifier(attributeName) + ')';
    }

    /**
     * Expands the select list when the table has a default geometry attribute.
     */
    @Override
    public String toString(final SelectList selectList, final ITableMetadata tableMetadata)
    {
        // The lookup scans the table's attribute definitions. A null result means there is no
        // default geometry, and the caller's list then goes to the superclass unchanged.
        boolean isDefaultGeometryPresent = (FeatureUtilities.getDefaultGeometryAttributeDefinition( tableMetadata.getAttributeDefinitions() ) != null );
        SelectList sl;

        if( isDefaultGeometryPresent){
            sl = JdbcDataAccessUtilities.expandSelectList( selectList, tableMetadata, this );
        }else {
            sl = selectList;
        }
    	
    	return super.toString(sl, tableMetadata);
    }

    /**
     * Quotes the identifier, except for ST_AsBinary expressions which are returned unchanged.
     * @param identifier identifier to be quoted
     * @return quoted identifier
     */
    @Override
    public String quoteIdentifier(String identifier)
    {
        // Any identifier containing ST_AsBinary, such as toWKBFunction output, is already a
        // finished expression, and quoting it would turn the whole call into one quoted name. The
        // check is case-sensitive and matches anywhere in the string.
        if (identifier.contains("ST_AsBinary"))
        {
            return identifier;
        }
        return super.quoteIdentifier(identifier);
    }

    public SQLFragment<BoundParameter> toSQL(final EnvelopeFilter filter, final ITableMetadata tableMetadata)
    {
        PostGISSQLBuilder builder = new PostGISSQLBuilder(filter, tableMetadata, this);
        // The search envelope is turned into a geometry so it can be encoded like any other search
        // geometry and tested with the envelope-intersection predicate.
        IFeatureGeometry searchGeometryArgument = builder.getEnvelopeGeometry(filter.getSearchEnvelope());
        return builder.envelopeIntersects(builder.encodeGeometry(searchGeometryArgument));
    }

    public SQLFragment<BoundParameter> toSQL(GeometryFilter filter, ITableMetadata tableMetadata)
    {
        PostGISSQLBuilder builder = new PostGISSQLBuilder(filter, tableMetadata, this);
        IFeatureGeometry searchGeometryArgument = filter.getSearchGeometryArgument();
        GeometryOperator geometryOperator = filter.getGeometryOperator();
        // Two operators are reduced to simpler operands here and then reuse the ordinary
        // predicates below. INTERSECTS_ENVELOPE intersects against the search geometry's envelope,
        // and CONTAINS_CENTROID tests containment of its representative point.
        switch (geometryOperator)
        {
            case INTERSECTS_ENVELOPE:
                searchGeometryArgument = builder.getEnvelopeGeometry(searchGeometryArgument.getEnvelope());
                break;
            case CONTAINS_CENTROID:
                searchGeometryArgument = builder.getPointGeometry(searchGeometryArgument.getRepresentativePoint());
                break;
            default:
                // Do nothing as no mapping required
                break;
        }

        AttributeDefinitionCollection attributeDefinitionCollection = tableMetadata.getAttributeDefinitions();

        // Geography columns get the search value encoded as geography, so the predicate compares
        // values of the same PostGIS type as the column.
        boolean isGeography = PostGISUtilities.isGeography(attributeDefinitionCollection);

        OGCSQLBuilder.GeomArg geomArg;
        if (isGeography)
        {
            geomArg = builder.encodeGeography(searchGeometryArgument);
        }
        else
        {
            geomArg = builder.encodeGeometry(searchGeometryArgument);
        }
        SQLFragment<BoundParameter> whereClause;
        // Each operator maps to one ST_ predicate on the column, and the two mapped operators
        // share the cases of their plain forms. Any operator not listed throws
        // UnsupportedOperationException.
        switch (geometryOperator)
        {
            case INTERSECTS_ENVELOPE:
            case INTERSECTS:
                whereClause = builder.stIntersects(geomArg);
                break;
            case CONTAINS_CENTROID:
            case CONTAINS:
                whereClause = builder.stContains(geomArg);
                break;
            case DISJOINT:
                whereClause = builder.stDisjoint(geomArg);
                break;
            case EQUALS:
                whereClause = builder.stEquals(geomArg);
                break;
            case OVERLAPS:
                whereClause = builder.stOverlaps(geomArg);
                break;
            case TOUCHES:
                whereClause = builder.stTouches(geomArg);
                break;
            case WITHIN:
                whereClause = builder.stWithin(geomArg);
                break;
            case CROSSES:
                whereClause = builder.stCrosses(geomArg);
                break;
            case ENVELOPES_INTERSECT:
                whereClause = builder.envelopeIntersects(geomArg);
                break;
            default:
                throw new UnsupportedOperationException("GeometryFilter: " + geometryOperator);
        }

        return whereClause;
    }

    public SQLFragment<BoundParameter> toSQL(DistanceFilter filter, ITableMetadata tableMetadata)
    {
        IFeatureGeometry searchGeometryArgument = filter.getSearchGeometry();
        // An empty search geometry is rejected before the table metadata is consulted, since there
        // would be nothing to buffer.
        if (searchGeometryArgument.isEmpty())
        {
            throw new InvalidGeometryException("Search geometry cannot be empty");
        }
        final AttributeDefinitionCollection attDefCollection = tableMetadata.getAttributeDefinitions();
        // The filter's named geometry attribute supplies the coordinate system the buffer is built
        // in. The cast fails if that attribute is not a geometry definition.
        final IGeometryAttributeDefinition geometryAttributeDefinition = (IGeometryAttributeDefinition)
                attDefCollection.get(filter.getGeometryAttributeName());

        IFeatureGeometry bufferGeometry = createBuffer(
                searchGeometryArgument, geometryAttributeDefinition, filter.getDistance());

        PostGISSQLBuilder builder = new PostGISSQLBuilder(filter, tableMetadata, this);

        // Unlike the geometry filter, the buffer is always encoded as geometry, whatever the
        // column's type.
        OGCSQLBuilder.GeomArg geomArg = builder.encodeGeometry(bufferGeometry);
        DistanceFilterType filterType = filter.getDistanceFilterType();
        // Each distance test becomes a predicate against the buffer: beyond means disjoint from
        // it, and within means inside it. For example, a point 3 units from the search geometry
        // with a distance of 5 lies inside the buffer, so it passes ENTIRELY_WITHIN and fails
        // ENTIRELY_BEYOND.
        switch(filterType)
        {
            case ENTIRELY_BEYOND:
                return builder.stDisjoint(geomArg);
            case ENTIRELY_WITHIN:
                return builder.stWithin(geomArg);
            case ENVELOPES_INTERSECT:
                return builder.envelopeIntersects(geomArg);
            case INTERSECTS:
                return builder.stIntersects(geomArg);
            default:
                throw new UnsupportedOperationException("DistanceFilterType: " + filterType);
        }
    }

    @Override
    public SQLFragment<BoundParameter> toSQL(final NearestFilter filter, final ITableMetadata tableMetadata)
    {
        final IFeatureGeometry searchGeometry = filter.getSearchGeometry();

        // Empty input fails fast with a plain RuntimeException, not the InvalidGeometryException
        // that the distance filter uses.
        if (searchGeometry.isEmpty())
        {
            throw new RuntimeException("Empty search geometry.");
        }
        final Length maxDistance = filter.getDistance();
        // No maximum distance means no WHERE predicate. The null tells PostGISFilterExecutor to
        // omit the clause and rank every row by distance.
        if (maxDistance == null)
        {
            return null;
        }

        final SQLFragment.Builder<BoundParameter> result = new SQLFragment.Builder<>();
        final PostGISSQLBuilder builder = new PostGISSQLBuilder(filter, tableMetadata, this);
        // ST_DWithin keeps only rows within the filter's distance of the encoded search geometry,
        // so the executor's candidate limit picks from that subset.
        result.append(builder.stDWithin(builder.encodeGeometry(searchGeometry)));
        return result.toSQLFragment();
    }

    @Override
    public SQLFragment<BoundParameter> toSQL(IAttributeValue value, ITableMetadata tableMetadata)
    {
        // Boolean values are written as the plain literals true / false.
        if (value.getDataType() == AttributeType.BOOLEAN)
        {
            return SQLFragment.valueOf(Boolean.toString(value.getBoolean()));
        }
        else
        {
            // Every other data type falls back to the superclass translation.
            return super.toSQL(value, tableMetadata);
        }
    }

    private IFeatureGeometry createBuffer(IFeatureGeometry searchGeometry, IGeometryAttributeDefinition geomAttDefinition, Length maxdistance)
    {
        // The search geometry is brought into the column's coordinate system first, so the buffer
        // distance and the predicate work in the same system as the stored data.
        final CoordSys dbTableCoordSys = geomAttDefinition.getSpatialInfo().getCoordSys();

        searchGeometry = GeometryUtilities.convertIfNecessary(searchGeometry, dbTableCoordSys);

        // The Length is copied into an Offset with the same value and unit, which is the form the
        // buffer operation takes.
        final Offset distance = new Offset(maxdistance.getValue(), maxdistance.getUnit());

        // Build buffer around search geometry to encompass points up to provided search distance.
        searchGeometry = GeometryOperations.buffer(searchGeometry, distance, 50);

        return searchGeometry;
    }
}
