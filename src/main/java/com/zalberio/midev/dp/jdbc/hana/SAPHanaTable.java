/*
 * Wraps a JDBCTable and hands nearly every read, write, lifecycle and metadata call straight to
 * it, adding three behaviours on top. Aggregating searches that request an MBR are rewritten into
 * MIN/MAX aggregations over the geometry's st_xmin()/st_ymin()/st_xmax()/st_ymax() and run
 * directly through the table definition's aggregation executor, with the result wrapped in an
 * MbrCursor. A structural signature is read from the HANA system views at construction and
 * compared with a fresh one by isModified. Table listeners are kept in their own support object,
 * and legend requests go to a SAPHanaLegendProvider built on the same wrapped table.
 */
package com.zalberio.midev.dp.jdbc.hana;

import com.zalberio.midev.cache.ICacheable;
import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.DataSourceTableListenerSupport;
import com.zalberio.midev.data.FailFastCursor;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTableListener;
import com.zalberio.midev.data.IDeleteableDataSourceTable;
import com.zalberio.midev.data.IUpdateableDataSourceTable;
import com.zalberio.midev.data.LegendMetadata;
import com.zalberio.midev.dp.jdbc.IAggregationExecutor;
import com.zalberio.midev.dp.jdbc.IJDBCDataSource;
import com.zalberio.midev.dp.jdbc.IJDBCTable;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.IJDBCTableMetadata;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCTable;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;
import com.zalberio.midev.dp.jdbc.xy.MbrCursor;
import com.zalberio.midev.dp.sql.support.internal.IAttributeValueHandler;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.language.IDelete;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.IUpdate;
import com.zalberio.midev.language.aggregation.AggregatingOperation;
import com.zalberio.midev.language.aggregation.AggregatingQueryAttribute;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.language.aggregation.AggregatingSelectList;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.logging.LoggerFactory;
import com.zalberio.midev.util.AttributeDefinitionUtilities;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;

/*
* This represents the HANA Spatial Table.
* It manages the features. 
* It also manages dynamic data in HANA Tables 
*/
public final class SAPHanaTable implements IJDBCTable, ICacheable,IUpdateableDataSourceTable,IDeleteableDataSourceTable{
	private static final Logger LOG = LoggerFactory.getLogger(SAPHanaTable.class);
	/**
	 * Shared by all instances and used only by createMBRCursor to turn the executor's raw
	 * ResultSet into a cursor.
	 */
	private static final JDBCTable.JDBCResultSetCursorFactory CURSOR_FACTORY = new JDBCTable.JDBCResultSetCursorFactory();
	private final JDBCTable m_jdbcTable;
	private final DataSourceTableListenerSupport m_eventSupport;
	/**
	 * Baseline signature from getTimeStamp; null when it could not be read, and compare then
	 * treats the table as modified.
	 */
	private String m_metadataString;
	private final SAPHanaLegendProvider m_legendProvider;
	
	/**
	 * This creates HANA spatial tables using the JDBCTable instance as an underlying table
	 * @param jdbcTable
	 */
	public SAPHanaTable(final JDBCTable jdbcTable){
		m_jdbcTable = jdbcTable;
		m_eventSupport = new DataSourceTableListenerSupport(LOG.getBaseLogger());
		m_legendProvider = new SAPHanaLegendProvider(jdbcTable);
		// Because the baseline is captured here, construction opens a connection and queries the
		// system views; a failure is logged and leaves a null baseline instead of failing
		// construction.
		m_metadataString = getTimeStamp();
	}

	@Override
	public IJDBCTableDefinition getDefinition() {
		return m_jdbcTable.getDefinition();
	}

	@Override
	public IJDBCDataSource getDataSource() {
		return m_jdbcTable.getDataSource();
	}

	@Override
	public IJDBCTableMetadata getMetadata() {
		return m_jdbcTable.getMetadata();		
	}

	@Override
	public boolean isTransient() {
		return m_jdbcTable.isTransient();
	}

	@Override
	public ICursor search(ISearch search) {
		// Delegates with no cursor properties.
		return search(search, null);
	}

	@Override
	public ICursor search(final ISearch search, final Map<CursorProperties, Object> cursorProperties) {
		// Only an aggregating search that contains an MBR takes the custom path; aggregating
		// searches without one, and all other searches, go to the wrapped table.
		if (search instanceof AggregatingSearch) {
			final AggregatingSearch aggregateSearch = (AggregatingSearch) search;
			if(JdbcDataAccessUtilities.hasMBR(aggregateSearch)){
				return createMBRCursor(aggregateSearch, cursorProperties);
			}
		}
		return m_jdbcTable.search(search, cursorProperties);
	}

	/**
	 * Each MBR attribute becomes four aggregations, MIN of the x and y minima and MAX of the x and
	 * y maxima, because the box around many geometries spans their smallest minima and largest
	 * maxima; other attributes keep their place. Matching double definitions are appended to a
	 * copy of the table's definitions so the extra result columns can be typed.
	 */
	private ICursor createMBRCursor(AggregatingSearch aggregatingSearch,Map<CursorProperties, Object> cursorProperties){
		AttributeDefinitionCollection newADC = new AttributeDefinitionCollection(getMetadata().getAttributeDefinitions());
		AggregatingSelectList newSelectList = new AggregatingSelectList();
		for (AggregatingQueryAttribute aggregateQA : aggregatingSearch.getSelectList()) {
			if(aggregateQA.getAggregatingOperation()==AggregatingOperation.MBR){
				final String geomAttributeName = (aggregateQA).getAttributeName();
				// Quoting the column name and adding a trailing dot lets the constants append a
				// method call, so a column SHAPE yields "SHAPE".st_xmin().
				final String geomAttributeNameWithQuotes = '"' + geomAttributeName + "\".";
				newSelectList.add(new AggregatingQueryAttribute(geomAttributeNameWithQuotes + SAPSQLBuilder.ST_XMIN, AggregatingOperation.MIN));
				newSelectList.add(new AggregatingQueryAttribute(geomAttributeNameWithQuotes + SAPSQLBuilder.ST_YMIN, AggregatingOperation.MIN));
				newSelectList.add(new AggregatingQueryAttribute(geomAttributeNameWithQuotes + SAPSQLBuilder.ST_XMAX, AggregatingOperation.MAX));
				newSelectList.add(new AggregatingQueryAttribute(geomAttributeNameWithQuotes + SAPSQLBuilder.ST_YMAX, AggregatingOperation.MAX));
				newADC.add(AttributeDefinitionFactory.createDoubleAttributeDefinition(geomAttributeNameWithQuotes + SAPSQLBuilder.ST_XMIN));
				newADC.add(AttributeDefinitionFactory.createDoubleAttributeDefinition(geomAttributeNameWithQuotes + SAPSQLBuilder.ST_YMIN));
				newADC.add(AttributeDefinitionFactory.createDoubleAttributeDefinition(geomAttributeNameWithQuotes + SAPSQLBuilder.ST_XMAX));
				newADC.add(AttributeDefinitionFactory.createDoubleAttributeDefinition(geomAttributeNameWithQuotes + SAPSQLBuilder.ST_YMAX));
			}else{
				newSelectList.add(aggregateQA);
			}
		}
		// Filter, ordering, limit and offset are carried over unchanged; only the select list
		// differs.
		final AggregatingSearch searchwithoutMBR = new AggregatingSearch(newSelectList,
				aggregatingSearch.getFilter(), aggregatingSearch.getOrderByAttributeName(),
				aggregatingSearch.getOrderByDirection(), aggregatingSearch.getLimit(),
				aggregatingSearch.getOffset());
		final IJDBCTableDefinition tableDef = getDefinition();
        final IAggregationExecutor executor = tableDef.getAggregationExecutor();
		final Map<IJDBCTableDefinition, String> tableDefMap = Collections.singletonMap(tableDef, null);
	    final IJDBCDataSource dataSource = getDataSource();
		// On success this connection is not closed here, since the cursor built on its ResultSet
		// still reads from it.
		final Connection connection = dataSource.obtainConnection();
		try {
			final ResultSet rs = executor.execute(connection, tableDefMap,getMetadata(), searchwithoutMBR, cursorProperties);
			// Filtering the extended definitions by the rewritten search keeps just the selected
			// columns, so the metadata lists the four bound columns instead of the MBR attribute.
			final IFeatureMetadata fields = new FeatureMetadata(AttributeDefinitionUtilities.filterAttributes(newADC, searchwithoutMBR));
			 final Map<String, IAttributeValueHandler> handlers = JDBCUtilities.buildHandlers(dataSource.getAttributeValueHandlerFactory(), fields.getAttributeDefinitions());
	           
			 ICursor cursor=CURSOR_FACTORY.getJDBCResultSetCursor(connection, rs, dataSource, fields, handlers, null);
			 cursor = new FailFastCursor(m_jdbcTable, cursor); 
 			 // The MbrCursor is given the original search and the table's unextended definitions
 			 // together with the min/max cursor.
 			 return new MbrCursor(cursor,aggregatingSearch,getMetadata().getAttributeDefinitions());
		} catch (final Exception e) {
			DbUtils.closeQuietly(connection);
			throw new SAPHanaDataProviderRuntimeException(e.getMessage(),e);
		}
	}
	
	@Override
	public void close() {
		// Listener support is closed before the wrapped table.
		m_eventSupport.close(this);
		m_jdbcTable.close();		
	}

	@Override
	public boolean isClosed() {
		return m_jdbcTable.isClosed();
	}

	@Override
	public boolean isReadOnly() {
		// Read-only status comes from the table metadata rather than from the wrapped table.
		return getMetadata().isReadOnly();
	}

	@Override
	public IFeatureIterator iterator() {
		return m_jdbcTable.iterator();
	}

	@Override
	public void add(final IFeature iFeature) {
		// Routed through insert, so the generated key is discarded.
		insert(iFeature);
	}

	@Override
	public void addAll(final IFeatureCollection iFeatureCollection) {
		insert(iFeatureCollection);		
	}

	@Override
	public void remove(final IFeature iFeature) {
		m_jdbcTable.remove(iFeature);		
	}

	@Override
	public void removeAll(final IFeatureCollection iFeatureCollection) {
		m_jdbcTable.removeAll(iFeatureCollection);
	}

	@Override
	public void clear() {
		m_jdbcTable.clear();
		
	}

	@Override
	public void add(final IDataSourceTableListener listener) {
		m_eventSupport.add(listener);
	}

	@Override
	public void remove(final IDataSourceTableListener listener) {
		m_eventSupport.remove(listener);	
	}

	@Override
	public LegendMetadata getLegendMetadata(final String descriptionColumn,final Envelope view) {
		return m_legendProvider.getLegendMetadata(descriptionColumn, view);
	}

	@Override
	public IKey insert(final IFeature feature) {
	    return m_jdbcTable.insert(feature);
	}

	@Override
	public List<IKey> insert(final IFeatureCollection featureCollection) {
	    return m_jdbcTable.insert(featureCollection);
	}

	@Override
	public List<IKey> insert(final IFeatureCollection featureCollection, final int batchSize) {
	    return m_jdbcTable.insert(featureCollection, batchSize);
	}
	
	/**
	 * Reports whether the table structure (primary key, indexes and columns) has changed
	 * since this table was created. Only volatile tables are checked. When the current or
	 * the original signature cannot be read, the table is treated as modified.
	 */
	@Override
	public boolean isModified() {
		// Non-volatile tables are never reported as modified, and no query is run for them.
		if (!JdbcDataAccessUtilities.isVolatile(getDefinition())) {
			return false;
		}
		String currentTimeStamp = getTimeStamp();
		return compare(currentTimeStamp);
	}
	
	/**
	 * A null on either side counts as a change, so an unreadable signature, at construction or
	 * now, makes the table report modified.
	 */
	private boolean compare(String currentTimeStamp) {
		 
		if(currentTimeStamp == null || m_metadataString == null){
			return true;
		}
		return !currentTimeStamp.equals(m_metadataString);
	}
	
	/**
	 * Returns a structural signature, not a time: a union of primary-key columns (paired with 1),
	 * indexes (paired with the length of the index type) and columns (paired with the data type
	 * id), ordered by COLUMN_NAME so the same structure concatenates to the same string. For
	 * example a column NAME with DATA_TYPE_ID 11 contributes "NAME11".
	 */
	private String getTimeStamp(){
		Connection connection = m_jdbcTable.getDataSource().obtainConnection();
		try
		{
		DataSourceEntityDescription entity = getDataSourceEntityDescription();
		// Schema and table name are escaped because they are concatenated into SQL string
		// literals.
		String tableName = escapeLiteral(entity.getEntityName());
		String schema = escapeLiteral(entity.getNamespace().getSchema());
		String query = "SELECT COLUMN_NAME, 1 AS dummyInt FROM   SYS.CONSTRAINTS WHERE  SCHEMA_NAME='"+schema+"'"+" AND TABLE_NAME='"+tableName+"'"+" AND IS_PRIMARY_KEY= 'TRUE' UNION"+
					" SELECT INDEX_NAME AS COLUMN_NAME, LENGTH(INDEX_TYPE) AS dummyInt FROM   SYS.INDEXES WHERE  SCHEMA_NAME='"+schema+"'"+" AND TABLE_NAME='"+tableName+"'"+
					"UNION  SELECT COLUMN_NAME, DATA_TYPE_ID AS dummyInt FROM   SYS.TABLE_COLUMNS  WHERE SCHEMA_NAME='"+schema+"'"+" AND TABLE_NAME='"+tableName+"'"+" ORDER BY COLUMN_NAME";
		return getDBTimestamp(connection, query); 
		}
		catch (Exception ex)
		{
			// Any failure, including the RuntimeException from getDBTimestamp or a failed cast of
			// the definition, is logged and becomes null.
			LOG.warn(ex.getMessage(), ex);
			return null;
		}
		finally{
			// The connection is closed here whatever the outcome.
			DbUtils.closeQuietly(connection);
		}
	}
	
	// Doubles single quotes so the value can be embedded in a SQL string literal.
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Concatenates columns 1 and 2 of each row with no separator; a query returning no rows gives
	 * an empty string, which compares equal to another empty baseline. The result set is closed in
	 * the finally block.
	 */
	private static String getDBTimestamp(Connection connection, String sql) {
        final ResultSet rs = JDBCUtilities.executeSelect(connection, sql, null, false);
        try {
            final StringBuilder strBuilder = new StringBuilder();
            while (rs.next()) {
                strBuilder.append(rs.getString(1));
                strBuilder.append(rs.getString(2));
            }
            return strBuilder.toString();
        } catch (final SQLException e) {
            throw new RuntimeException(e);
        } finally {
            DbUtils.closeQuietly(rs);
        }
    }
	
	private DataSourceEntityDescription getDataSourceEntityDescription(){
		// The cast requires a named table definition; any other kind throws ClassCastException,
		// which getTimeStamp turns into a null signature.
		final JDBCNamedTableDefinition tableDefinition = (JDBCNamedTableDefinition) getDefinition();
		return tableDefinition.getEntityDescription();		
	}

	@Override
	public int update(IUpdate update) {
		return m_jdbcTable.update(update);
	}
	
	@Override
	public int delete(IDelete delete) {
		return m_jdbcTable.delete(delete);
	}
}
