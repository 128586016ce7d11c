/*
 * Finds the bounding box of a table's geometry column. PostGIS computes ST_Extent over the whole
 * table and returns it as binary, which the PostGIS geometry handler decodes into a feature
 * geometry whose envelope is the result. Returns null when the query gives no row or a null value,
 * as ST_Extent does for a table with no geometries, and wraps any SQLException.
 */
package com.zalberio.midev.dp.jdbc.postgis;

import com.zalberio.midev.dp.jdbc.IExtentsProvider;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.jdbc.postgis.exception.PostGISDataAccessRuntimeException;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

final class PostGISExtentsProvider implements IExtentsProvider {
	@Override
	public Envelope getExtents(String schema, String tableName, String geometryColumn, SpatialInfo spatialInfo, Connection connection) {
		Envelope extents;
		String query = createBoundsQuery(geometryColumn, schema, tableName);
		try (ResultSet resultSet = JDBCUtilities.executeSelect(connection, query, null, false)) {
			if (resultSet.next()) {
				byte[] externalRepresentation = resultSet.getBytes(1);
				if (externalRepresentation != null) {
					// A geometry definition is built from the column name and the caller's spatial
					// info so the handler decodes the bytes with the matching reference system.
					IGeometryAttributeDefinition geomAttDef = AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition(geometryColumn, spatialInfo);
					PostGISGeometryHandler geomHandler = PostGISGeometryHandlerFactory.getInstance().createHandler(geomAttDef);
					AllType value = new AllType();
					geomHandler.fromExternalRepresentation(externalRepresentation, value, geomAttDef);
					extents = value.getFeatureGeometry().getEnvelope();
				} else {
					extents = null;
				}
			} else {
				extents = null;
			}
		} catch (SQLException ex) {
			throw new PostGISDataAccessRuntimeException(ex.getMessage(), ex);
		}
		return extents;
	}

	private static String createBoundsQuery(String geomColumnName, String schemaName, String tableName) {
		// Names are quoted and escaped, and the query has no WHERE clause, so every row of the
		// schema-qualified table counts toward the extent.
		return "SELECT " +
				"ST_AsBinary(ST_Extent(\"" + escapeIdentifier(geomColumnName) + "\"))" +
				"FROM " +
				"\"" + escapeIdentifier(schemaName) + "\".\"" + escapeIdentifier(tableName) + "\"";
	}

	// doubles embedded quotes so a name cannot leave its quoted identifier
	private static String escapeIdentifier(String name) {
		return name == null ? null : name.replace("\"", "\"\"");
	}
}
