/*
 * Wraps a JDBCTable for PostGIS and passes most reads, writes and metadata calls straight through
 * to it. On top of that it routes searches through nearest-filter resolution and wraps MBR
 * aggregations in an MbrCursor. It also caches legend metadata for one key at a time. isModified
 * rebuilds table metadata from the database to decide whether that cache is stale. Listeners are
 * held in a separate DataSourceTableListenerSupport, which close() shuts before closing the
 * wrapped table.
 */
package com.zalberio.midev.dp.jdbc.postgis;

import com.zalberio.midev.cache.ICacheable;
import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.DataSourceTableListenerSupport;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTableListener;
import com.zalberio.midev.data.IDeleteableDataSourceTable;
import com.zalberio.midev.data.IUpdateableDataSourceTable;
import com.zalberio.midev.data.LegendMetadata;
import com.zalberio.midev.dp.jdbc.IJDBCDataSource;
import com.zalberio.midev.dp.jdbc.IJDBCMetadataBuilder;
import com.zalberio.midev.dp.jdbc.IJDBCTable;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.IJDBCTableMetadata;
import com.zalberio.midev.dp.jdbc.JDBCDataProviderRuntimeException;
import com.zalberio.midev.dp.jdbc.JDBCNearestFilterHelper;
import com.zalberio.midev.dp.jdbc.JDBCTable;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.language.IDelete;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.IUpdate;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.logging.LoggerFactory;
import com.zalberio.midev.util.LegendMetadataKey;
import com.zalberio.midev.util.MbrCursor;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.List;
import java.util.Map;

/**
 * A table implementation for a Postgis dialect.
 */
final class PostGISTable
  implements
  IJDBCTable,
  ICacheable,
  IUpdateableDataSourceTable,
  IDeleteableDataSourceTable
{
  private static final Logger LOG = LoggerFactory.getLogger(PostGISTable.class);

  private final JDBCTable m_jdbcTable;
  private final DataSourceTableListenerSupport m_eventSupport;
  private final PostGISLegendProvider m_legendProvider;
  /**
   * Single-entry cache: a request for another column or view replaces the pair rather than adding
   * to it.
   */
  private Map.Entry<LegendMetadataKey, LegendMetadata> m_legendMetadata;

  /**
   * Creates a PostGISTable.
   * @param jdbcTable the JDBCTable of which this table is a Postgis specialisation.
   */
  public PostGISTable(JDBCTable jdbcTable) {
    m_jdbcTable = jdbcTable;
    // Listener support logs through the class logger's base logger.
    m_eventSupport = new DataSourceTableListenerSupport(LOG.getBaseLogger());
    m_legendProvider = new PostGISLegendProvider(m_jdbcTable);
  }

  @Override
  public ICursor search(ISearch search) {
    // Delegates with null cursor properties.
    return this.search(search, null);
  }

  @Override
  public ICursor search(ISearch search, Map<CursorProperties, Object> cursorProperties) {
    // Every search, nearest or not, goes through JDBCNearestFilterHelper against the wrapped table
    // with a JDBC result-set cursor factory.
    final ICursor cursor = JDBCNearestFilterHelper.resolveNearestSearch(search,
        this.m_jdbcTable,
        cursorProperties,
        new JDBCTable.JDBCResultSetCursorFactory(),
        true);

    if (search instanceof AggregatingSearch) {
      final AggregatingSearch aggregateSearch = (AggregatingSearch)search;
      // Only aggregating searches that request an MBR get the extra MbrCursor wrapper around the
      // resolved cursor.
      if (JdbcDataAccessUtilities.hasMBR(aggregateSearch)) {
        return new MbrCursor(cursor, aggregateSearch);
      }
    }

    return cursor;
  }

  @Override
  public LegendMetadata getLegendMetadata(String descriptionColumnName, Envelope view) {
    final LegendMetadataKey key = new LegendMetadataKey(descriptionColumnName, view);
    // A cache hit needs both a matching key and isModified() returning false; for volatile tables
    // that check opens a connection and rebuilds metadata, so even a hit can query the database.
    if (JdbcDataAccessUtilities.contains(key, m_legendMetadata) && !isModified()) {
      return m_legendMetadata.getValue();
    }

    final LegendMetadata legendMetadata = m_legendProvider.getLegendMetadata(descriptionColumnName, view);
    // The new result overwrites the previous entry whatever its key was.
    m_legendMetadata = new AbstractMap.SimpleEntry<>(key, legendMetadata);
    return legendMetadata;
  }

  @Override
  public boolean isTransient() {
    return m_jdbcTable.isTransient();
  }

  @Override
  public boolean isReadOnly() {
    return m_jdbcTable.isReadOnly();
  }

  @Override
  public IFeatureIterator iterator() {
    // Iteration is a search-all, with the returned cursor serving as the iterator.
    return search(FilterSearch.searchALL());
  }

  @Override
  public void add(IFeature feature) {
    // The generated key returned by insert is discarded, as is the key list in addAll.
    insert(feature);
  }

  @Override
  public void addAll(IFeatureCollection iFeatureCollection) {
    insert(iFeatureCollection);
  }

  @Override
  public void remove(IFeature feature) {
    m_jdbcTable.remove(feature);
  }

  @Override
  public void removeAll(IFeatureCollection features) {
    m_jdbcTable.removeAll(features);
  }

  @Override
  public void clear() {
    this.m_jdbcTable.clear();
  }

  @Override
  public IJDBCTableDefinition getDefinition() {
    return this.m_jdbcTable.getDefinition();
  }

  @Override
  public IJDBCDataSource getDataSource() {
    return this.m_jdbcTable.getDataSource();
  }

  @Override
  public IJDBCTableMetadata getMetadata() {
    return this.m_jdbcTable.getMetadata();
  }

  @Override
  public void close() {
    // Listeners are shut down before the underlying table is closed.
    this.m_eventSupport.close(this);
    this.m_jdbcTable.close();
  }

  @Override
  public boolean isClosed() {
    return this.m_jdbcTable.isClosed();
  }

  @Override
  public void add(IDataSourceTableListener listener) {
    this.m_eventSupport.add(listener);
  }

  @Override
  public void remove(IDataSourceTableListener listener) {
    this.m_eventSupport.remove(listener);
  }

  @Override
  public IKey insert(IFeature feature) {
    return this.m_jdbcTable.insert(feature);
  }

  @Override
  public List<IKey> insert(IFeatureCollection featureCollection) {
    return this.m_jdbcTable.insert(featureCollection);
  }

  @Override
  public List<IKey> insert(IFeatureCollection featureCollection, int commitInterval) {
    return this.m_jdbcTable.insert(featureCollection, commitInterval);
  }

  @Override
  public int update(IUpdate update) {
    return this.m_jdbcTable.update(update);
  }

  @Override
  public boolean isModified() {
    // Non-volatile table definitions are reported as unmodified without touching the database.
    if (!JdbcDataAccessUtilities.isVolatile(this.m_jdbcTable.getDefinition())) {
      return false;
    }

    final IJDBCMetadataBuilder metadataBuilder = this.m_jdbcTable.getDefinition().getTableMetadataBuilder();
    // try-with-resources closes the connection on every path; fresh metadata is built with the
    // same definition, data source and read-only flag as the cached metadata.
    try (Connection connection = this.m_jdbcTable.getDataSource().obtainConnection();) {
      IJDBCTableMetadata tableMetadata = metadataBuilder.create(this.m_jdbcTable.getDefinition(), this.m_jdbcTable.getDataSource(), this.m_jdbcTable.isReadOnly(), connection);
      
      if (!this.m_jdbcTable.getMetadata().getAttributeDefinitions().equals(tableMetadata.getAttributeDefinitions())) {
        // attributes changed, table modified
        return true;
      }

      if (!this.m_jdbcTable.getMetadata().getPrimaryKeyMetadata().equals(tableMetadata.getPrimaryKeyMetadata())) {
        // primary key metadata changed, table modified
        return true;
      }

      // check for changes in geometry extents
      for (IAttributeDefinition attrDef : tableMetadata.getAttributeDefinitions()) {
        // Only geometry-typed attributes from the fresh metadata have their envelopes compared
        // with the cached ones, so a grown or shrunk extent counts as a modification.
        if (attrDef.getDataType() == AttributeType.FEATURE_GEOMETRY) {
          if (!this.m_jdbcTable.getMetadata().getEnvelope(attrDef.getName()).equals(tableMetadata.getEnvelope(attrDef.getName()))) {
            // geometry extent changed, table modified
            return true;
          }
        }
      }

      // no change found, table not modified
      return false;

    } catch (SQLException e) {
      // A SQLException is only logged and falls through to report no modification, while a failure
      // to build metadata (JDBCDataProviderRuntimeException) reports the table as modified.
      LOG.warn("Exception closing connection: ", e);
    } catch (final JDBCDataProviderRuntimeException e) {
      // current metadata could not be built, consider modified
      return true;
    }

    // Reached only after the SQLException branch.
    return false;
  }

  @Override
  public int delete(IDelete delete) {
    return this.m_jdbcTable.delete(delete);
  }
}
