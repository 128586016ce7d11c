/*
 * Converts geometry attribute values to and from WKB bytes for JDBC reads and writes on a PostGIS
 * column. load reads bytes from a result set and decodes them with the spatial info captured at
 * construction. bind writes either SQL NULL or the WKB bytes to a prepared statement. Before
 * encoding, a geometry can be recast to the column's declared geometry type, read from the
 * attribute's data-source metadata. The recast tries an upcast before a downcast and fails when
 * neither applies.
 */
package com.zalberio.midev.dp.jdbc.postgis;

import com.zalberio.midev.dp.jdbc.core.IJDBCCustomTypeHandler;
import com.zalberio.midev.dp.jdbc.postgis.exception.PostGISDataAccessRuntimeException;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.IGeometry;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.persistence.wkb.WKBUtilities;
import com.zalberio.midev.util.ArgumentValidator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A custom type handler that understands how to work with the OGC WKB (Well Known Binary) format of Geometry.
 */
final class PostGISGeometryHandler implements IJDBCCustomTypeHandler<byte[]>
{
    /**
     * This JDBC type is used only when binding SQL NULL; non-null values go through setObject
     * without a type.
     */
    private static final int SQLTYPE = java.sql.Types.OTHER;
    private final SpatialInfo m_spatialInfo;
    /**
     * The column type comes from the GeometryColumnType metadata entry. It is null when that entry
     * is absent, and geometries are then written as given.
     */
    private final Metadata m_geometryColumnType;

    PostGISGeometryHandler(final IGeometryAttributeDefinition attributeDefinition)
    {
        ArgumentValidator.assertNotNullReference("attributeDefinition", attributeDefinition);

        m_spatialInfo = attributeDefinition.getSpatialInfo();

        // Reading column type
        m_geometryColumnType = attributeDefinition.getDataSourceAttributeMetadata().get("GeometryColumnType");
    }

    public void load(final ResultSet jdbcResultSet, final int index, final IAttributeValue attribute, final IAttributeDefinition attributeDefinition)
    {
        try
        {
            final byte[] blob = jdbcResultSet.getBytes(index);
            fromExternalRepresentation(blob, attribute, attributeDefinition);
        }
        catch (final SQLException ex)
        {
            // The SQLException is rethrown unchecked, with the original kept as the cause.
            throw new PostGISDataAccessRuntimeException(ex.getMessage(), ex);
        }
    }

    public void bind(final IAttributeValue attribute, final PreparedStatement preparedStatement, final int paramIdx, final Connection connection)
    {
        try
        {
            // A null attribute reference and a null value both bind SQL NULL, so
            // toExternalRepresentation is reached here only with a value.
            if ((attribute == null) || attribute.isNull())
            {
                preparedStatement.setNull(paramIdx, SQLTYPE);
            }
            else
            {
                preparedStatement.setObject(paramIdx, toExternalRepresentation(attribute, connection));
            }
        }
        catch (final SQLException ex)
        {
            throw new PostGISDataAccessRuntimeException(ex.getMessage(), ex);
        }
    }

    public AttributeType getAttributeType()
    {
        return AttributeType.FEATURE_GEOMETRY;
    }

    @Override
    public byte[] toExternalRepresentation(IAttributeValue attribute, Connection connection)
    {
        // Callers other than bind may pass a null value, which encodes to a null byte array.
        if (attribute.isNull())
        {
            return null;
        }

        IGeometry geometry = attribute.getFeatureGeometry();

        if(m_geometryColumnType != null)
        {
            geometry = convertToGeometryColumnType(attribute);
        }

        return WKBUtilities.toWKB(geometry);
    }

    @Override
    public void fromExternalRepresentation(byte[] externalRepresentation, IAttributeValue attribute, IAttributeDefinition attributeDefinition)
    {
        ArgumentValidator.assertNotNullReference("attribute", attribute);

        if (externalRepresentation == null)
        {
            attribute.setNull();
        }
        else
        {
            // Decoding tags the geometry with the spatial info taken from the constructor's
            // attribute definition.
            attribute.setFeatureGeometry(WKBUtilities.fromWKB(m_spatialInfo, externalRepresentation));
        }
    }

    private IGeometry convertToGeometryColumnType(IAttributeValue attributeValue)
    {
        IGeometry geom = attributeValue.getFeatureGeometry();
        GeometryType geometryColumnType;

        try
        {
            // The metadata value must equal a GeometryType constant name exactly. It is parsed on
            // every write, and a bad value surfaces as an IllegalArgumentException that names it.
            geometryColumnType = GeometryType.valueOf(m_geometryColumnType.getValue());
        }
        catch (final IllegalArgumentException e)
        {
            throw new IllegalArgumentException("Invalid geometry type: " + m_geometryColumnType.getValue());
        }

        // A MULTI_FEATURE_GEOMETRY column takes any geometry unchanged, and a geometry already of
        // the column's type is left as is.
        if(geom.getType() != geometryColumnType && geometryColumnType != GeometryType.MULTI_FEATURE_GEOMETRY)
        {
            geom = this.convertToGeometryType(geom, geometryColumnType);
        }

        return geom;
    }

    private IGeometry convertToGeometryType(IGeometry geometry, GeometryType geometryType)
    {
        IGeometry convertedGeometry = null;

        //Gather necessary values for the GeometryUtilities methods
        boolean convertGeometry = GeometryUtilities.canUpcastGeometry(geometry, geometryType);

        if(convertGeometry)
        {
            convertedGeometry = GeometryUtilities.upcastGeometry(geometry, geometryType);
        }

        if (convertedGeometry == null)
        {
            convertGeometry = GeometryUtilities.canDowncastGeometry(geometry, geometryType);

            if (convertGeometry)
            {
                convertedGeometry = GeometryUtilities.downcastGeometry(geometry, geometryType);
            }
        }

        if (convertedGeometry == null)
        {
            throw new InsertGeometryException(geometry.getType(), geometryType);
        }

        return convertedGeometry;
    }
}
