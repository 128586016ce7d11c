/*
 * Uploads data into SQL Server tables and replaces data in them. Both operations open a reader for
 * the request's source, wrap its cursor in a MappedFeatureIterator and hand that to the
 * SQLServerDataSource, then release the iterator, the cursor and the reader in that order. upload
 * stores the opened table in m_uploadedTable when a named table path is requested, and delete
 * depends on that field, so delete belongs after upload on the same instance.
 */
package com.zalberio.midev.service.data;

import com.zalberio.midev.connection.resource.NamedConnection;
import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSource;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.data.upload.IDataReader;
import com.zalberio.midev.dp.jdbc.IJDBCDataSource;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.sqlserver.SQLServerDataSource;
import com.zalberio.midev.feature.util.MappedFeatureIterator;
import com.zalberio.midev.feature.util.MappedFeatureMetadata;
import com.zalberio.midev.service.data.upload.json.DataUploadRequest;
import com.zalberio.midev.service.data.upload.json.SQLServerDataDestination;
import com.zalberio.midev.table.resource.NamedTable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class SQLServerUploader implements IDataUploader
{
	private static final Logger LOG = LoggerFactory.getLogger(SQLServerUploader.class);
	private final DataUploadRequest m_request;
	/**
	 * Stays null unless upload was asked for a named table and opened it; delete picks how to drop
	 * the table by this value.
	 */
	private IDataSourceTable m_uploadedTable;

	public SQLServerUploader(DataUploadRequest request)
	{
		m_request = request;
	}

	@Override
	public ImmutablePair<Long, IDataSourceTable> upload(NamedConnection namedConnection, String dataDir)
	{
		IDataSource dbDataSource = namedConnection.getDataSource();
		if (!(dbDataSource instanceof SQLServerDataSource))
			throw new IllegalArgumentException("Invalid NamedConnection for SQL Server: " + dbDataSource.getClass().getName());

		// The reader closes only after the inner finally blocks have disposed the iterator and the
		// cursor.
		try (IDataReader dataReader = DataReaderFactory.create(m_request.getSource(), dataDir))
		{
			ICursor cursor = dataReader.iterator();
			try
			{
				MappedFeatureIterator iterator = createMappedFeatureIterator(cursor);
				// The first create in DataUploaderFactory builds this uploader only for a
				// SQLServerDataDestination, which makes this cast hold for new uploads.
				SQLServerDataDestination sqlServerDataDestination = (SQLServerDataDestination)m_request.getDestination();
				String schema = sqlServerDataDestination.getSchemaName();
				String tableName = sqlServerDataDestination.getTableName();

				long startTime = 0L;
				// The clock is read only with debug logging on; otherwise startTime stays 0 and is
				// not used.
				if (LOG.isDebugEnabled())
				{
					startTime = System.currentTimeMillis();
				}
				Long featureCount;
				try
				{
					featureCount = ((SQLServerDataSource)dbDataSource).uploadData(iterator, schema, tableName);
				}
				catch (RuntimeException ex)
				{
					// the iterator is disposed below only once the upload is done
					iterator.dispose();
					throw ex;
				}
				if (LOG.isDebugEnabled())
				{
					LOG.debug("Uploaded to SQLServer table {}, upload time {} ms ", tableName, (System.currentTimeMillis() - startTime));
				}

				// Any exception here, including one from opening the table, drops the table just
				// uploaded and is rethrown as a DataServiceRuntimeException with status
				// INTERNAL_SERVER_ERROR.
				try
				{
					// Without a named table path no table is opened, and the pair's right side is
					// null.
					if (StringUtils.isNotEmpty(m_request.getNamedTablePath()))
					{
						// The reader's style column, possibly null, becomes a STYLE column hint
						// when the table is opened.
						String styleAttribute = dataReader.getStyleAttribute();
						if (LOG.isDebugEnabled())
						{
							startTime = System.currentTimeMillis();
						}
						m_uploadedTable = DataServiceUtils.openJDBCTable((IJDBCDataSource)dbDataSource, schema, tableName, styleAttribute);
						if (LOG.isDebugEnabled())
						{
							LOG.debug("SQLServer namedTable creation time {} ms,  path  {}", System.currentTimeMillis() - startTime, m_request.getNamedTablePath());
						}
					}

					return new ImmutablePair<>(featureCount, m_uploadedTable);
				}
				catch (Exception ex)
				{
					((SQLServerDataSource)dbDataSource).deleteTable(schema, tableName);
					throw new DataServiceRuntimeException(ex.getMessage(), ex);
				}
				finally
				{
					iterator.dispose();
				}
			}
			finally
			{
				cursor.dispose();
			}
		}
	}

	@Override
	public long replace(NamedTable namedTable, String dataDir)
	{
		// replace writes to the table behind the named table's base table, not to the request's
		// destination; only the request's source is read.
		IDataSource dbDataSource = namedTable.getBaseTable().getDataSource();
		if (!(dbDataSource instanceof SQLServerDataSource))
			throw new IllegalArgumentException("Invalid NamedConnection for SQL Server: " + dbDataSource.getClass().getName());

		ITableDefinition tableDefinition = namedTable.getBaseTable().getDefinition();
		if (!(tableDefinition instanceof JDBCNamedTableDefinition))
			throw new UnsupportedOperationException(tableDefinition.getClass().getName());

		try (IDataReader dataReader = DataReaderFactory.create(m_request.getSource(), dataDir))
		{
			ICursor cursor = dataReader.iterator();
			try
			{
				MappedFeatureIterator iterator = createMappedFeatureIterator(cursor);
				try
				{
					JDBCNamedTableDefinition jdbcTableDefinition = (JDBCNamedTableDefinition)tableDefinition;
					DataSourceEntityDescription entityDesc = jdbcTableDefinition.getEntityDescription();
					// Schema and table name come from the stored JDBC definition's entity
					// description.
					String schema = entityDesc.getNamespace().getSchema();
					String tableName = entityDesc.getEntityName();

					long startTime = 0L;
					if (LOG.isDebugEnabled())
					{
						startTime = System.currentTimeMillis();
					}
					long features = ((SQLServerDataSource)dbDataSource).replaceData(iterator, schema, tableName);
					if (LOG.isDebugEnabled())
					{
						LOG.debug("SQLServer replace time {} ms using named table  {}", (System.currentTimeMillis() - startTime), namedTable.getPath());
					}

					return features;
				}
				finally
				{
					iterator.dispose();
				}
			}
			finally
			{
				cursor.dispose();
			}
		}
	}

	@Override
	public void delete(NamedConnection namedConnection)
	{
		// With no opened table, delete drops the table named by the request's destination, which
		// also covers an upload made without a named table path.
		if (m_uploadedTable == null)
		{
			IDataSource dbDataSource = namedConnection.getDataSource();
			if (!(dbDataSource instanceof SQLServerDataSource))
				throw new IllegalArgumentException("Invalid NamedConnection for SQL Server: " + dbDataSource.getClass().getName());

			SQLServerDataSource dataSource = (SQLServerDataSource)dbDataSource;
			SQLServerDataDestination sqlServerDataDestination = (SQLServerDataDestination)m_request.getDestination();
			String schema = sqlServerDataDestination.getSchemaName();
			String tableName = sqlServerDataDestination.getTableName();
			dataSource.deleteTable(schema, tableName);
		}
		else
			((SQLServerDataSource)m_uploadedTable.getDataSource()).deleteTable(m_uploadedTable);
	}

	private MappedFeatureIterator createMappedFeatureIterator(ICursor cursor)
	{
		// Builds metadata over the cursor's attribute definitions with the fixed names SP_GEOMETRY
		// and MI_PRINX, the same for upload and replace.
		MappedFeatureMetadata featureMetadata = com.zalberio.midev.data.upload.util.DataServiceUtils.createMappedMetadata(cursor.getAttributeDefinitions(), "SP_GEOMETRY", "MI_PRINX");
		return new MappedFeatureIterator(featureMetadata, cursor);
	}
}
