/*
 * Finds the spatial columns of a named HANA table by joining HANA's public spatial catalog views
 * on schema and table name. Each column found is recorded in the caller's column hints as a
 * geometry column with a coordinate system, extents, a unit conversion factor and a round-earth
 * flag. The enriched hints are then passed to the shared AttributeDefinitionProvider, which builds
 * the final definitions.
 */
package com.zalberio.midev.dp.jdbc.hana;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.coordsys.wkt.WKTCoordSysProvider;
import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.jdbc.AttributeDefinitionProvider;
import com.zalberio.midev.dp.jdbc.IAttributeDefinitionProvider;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;
import com.zalberio.midev.dp.jdbc.core.JDBCIndex;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.SpatialInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Responsible for generating attribute definitions for a given table.
 */
public final class SAPHanaAttributeDefinitionProvider implements IAttributeDefinitionProvider {
	/**
	 * Serves both as the stored schema value and, left unquoted, as the SQL keyword in the WHERE
	 * clause when no schema is given.
	 */
	private static final String CURRENT_SCHEMA = "CURRENT_SCHEMA";

	/**
	 * One extents provider is shared by every call and instance.
	 */
	private final static SAPHanaExtentsProvider EXTENTS_PROVIDER = new SAPHanaExtentsProvider();

	@Override
	public AttributeDefinitionCollection create(IJDBCTableDefinition tableDefinition,
			Connection connection,
			List<ColumnHint> columnHints,
			List<JDBCIndex> indices,
			IAttributeValueHandlerFactory attributeValueHandlerFactory,
			boolean isReadOnly) {
		// Only named definitions carry the entity description that yields the table name and
		// schema; any other kind is rejected.
		if (!(tableDefinition instanceof JDBCNamedTableDefinition)) {
			throw new IllegalStateException(); // shouldn't ever get here
		}

		JDBCNamedTableDefinition namedTableDefinition = (JDBCNamedTableDefinition) tableDefinition;

		DataSourceEntityDescription entityDescription = namedTableDefinition.getEntityDescription();
		String tableName = entityDescription.getEntityName();
		String schema = entityDescription.getNamespace().getSchema();
		// Recorded before schema is overwritten, so later steps can still tell an empty schema
		// from a real one.
		final boolean isCurrentSchema = StringUtils.isEmpty(schema);

		// if the schema is empty, use CURRENT_SCHEMA.
		if (isCurrentSchema) {
			schema = CURRENT_SCHEMA;
		}

		// quotes are doubled so the names stay literals inside the SQL; CURRENT_SCHEMA stays a keyword
		String query =
				"SELECT STG.COLUMN_NAME, " +
						"STR.ORGANIZATION, " +
						"STR.ORGANIZATION_COORDSYS_ID, " +
						"STR.DEFINITION, " +
						"STU.CONVERSION_FACTOR, " +
						"STR.ROUND_EARTH " +
						"FROM PUBLIC.ST_GEOMETRY_COLUMNS STG " +
						"INNER JOIN PUBLIC.ST_SPATIAL_REFERENCE_SYSTEMS STR ON STR.SRS_ID = STG.SRS_ID " +
						"INNER JOIN PUBLIC.ST_UNITS_OF_MEASURE STU ON STR.LINEAR_UNIT_OF_MEASURE = STU.UNIT_NAME " +
						"WHERE STG.SCHEMA_NAME = " + (isCurrentSchema ? CURRENT_SCHEMA : "'" + StringUtils.replace(schema, "'", "''") + "'") + " " +
						"AND STG.TABLE_NAME = '" + StringUtils.replace(tableName, "'", "''") + "'";

		ResultSet resultSet = JDBCUtilities.executeSelect(connection, query, null, false);
		try {
			// Enumerate all spatial columns in the table
			while (resultSet.next()) {
				final String columnName = resultSet.getString(1);

				// An existing hint for the column is reused; otherwise a new one is added to the
				// caller's list, which must therefore be mutable.
				ColumnHint columnHint = ColumnHint.getColumnHint(columnHints, columnName);
				if (columnHint == null) {
					columnHint = new ColumnHint(columnName);
					columnHints.add(columnHint);
				}
				// Any column listed in ST_GEOMETRY_COLUMNS becomes a geometry attribute, whatever
				// type the hint had before.
				columnHint.setAttributeType(AttributeType.FEATURE_GEOMETRY);

				// A spatial info already set on the hint is kept; the catalog's reference system
				// is used only when none is present.
				if (columnHint.getSpatialInfo() == null) {
					String orgName = resultSet.getString(2); // e.g. EPSG
					int srid = resultSet.getInt(3); // e.g. 4326
					String srsDef = resultSet.getString(4);  // WKT definition of the spatial reference

					// JDBC getInt also returns 0 for SQL NULL, so a missing id fails here as well.
					if (srid == 0) {
						throw new CoordSysNotFoundException();
					}
					columnHint.setSpatialInfo(parseSRS(orgName, srid, srsDef));
				}

				// fill in extents
				columnHint.setExtents(EXTENTS_PROVIDER.getExtents(isCurrentSchema ? null : schema, tableName, columnName, columnHint.getSpatialInfo(), connection));
				// Columns 5 and 6 are stored as strings in the hint's metadata.
				columnHint.getMetadata().put(SAPHanaUtilities.GEOMETRY_UNIT_CONVERSION, resultSet.getString(5));
				columnHint.getMetadata().put(SAPHanaUtilities.ROUND_EARTH, resultSet.getString(6));
			}
		}
		catch (SQLException sqlEx) {
			throw new RuntimeException(sqlEx); // unexpected problem
		}
		finally {
			// Only the result set is closed; the connection stays open for the extents lookups and
			// the delegated create call.
			DbUtils.closeQuietly(resultSet);
		}
		return AttributeDefinitionProvider.getInstance().create(namedTableDefinition,
				connection,
				columnHints,
				indices,
				attributeValueHandlerFactory,
				isReadOnly);
	}

	/**
	 * Resolves a coordinate system in two steps: an EPSG code lookup first, then WKT parsing.
	 * Failures in either step are swallowed so the next step can be tried.
	 */
	protected static SpatialInfo parseSRS(String orgName, int orgSrsId, String srsDef) {
		CoordSys result = null;
		// For example, organization "epsg" or "EPSG" with id 4326 is looked up as
		// getCoordSys("EPSG", "4326").
		if ("epsg".equalsIgnoreCase(orgName)) {
			try {
				result = CoordSysFactory.getDefaultCoordSysFactory().getCoordSys("EPSG", String.valueOf(orgSrsId));
			} catch (Exception e) {
				// do nothing
			}
		}

		// Used when the organization is not EPSG, or when the code lookup failed or threw,
		// provided a WKT definition exists.
		if (result == null && srsDef != null) {
			try {
				result = WKTCoordSysProvider.getCoordSys(srsDef);
			} catch (Exception e) {
				// do nothing
			}
		}



		// Reached only when both the code lookup and the WKT parse gave nothing.
		if (result == null) {
			throw new UnsupportedCoordSysException();
		}
		return (SpatialInfo.create(result));
	}
}
