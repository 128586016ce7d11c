/*
 * Converts feature geometry attribute values to and from WKB for HANA JDBC statements. Reading
 * takes the column's bytes from the result set and decodes them with the handler's SpatialInfo,
 * turning SQL NULL into a null attribute. Writing binds null as a VARBINARY NULL and otherwise
 * encodes the geometry to WKB and binds it as a hexadecimal string. The SpatialInfo given to the
 * constructor is applied to every geometry this handler decodes.
 */
package com.zalberio.midev.dp.jdbc.hana;

import com.zalberio.midev.dp.jdbc.core.IJDBCCustomTypeHandler;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.persistence.wkb.WKBUtilities;
import com.zalberio.midev.util.ArgumentValidator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.commons.codec.binary.Hex;

/**
 * MapInfo spatial object wkb handler.
 */
public final class SAPHanaGeometryHandler implements IJDBCCustomTypeHandler<byte[]> {
    ////////////////////////////////////////////////////////////////////////////
    // Private Static Constants
    ////////////////////////////////////////////////////////////////////////////

    private static final int SQLTYPE = Types.VARBINARY;

    ////////////////////////////////////////////////////////////////////////////
    // Private Data Members
    ////////////////////////////////////////////////////////////////////////////

    private final SpatialInfo m_spatialInfo;

    ////////////////////////////////////////////////////////////////////////////
    // Constructor
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Constructor.
     *
     * @param si spatial information.
     */
    public SAPHanaGeometryHandler(final SpatialInfo si) {
        // Used by fillAttributeValue for every geometry decoded, for the whole life of the
        // handler.
        m_spatialInfo = si;
    }

    ////////////////////////////////////////////////////////////////////////////
    // IJDBCCustomTypeHandler<byte[]>
    ////////////////////////////////////////////////////////////////////////////

    /**
     * {@inheritDoc}
     */
    public void load(final ResultSet jdbcResultSet,
                     final int parameterIndex,
                     final IAttributeValue attributeValue,
                     final IAttributeDefinition attributeDefinition) {
        // getBytes returns null for SQL NULL, which fromExternalRepresentation turns into a null
        // attribute value.
        try {
            fromExternalRepresentation(
                    jdbcResultSet.getBytes(parameterIndex),
                    attributeValue,
                    attributeDefinition);
        } catch (final SQLException exception) {
            // A read failure is wrapped in a plain RuntimeException, unlike bind, which uses
            // SAPHanaDataProviderRuntimeException.
            throw new RuntimeException(exception);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void bind(final IAttributeValue attributeValue,
                     final PreparedStatement jdbcPreparedStatement,
                     final int parameterIndex,
                     final Connection connection) {
        try {
            // A missing attribute value and a null attribute value are both bound as SQL NULL of
            // type VARBINARY.
            if (attributeValue == null || attributeValue.isNull()) {
                jdbcPreparedStatement.setNull(parameterIndex, SQLTYPE);
            } else {
                // The connection is passed along but toExternalRepresentation does not use it.
                byte[] wkb = toExternalRepresentation(attributeValue, connection);
                // Commons Codec writes two lower-case hex digits per byte; for example bytes 0x01
                // 0xA2 become "01a2".
                String hex = Hex.encodeHexString(wkb);
                // The WKB is sent as a hex string parameter, not as binary.
                jdbcPreparedStatement.setObject(parameterIndex, hex);
            }
        } catch (SQLException e) {
            throw new SAPHanaDataProviderRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public AttributeType getAttributeType() {
        return AttributeType.FEATURE_GEOMETRY;
    }

    /**
     * {@inheritDoc}
     *
     * @param attributeValue The attribute which is to be converted.
     * @param connection the connection. Not used.
     * @return the WKB representation of the attributeValue.
     */
    @Override
    public byte[] toExternalRepresentation(final IAttributeValue attributeValue, final Connection connection) {
        // A null attribute value yields null WKB; a null reference is not guarded here and throws
        // NullPointerException, which bind avoids by checking first.
        if (attributeValue.isNull()) {
            return null;
        } else {
            return WKBUtilities.toWKB(attributeValue.getFeatureGeometry());
        }
    }

    /**
     * {@inheritDoc}
     *
     * @param externalObject the external object.
     * @param attribute        the attributeValue be set.
     * @param attributeDefinition the attribute definition.
     */
    @Override
    public void fromExternalRepresentation(final byte[] externalObject,
                                           final IAttributeValue attribute,
                                           final IAttributeDefinition attributeDefinition) {
        // The target attribute must not be null, while null bytes are allowed and mean SQL NULL.
        ArgumentValidator.assertNotNullReference("attribute", attribute);
        if (externalObject == null) {
            attribute.setNull();
        } else {
            fillAttributeValue(attribute, externalObject);
        }
    }

    /**
     * Fills an attribute value.
     *
     * @param attributeValue      the attribute value.
     * @param externalObject        the object retrived from the jdbc connection.
     */
    private void fillAttributeValue(
            final IAttributeValue attributeValue,
            final byte[] externalObject) {

        // Decoding always uses the SpatialInfo from the constructor, not anything read from the
        // database.
        attributeValue.setFeatureGeometry(WKBUtilities.fromWKB(m_spatialInfo, externalObject));
    }
}
