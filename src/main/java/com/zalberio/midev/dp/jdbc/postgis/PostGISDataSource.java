/*
 * Builds a PostgreSQL/PostGIS data source and opens tables over it. The constructor wires a
 * connection provider, SQL syntax support, filter-to-SQL translation, filter and aggregation
 * executors and two metadata builders, then queries the server once for its PostGIS version. Every
 * public openTable overload ends in openTable(ITableDefinition), which holds m_lock while it reads
 * and fills the table cache in m_dataSourceSupport, keyed by the table definition. Named tables
 * are built once and then reused from the cache, while volatile query tables are rebuilt on each
 * open. Each build uses its own connection, closed when the build finishes, and close releases
 * both support objects and removes this source from PostGISDataProvider.
 */
package com.zalberio.midev.dp.jdbc.postgis;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.DataSourceNamespace;
import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.dbms.jdbc.DriverManagerConnectionDefinition;
import com.zalberio.midev.dbms.jdbc.IJDBCConnectionDefinition;
import com.zalberio.midev.dbms.jdbc.IJDBCConnectionProvider;
import com.zalberio.midev.dbms.jdbc.JDBCConnectionProperties;
import com.zalberio.midev.dbms.jdbc.PoolingDriverManagerConnectionDefinition;
import com.zalberio.midev.dp.DataSourceSupport;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.jdbc.AggregationExecutor;
import com.zalberio.midev.dp.jdbc.IAggregationExecutor;
import com.zalberio.midev.dp.jdbc.IFilterExecutor;
import com.zalberio.midev.dp.jdbc.IJDBCDataSource;
import com.zalberio.midev.dp.jdbc.IJDBCMetadataBuilder;
import com.zalberio.midev.dp.jdbc.IJDBCQueryBuilder;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCDataSourceDefinition;
import com.zalberio.midev.dp.jdbc.JDBCDataSourceSupport;
import com.zalberio.midev.dp.jdbc.JDBCNamedQueryTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCQueryTableMetadataBuilder;
import com.zalberio.midev.dp.jdbc.JDBCTable;
import com.zalberio.midev.dp.jdbc.JDBCTableFactory;
import com.zalberio.midev.dp.jdbc.JDBCTableMetadataBuilder;
import com.zalberio.midev.dp.jdbc.NonCacheableTableWrapper;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.jdbc.core.SyntaxSupport;
import com.zalberio.midev.dp.jdbc.postgis.exception.PostGISDataAccessRuntimeException;
import com.zalberio.midev.dp.jdbc.postgis.exception.UnknownTableDefinitionException;
import com.zalberio.midev.dp.jdbc.postgis.sql.PostGISConnection;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;
import com.zalberio.midev.dp.sql.support.internal.FilterToSQL;
import com.zalberio.midev.dp.sql.support.internal.ISyntaxSupport;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.logging.LoggerFactory;
import com.zalberio.midev.util.ArgumentValidator;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.postgresql.Driver;

/**
 * Implements IDataSource for PostGIS
 */
public final class PostGISDataSource implements IJDBCDataSource {
	
	/**
	 * Its base logger is also handed to DataSourceSupport in the constructor.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(PostGISDataSource.class);
	
	/**
	 * Name of the PostgreSQL JDBC driver class, given to the pooling connection definition built
	 * in the constructor.
	 */
	private static final String DRIVER_CLASS_NAME = Driver.class.getName();
	
	private final DataSourceSupport m_dataSourceSupport;
	private final JDBCDataSourceSupport m_jdbcDataSourceSupport;
	private final IJDBCMetadataBuilder m_metadataBuilder;
	/**
	 * Makes each cache lookup and its following insert one step, so two threads opening the same
	 * definition share one table rather than each building one.
	 */
	private final Lock m_lock;
	private final FilterToSQL m_filterToSQL;
	private final IFilterExecutor m_filterExecutor;
	private final IAggregationExecutor m_aggregationExecutor;
	private final IJDBCQueryBuilder m_queryBuilder;
	private final JDBCQueryTableMetadataBuilder m_jdbcQueryMetadataBuilder;

	/**
	 * Opens a database connection while constructing, so an unreachable server or a failing
	 * version query makes construction throw PostGISDataAccessRuntimeException.
	 */
	PostGISDataSource(JDBCDataSourceDefinition dataSourceDefinition) {
		IJDBCConnectionDefinition connectionDefinition = dataSourceDefinition.getConnectionDefinition();
		// Only plain driver-manager definitions are swapped for the pooling variant; any other
		// definition type is used as given.
		if (connectionDefinition instanceof DriverManagerConnectionDefinition) {
			connectionDefinition = new PoolingDriverManagerConnectionDefinition((DriverManagerConnectionDefinition)connectionDefinition, DRIVER_CLASS_NAME);
		}
		IJDBCConnectionProvider connectionProvider = JDBCDataSourceSupport.getConnectionProvider(connectionDefinition);
		JDBCConnectionProperties connectionProperties = JDBCDataSourceSupport.getConnectionProperties(connectionProvider);
		// Syntax support combines what the live connection reports with the definition's syntax
		// settings; it reaches the executors only through m_filterToSQL.
		ISyntaxSupport syntaxSupport = new SyntaxSupport(connectionProperties, dataSourceDefinition.getSyntaxDefinition());
		
		m_dataSourceSupport = new DataSourceSupport(dataSourceDefinition, LOG.getBaseLogger());
		m_jdbcDataSourceSupport = new JDBCDataSourceSupport(dataSourceDefinition, connectionProperties, connectionProvider);
		m_filterToSQL = new PostGISFilterToSQL(syntaxSupport);
		m_filterExecutor = new PostGISFilterExecutor(m_filterToSQL);
		m_aggregationExecutor = new AggregationExecutor(new PostGISAggregationQueryBuilder(m_filterToSQL));
		// Must run after m_jdbcDataSourceSupport is assigned, because obtainConnection reads it.
		String postgisVersion = getPostgisVersion();
		// Receives only the major part of the version, for example "3" when the server reports
		// "3.4.2".
		PostGISAttributeDefinitionProvider attributeDefinitionProvider = new PostGISAttributeDefinitionProvider(postgisVersion);
		m_metadataBuilder = new JDBCTableMetadataBuilder()
				.setLanguageCapabilitiesProvider(PostGISLanguageCapabilitiesProvider.getInstance())
				.setIndicesProvider(PostGISIndicesProvider.getInstance())
				.setAttributeDefinitionProvider(attributeDefinitionProvider)
				.setCursorCapabilitiesProvider(PostGISCursorCapabilitiesProvider.getInstance());
		m_queryBuilder = PostGISQueryBuilder.getInstance();
		m_jdbcQueryMetadataBuilder = new JDBCQueryTableMetadataBuilder()
				.setColumnHintsProvider(PostGISJDBCQueryColumnHintsProvider.getInstance())
				.setLanguageCapabilitiesProvider(PostGISJDBCQueryLanguageCapabilitiesProvider.getInstance())
				.setAttributeDefinitionProvider(PostGISJDBCQueryAttributeDefinitionProvider.getInstance());
		m_lock = new ReentrantLock();
	}

	@Override
	public IDataSourceTable openTable(String schema, String table) {
		ITableDefinition tableDef = createNamedTableDefinition(schema, table);
		return openTable(tableDef);
	}
	
	@Override
	public IDataSourceTable openTable(String query, List<ColumnHint> columnHints, boolean isVolatile) {
		ITableDefinition queryTableDefinition = createNamedQueryTableDefinition(query, columnHints, isVolatile);
		return openTable(queryTableDefinition);
	}

	@Override
	public IDataSourceTable openTable(ITableDefinition tableDefinition) {
		// Runs before the lock and the try, so a closed source fails without being logged or
		// wrapped, and so does the cast below for a definition that is not a JDBC one.
		m_dataSourceSupport.assertNotClosed();
		IJDBCTableDefinition jdbcTableDefinition = (IJDBCTableDefinition)tableDefinition;
		m_lock.lock();
		try {
			DataSourceSupport.IKey key = JDBCDataSourceSupport.createKey(jdbcTableDefinition);
			// Query definitions take their own path because a volatile one must be replaced even
			// when a cached table exists.
			if (jdbcTableDefinition instanceof JDBCNamedQueryTableDefinition) {
				return openTable((JDBCNamedQueryTableDefinition)jdbcTableDefinition, key);
			} else {
				IDataSourceTable table = m_dataSourceSupport.getCachedTable(key);
				if (table == null) {
					if (jdbcTableDefinition instanceof JDBCNamedTableDefinition) {
						table = openTable((JDBCNamedTableDefinition)jdbcTableDefinition);
						m_dataSourceSupport.add(key, table);
					} else {
						// Reached for a JDBC definition that is neither a named query nor a named
						// table.
						throw new UnknownTableDefinitionException(tableDefinition.getClass().getName());
					}
				}
				return table;
			}
		} catch (PostGISDataAccessRuntimeException ex) {
			LOG.error(ex);
			throw ex;
		} catch (Exception ex) {
			LOG.error(ex);
			throw new PostGISDataAccessRuntimeException(ex.getMessage(), ex);
		} finally {
			// Released in finally so a failed open never leaves the cache locked.
			m_lock.unlock();
		}
	}

	private IDataSourceTable openTable(JDBCNamedTableDefinition tableDefinition) throws SQLException {
		IDataSourceTable table;				
		try (Connection connection = obtainConnection()) {
			DataSourceEntityDescription entityDescription = tableDefinition.getEntityDescription();
			String schema = entityDescription.getNamespace().getSchema();
			// The read-only flag comes from the definition, unlike query tables, which are always
			// opened read-only.
			JDBCTable jdbcTable = JDBCTableFactory.create(connection, tableDefinition, tableDefinition.isReadOnly(), this);
			table = m_jdbcDataSourceSupport.createXYTable(new PostGISTable(jdbcTable));
			String tableName = entityDescription.getEntityName();
			// Asks the catalog whether the name is a view; the wrapped table is still stored in
			// the cache by the caller.
			boolean isView = JdbcDataAccessUtilities.isView(connection, PostGISQueries.getIsViewQuery(schema, tableName));
			if (isView) {
				table = new NonCacheableTableWrapper(table); // views are not cacheable
			}
		}
		return table;
	}
	
	private IDataSourceTable openTable(JDBCNamedQueryTableDefinition jdbcTableDefinition, DataSourceSupport.IKey key) throws SQLException {				
		IDataSourceTable table;				
		// Only the first table stored under the key is considered. For example, a cached
		// non-volatile query is returned as is, while a cached volatile one is removed and rebuilt
		// from the database.
		Collection<IDataSourceTable> tables = m_dataSourceSupport.get(key);
		table = tables.stream().findFirst().orElse(null);
		if (table != null) {
			if (jdbcTableDefinition.isVolatile()) {
				m_dataSourceSupport.remove(table);
				table = openTable(jdbcTableDefinition); // create table from scratch
				m_dataSourceSupport.add(key, table);
			}
		} else {
			table = openTable(jdbcTableDefinition);
			m_dataSourceSupport.add(key, table);
		}
		return table;
	}
	
	private IDataSourceTable openTable(JDBCNamedQueryTableDefinition queryTableDefinition) throws SQLException {
		IDataSourceTable table;
		try (Connection connection = obtainConnection()) {
			JDBCTable jdbcTable = JDBCTableFactory.create(connection, queryTableDefinition, true, this);
			// Not passed through createXYTable, unlike named tables.
			table = new PostGISTable(jdbcTable);
		}
		return table;
	}
		
	@Override
	public IDataSourceDefinition getDefinition() {
		return m_dataSourceSupport.getDataSourceDefinition();
	}

	@Override
	public void close() {
		// The table cache is closed before the connection support, and this source leaves the
		// provider's registry last.
		m_dataSourceSupport.close();
		m_jdbcDataSourceSupport.close();
		PostGISDataProvider.removeDataSource(this);
	}

	@Override
	public boolean isClosed() {
		return m_dataSourceSupport.isClosed();
	}

	@Override
	public Iterator<IDataSourceTable> iterator() {
		return m_dataSourceSupport.iterator();
	}
		
	@Override
	public Connection obtainConnection() {
		// Every connection handed out, including the ones used internally here, is wrapped in
		// PostGISConnection.
		return new PostGISConnection(m_jdbcDataSourceSupport.obtainConnection());
	}

	@Override
	public IAttributeValueHandlerFactory getAttributeValueHandlerFactory() {
		// The cast holds because the definition stored in the constructor was a
		// JDBCDataSourceDefinition.
		return ((JDBCDataSourceDefinition)getDefinition()).getAttributeValueHandlerFactory();
	}

	@Override
	public JDBCConnectionProperties getConnectionProperties() {
		return m_jdbcDataSourceSupport.getConnectionProperties();
	}

	@Override
	public JDBCNamedTableDefinition createNamedTableDefinition(
			String schema, String tableName) {
		// Defaults: no column hints, then writable and volatile through the overload below.
		return createNamedTableDefinition(schema, tableName, Collections.<ColumnHint>emptyList());
	}

	@Override
	public JDBCNamedTableDefinition createNamedTableDefinition(
			String schema, String tableName, List<ColumnHint> hints) {
		return createNamedTableDefinition(schema, tableName, hints, false, true);
	}

	@Override
	public JDBCNamedTableDefinition createNamedTableDefinition(
			String schema, String tableName, List<ColumnHint> hints,
			boolean isReadOnly, boolean isVolatile) {
		// The schema may be null, but the table name must not be.
		ArgumentValidator.assertNotNullReference("table", tableName);
		// The namespace has no catalog, only a schema.
		DataSourceNamespace namespace = new DataSourceNamespace(null, schema);
		DataSourceEntityDescription entity = new DataSourceEntityDescription(namespace, tableName, "TABLE");
		return new JDBCNamedTableDefinition(PostGISDataProvider.getInstance(), entity, m_metadataBuilder, m_filterToSQL, m_filterExecutor, m_aggregationExecutor, hints, m_queryBuilder, isReadOnly, isVolatile);
	}

	@Override
	public JDBCNamedQueryTableDefinition createNamedQueryTableDefinition(
			String query, List<ColumnHint> columnHints, boolean isVolatile) {
		// Query tables get the query-specific metadata builder, not the one built for named
		// tables.
		return new JDBCNamedQueryTableDefinition(query, columnHints, PostGISDataProvider.getInstance(), m_filterToSQL, m_filterExecutor, m_aggregationExecutor, isVolatile).setTableMetadataBuilder(m_jdbcQueryMetadataBuilder);
	}
	
	/**
	 * Reads the first column of the version query's result, keeping the value from the last row,
	 * and returns the text before its first dot.
	 */
	private String getPostgisVersion() {
		try (Connection connection = obtainConnection()) {
			String fullVersion = null;
			String majorVersion;
			try (ResultSet resultSet = JDBCUtilities.executeSelect(connection, PostGISQueries.getPostgisVersionQuery(), null, false)) {
				while (resultSet.next()) {
					fullVersion = resultSet.getString(1);
				}
				majorVersion = fullVersion.substring(0, fullVersion.indexOf('.'));
			}
			return majorVersion;
		} catch (SQLException ex) {
			throw new PostGISDataAccessRuntimeException(ex.getMessage(), ex);
		}
	}
	
}
