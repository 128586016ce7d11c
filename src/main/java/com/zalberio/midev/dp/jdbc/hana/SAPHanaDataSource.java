/*
 * Builds a SAP HANA data source from a JDBC data source definition, then opens tables, runs
 * searches and reports join filter capabilities. The constructor creates the shared parts once:
 * the connection provider, syntax support, a HANA filter-to-SQL converter used by both the filter
 * executor and the aggregation query builder, a metadata builder and a query builder. Every named
 * table definition made here carries those same shared objects. openTable caches opened tables by
 * key under a lock, so repeated opens of one definition return the same table. close shuts down
 * both support objects and then unregisters the data source from SAPHanaDataProvider.
 */
package com.zalberio.midev.dp.jdbc.hana;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.DataSourceNamespace;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceSearchable;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.ITable;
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
import com.zalberio.midev.dp.jdbc.IAggregationQueryBuilder;
import com.zalberio.midev.dp.jdbc.IAttributeDefinitionProvider;
import com.zalberio.midev.dp.jdbc.IFilterExecutor;
import com.zalberio.midev.dp.jdbc.IJDBCDataSource;
import com.zalberio.midev.dp.jdbc.IJDBCMetadataBuilder;
import com.zalberio.midev.dp.jdbc.IJDBCQueryBuilder;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.IndicesProvider;
import com.zalberio.midev.dp.jdbc.JDBCDataSourceDefinition;
import com.zalberio.midev.dp.jdbc.JDBCDataSourceSupport;
import com.zalberio.midev.dp.jdbc.JDBCNamedQueryTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCTable;
import com.zalberio.midev.dp.jdbc.JDBCTableFactory;
import com.zalberio.midev.dp.jdbc.JDBCTableMetadataBuilder;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.jdbc.core.SyntaxSupport;
import com.zalberio.midev.dp.sql.support.internal.FilterToSQL;
import com.zalberio.midev.dp.sql.support.internal.ISyntaxSupport;
import com.zalberio.midev.language.BoundParameter;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.filter.AttributeJoinFilterCapability;
import com.zalberio.midev.language.filter.ComparisonOperator;
import com.zalberio.midev.language.filter.FilterCapabilities;
import com.zalberio.midev.language.filter.GeometryFilterCapability;
import com.zalberio.midev.language.filter.GeometryJoinFilterCapability;
import com.zalberio.midev.language.filter.GeometryOperator;
import com.zalberio.midev.language.misql.TableSpecificationList;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.logging.LoggerFactory;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.MapInfoRuntimeException;

import java.sql.Connection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.dbutils.DbUtils;

/**
 * SAP HANA JDBC data source.
 */
public final class SAPHanaDataSource implements IJDBCDataSource, IDataSourceSearchable {

  // constants
  private static final Logger LOG = LoggerFactory.getLogger(SAPHanaDataSource.class);

  /**
   * Driver class given to the pooling connection definition when a plain DriverManager definition
   * is wrapped in the constructor.
   */
  private static final String DRIVER_CLASS_NAME = "com.sap.db.jdbc.Driver";
  
  private final JDBCDataSourceDefinition m_dataSourceDefinition;

  private final DataSourceSupport m_dataSourceSupport;

  private final JDBCDataSourceSupport m_jdbcDataSourceSupport;

  private final IFilterExecutor m_filterExecutor;

  private final IAggregationExecutor m_aggregationExecutor;

  private final IJDBCMetadataBuilder m_metadataBuilder;

  private final IJDBCQueryBuilder m_queryBuilder;

  /**
   * Guards openTable so the cache lookup, the creation of a table and its insertion happen as one
   * step, and two threads cannot both miss the cache and create the same table.
   */
  private final Lock m_lock;

  /**
   * One converter instance, shared by the filter executor, the aggregation query builder and every
   * named table definition created here.
   */
  private final FilterToSQL m_filterToSql;

  //
  // PUBLIC CONSTRUCTORS
  //

  /**
   * Constructor.
   *
   * @param dataSourceDefinition the datasource definition.
   */
  public SAPHanaDataSource(final JDBCDataSourceDefinition dataSourceDefinition) {

    // Local and reassignable because a plain DriverManager definition is swapped for a pooling one
    // below.
    IJDBCConnectionDefinition connectionDefinition = dataSourceDefinition.getConnectionDefinition();

    // Only a plain DriverManager definition is wrapped in a pooling definition that names the HANA
    // driver class; any other definition type is used as given.
    if (connectionDefinition instanceof DriverManagerConnectionDefinition) {
      DriverManagerConnectionDefinition d = (DriverManagerConnectionDefinition) connectionDefinition;
      connectionDefinition = new PoolingDriverManagerConnectionDefinition(d, DRIVER_CLASS_NAME);
    }

    IJDBCConnectionProvider connectionProvider = JDBCDataSourceSupport.getConnectionProvider(connectionDefinition);

    // Connection properties come from the provider and, together with the definition's syntax
    // definition, decide how SQL text is written.
    JDBCConnectionProperties connectionProperties = JDBCDataSourceSupport.getConnectionProperties(connectionProvider);
    ISyntaxSupport syntaxSupport = new SyntaxSupport(connectionProperties, dataSourceDefinition.getSyntaxDefinition());

    m_dataSourceDefinition = dataSourceDefinition;
    
    m_filterToSql = new SAPHanaFilterToSQL(syntaxSupport);

    m_filterExecutor = new SAPHanaFilterExecutor(m_filterToSql);

    final IAggregationQueryBuilder aggQueryBuilder = new SAPHanaAggregationQueryBuilder(m_filterToSql);
    // The generic AggregationExecutor is used as is; HANA-specific SQL comes only from the query
    // builder it is given.
    m_aggregationExecutor = new AggregationExecutor(aggQueryBuilder);

    m_dataSourceSupport = new DataSourceSupport(dataSourceDefinition, LOG.getBaseLogger());

    m_jdbcDataSourceSupport = new JDBCDataSourceSupport(dataSourceDefinition, connectionProperties,
            connectionProvider);

    final IAttributeDefinitionProvider attributeDefinitionProvider = new SAPHanaAttributeDefinitionProvider();

    // Capabilities, indices and attribute definitions for tables opened through this data source
    // all come from this one builder.
    m_metadataBuilder = new JDBCTableMetadataBuilder()
            .setLanguageCapabilitiesProvider(SAPHanaLanguageCapabilitiesProvider.getInstance())
            .setCursorCapabilitiesProvider(SAPHanaCursorCapabilitiesProvider.getInstance())
            .setIndicesProvider(IndicesProvider.getInstance())
            .setAttributeDefinitionProvider(attributeDefinitionProvider);

    m_queryBuilder = SAPHanaQueryBuilder.getInstance();

    m_lock = new ReentrantLock();
  }

  /**
   * Open a table.
   *
   * @param schema    the schema the table exists.
   * @param tableName the table name.
   * @return an IDataSourceTable.
   */
  public IDataSourceTable openTable(String schema, final String tableName) {
    // Defaults to no column hints, a read-write and volatile table, with schema and table name
    // upper-cased by the overload chain.
    final JDBCNamedTableDefinition tableDef = createNamedTableDefinition(schema, tableName);
    return openTable(tableDef);
  }

  /**
   * {@inheritDoc}
   */
  public JDBCNamedTableDefinition createNamedTableDefinition(final String schema,
                                                             final String tableName) {
    // An empty hint list, not null, is passed down the chain.
    return createNamedTableDefinition(schema, tableName, Collections.<ColumnHint>emptyList());
  }

  /**
   * {@inheritDoc}
   */
  public JDBCNamedTableDefinition createNamedTableDefinition(final String schema,
                                                             final String tableName,
                                                             final List<ColumnHint> hints) {
    // we'll assume a read write enabled volatile table by default.
    return createNamedTableDefinition(schema, tableName, hints, false, true);
  }

  /**
   * {@inheritDoc}
   */
  public JDBCNamedTableDefinition createNamedTableDefinition(final String schema,
                                                             final String tableName,
                                                             final List<ColumnHint> hints,
                                                             final boolean isReadOnly,
                                                             final boolean isVolatile) {
    // The table name must not be null; the schema may be null, which leaves the namespace without
    // a schema.
    ArgumentValidator.assertNotNullReference("table", tableName);

    // schema and table names are resolved in upper case.
    final String schemaName = schema != null ? schema.toUpperCase() : schema;
    // The namespace has no catalog, only the schema.
    final DataSourceNamespace namespace = new DataSourceNamespace(null, schemaName);
    // Example: schema "gis" and table "roads" become namespace schema "GIS" and entity "ROADS" of
    // type "TABLE".
    final DataSourceEntityDescription entity = new DataSourceEntityDescription(namespace, tableName.toUpperCase(), "TABLE");

    // Every definition gets the same shared metadata builder, converter, executors and query
    // builder held by this data source.
    return new JDBCNamedTableDefinition(SAPHanaDataProvider.getInstance(),
            entity,
            m_metadataBuilder,
            m_filterToSql,
            m_filterExecutor,
            m_aggregationExecutor,
            hints,
            m_queryBuilder,
            isReadOnly,
            isVolatile);
  }

  /**
   * {@inheritDoc}
   */
  public JDBCNamedQueryTableDefinition createNamedQueryTableDefinition(final String query,
                                                                       final List<ColumnHint> hints,
                                                                       final boolean isReadOnly) {
    // Named queries are not supported, so this overload throws for every input.
    throw new UnsupportedOperationException();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public JDBCDataSourceDefinition getDefinition() {
    return m_dataSourceDefinition;
  }

  /**
   * Close.
   */
  public void close() {
    // The generic support is closed first, then the JDBC support, and last the data source is
    // removed from SAPHanaDataProvider's registry.
    m_dataSourceSupport.close();
    m_jdbcDataSourceSupport.close();
    SAPHanaDataProvider.removeDataSource(this);
  }

  /**
   * Is the data source closed.
   *
   * @return true if the data source is closed.
   */
  public boolean isClosed() {
    // Closed state is tracked only by the generic support object, which close shuts down.
    return m_dataSourceSupport.isClosed();
  }

  /**
   * Open a data source table using the specified table definition.
   *
   * @param tableDefinition the table definition.
   * @return an IDataSourceTable.
   */
  public IDataSourceTable openTable(ITableDefinition tableDefinition) {

    // Throws when the data source is closed, before the lock is taken.
    m_dataSourceSupport.assertNotClosed();
    // A definition that is not an IJDBCTableDefinition fails with ClassCastException here, outside
    // the try, so it is neither logged nor wrapped.
    IJDBCTableDefinition jdbcTableDefinition = (IJDBCTableDefinition) tableDefinition;
    // The lock is held across the lookup, the creation and the caching, and is released in the
    // finally block.
    m_lock.lock();
    try {

      // supports named table only for the moment
      if (jdbcTableDefinition instanceof JDBCNamedTableDefinition) {
        // Create the key.
        final DataSourceSupport.IKey key = JDBCDataSourceSupport.createKey(jdbcTableDefinition);
        // If the key already exists then return the cached instance.
        IDataSourceTable table = m_dataSourceSupport.getCachedTable(key);
        // Only a cache miss touches the database; a hit returns the earlier instance without
        // obtaining a connection.
        if (table == null) {
          // Create a new instance and put it in the cache.
          try (Connection connection = obtainConnection()) {
            // The connection is used only while the table is built and is closed by
            // try-with-resources right after, before the table is cached.
            final JDBCTable jdbcTable = JDBCTableFactory.create(connection,
                    jdbcTableDefinition,
                    ((JDBCNamedTableDefinition) jdbcTableDefinition).isReadOnly(),
                    this);
            // The JDBC table is wrapped in a SAPHanaTable and then passed to createXYTable; that
            // outer result is what gets cached and returned.
            table = m_jdbcDataSourceSupport.createXYTable(new SAPHanaTable(jdbcTable));
            m_dataSourceSupport.add(key, table);
          }
        }
        return table;
      } else {
        // Any other JDBC definition kind, such as a named query definition, is rejected.
        throw new MapInfoRuntimeException(
                "Unknown IJDBCTableDefinition: " + tableDefinition.getClass().getName());
      }
    } catch (MapInfoRuntimeException mre) {
      // Logged and rethrown unchanged, so it is not wrapped a second time by the handler below.
      LOG.error(mre);
      throw mre;
    } catch (Exception e) {
      LOG.error(e);
      // Other failures, including a SQLException from closing the connection, are logged and
      // wrapped in a MapInfoRuntimeException keeping the cause.
      throw new MapInfoRuntimeException(e.getMessage(), e);
    } finally {
      // Unlocked on every path, including the early return of a cached table.
      m_lock.unlock();
    }
  }

  /**
   * Gets the iterator across the data source tables within this data source.
   *
   * @return the iterator.
   */
  public Iterator<IDataSourceTable> iterator() {
    // Delegates to the same support object that openTable adds newly opened tables to.
    return m_dataSourceSupport.iterator();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Connection obtainConnection() {
    // Each call asks the JDBC support for a connection; the caller must close it, as openTable
    // does with try-with-resources.
    return m_jdbcDataSourceSupport.obtainConnection();
  }

  /**
   * {@inheritDoc}
   *
   * @return a IAttributeValueHandlerFactory.
   */
  @Override
  public IAttributeValueHandlerFactory getAttributeValueHandlerFactory() {
    return m_dataSourceDefinition.getAttributeValueHandlerFactory();
  }

  /**
   * Get the connection properties describing the connection.
   *
   * @return the connection properties
   */
  public JDBCConnectionProperties getConnectionProperties() {
    return m_jdbcDataSourceSupport.getConnectionProperties();
  }

  // Exposed access to search provided by IDataSourceSearchable.

  /**
   * Reports if the data source can join or spatially join the tables specified.
   *
   * @param tables the tables specified.
   * @return true if it can, otherwise false.
   */
  public boolean supportsSearch(final List<IDataSourceTable> tables) {
    // The decision is delegated entirely; this data source adds no HANA-specific checks.
    return JDBCUtilities.supportsJoinSearch(tables);
  }

  /**
   * Searches the list of tables using the specified search.
   *
   * @param search           the search specification.
   * @param spec             the table specifications.
   * @param dataSourceParams the data source params.
   * @param cursorProperties the cursor properties
   * @param tableList        the list of tables.
   * @param tableMap         the map of tables keyed by alias name.
   * @return an ICursor
   */
  public ICursor search(final ISearch search,
                        final TableSpecificationList spec,
                        final List<BoundParameter> dataSourceParams,
                        final Map<CursorProperties, Object> cursorProperties,
                        final List<ITable> tableList,
                        final Map<String, IDataSourceTable> tableMap) {
    // Obtained before the try, so a failure here propagates with nothing to close.
    Connection connection = obtainConnection();
    try {
      // The same aggregation and filter executors used by the table definitions are used for joins
      // and searches.
      return JDBCUtilities.executeSearch(search,
              spec,
              cursorProperties,
              tableList,
              m_aggregationExecutor,
              m_filterExecutor,
              connection,
              this);
    } catch (RuntimeException re) {
      // The connection is closed here only when the search fails; on success it is left open and
      // not closed by this method.
      DbUtils.closeQuietly(connection);
      throw re;
    }
  }

  /**
   * {@inheritDoc}
   */
  public FilterCapabilities modifyFilterCapabilities(final FilterCapabilities filterCapabilities) {
    // Starts from a copy of the incoming capabilities, so only the two join capabilities set below
    // change.
    FilterCapabilities.Builder builder = new FilterCapabilities.Builder(filterCapabilities);

    // Geometry joins support the same operators as geometry filters.
    GeometryFilterCapability geometryFilterCapability = filterCapabilities.getGeometryFilterCapability();
    // Example: if geometry filters support INTERSECTS and WITHIN, geometry joins get exactly those
    // two operators.
    GeometryOperator[] operators = geometryFilterCapability.getCapabilities().toArray(new GeometryOperator[0]);

    builder.setGeometryJoinFilterCapability(GeometryJoinFilterCapability.build(operators));

    // Attribute joins allow every comparison operator, whatever the incoming capabilities say.
    AttributeJoinFilterCapability attributeJoinFilterCapability =
            AttributeJoinFilterCapability.build(ComparisonOperator.values());

    builder.setAttributeJoinFilterCapability(attributeJoinFilterCapability);

    return builder.build();
  }
}
