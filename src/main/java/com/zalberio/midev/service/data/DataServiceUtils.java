package com.zalberio.midev.service.data;

import com.zalberio.midev.connection.resource.NamedConnection;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.jdbc.IJDBCDataSource;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.repository.JCRUtilities;
import com.zalberio.midev.repository.Repository;
import com.zalberio.midev.repository.Resource;
import com.zalberio.midev.repository.Session;
import com.zalberio.midev.table.Table;
import com.zalberio.midev.table.resource.NamedTable;
import com.zalberio.midev.tabledepot.TableDepot;
import com.zalberio.midev.xml.mws.DataSourceDefinitionEx;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Package-private utility methods for <code>DataService</code>.
 *
 */
final class DataServiceUtils
{
	private DataServiceUtils()
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns a repository Resource identified by a given resource path and expected type.
	 * 
	 * @param <T>
	 *            expected Resource type
	 * @param path
	 *            path to the Resource
	 * @param resourceType
	 *            expected Resource type
	 * @return the Resource
	 */
	@SuppressWarnings("unchecked")
	static <T> T getResource(String path, Session session, Class<T> resourceType)
	{
		// The path is made absolute first, so relative and absolute forms reach the same resource.
		Resource resource = session.getResource(JCRUtilities.getAbsolutePath(path), new TableDepot());
		if (resourceType.isInstance(resource))
			return (T)resource;

		// If the session returns null, the isInstance check fails and this line throws
		// NullPointerException instead of this message.
		throw new IllegalArgumentException("The type for '" + resource.getPath() + "' ("
				+ resource.getClass().getSimpleName() + ") is not a valid " + resourceType.getSimpleName() + " type.");
	}

	/**
	 * Returns an open <code>Session</code> with the Repository instance.
	 *
	 * @return <code>Session</code>
	 */
	static Session getSession()
	{
		try
		{
			// Any login failure, checked or not, becomes a DataServiceRuntimeException with status
			// INTERNAL_SERVER_ERROR. The caller owns the returned session and must close it.
			return Repository.login();
		}
		catch (Exception e)
		{
			throw new DataServiceRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Open a JDBC table in a database.
	 *
	 * @param dbDataSource the connection for the database
	 * @param schema name of the database schema
	 * @param tableName name of the table
	 * @param styleAttribute the column name in the table for the style string or null if no style present
	 * @return the open table
	 */
	static IDataSourceTable openJDBCTable(IJDBCDataSource dbDataSource, String schema, String tableName, String styleAttribute)
	{
		List<ColumnHint> hints = null;
		// A style hint is added only when a style column is named. Otherwise hints stays null.
		if (styleAttribute != null)
		{
			hints = new ArrayList<>(1);
			ColumnHint styleHint = new ColumnHint(styleAttribute);
			styleHint.setAttributeType(AttributeType.STYLE);
			hints.add(styleHint);
		}

		JDBCNamedTableDefinition tableDefinition = dbDataSource.createNamedTableDefinition(schema, tableName, hints, false, true);
		return dbDataSource.openTable(tableDefinition);
	}

	/**
	 * Creates a NamedTable based on the given namedConnection and newly
	 * uploaded table.
	 * 
	 * @param dataSourceTable
	 *            the uploaded table
	 * @param namedConnection
	 *            the NamedConnection
	 * @param namedTablePath
	 *            the desired Resource path for the NamedTable
	 * @param session
	 * 			  Repository Session
	 */
	static void createNamedTable(IDataSourceTable dataSourceTable, NamedConnection namedConnection, String namedTablePath, Session session)
	{
		// The path is made absolute again, so callers may pass either form.
		namedTablePath = JCRUtilities.getAbsolutePath(namedTablePath);
		// An empty definition name falls back to "datasource1".
		String dsName = StringUtils.defaultIfEmpty(dataSourceTable.getDefinition().getName(), "datasource1");
		DataSourceDefinitionEx dataSourceDefinition = new DataSourceDefinitionEx(dsName, new Table(dataSourceTable),
				namedConnection, "id1");
		String namedTableName = JCRUtilities.getName(namedTablePath);
		NamedTable namedTable = new NamedTable(dataSourceDefinition, namedTableName);
		session.addResource(JCRUtilities.getParentPath(namedTablePath), namedTable);
		// Nothing is persisted until save. If addResource throws, save is never reached.
		session.save();
	}
}
