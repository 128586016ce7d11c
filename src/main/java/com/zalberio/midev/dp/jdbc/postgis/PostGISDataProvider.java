/*
 * Opens PostGIS data sources and keeps one per data source definition in a process-wide cache. The
 * convenience overloads turn a JDBC URL with credentials, or a connection definition, into a
 * JDBCDataSourceDefinition tied to this provider and the PostGIS value handler factory, then reach
 * the cache through the definition-based openDataSource. Data sources leave the cache through
 * removeDataSource, after which an open with an equal definition creates a new one.
 */
package com.zalberio.midev.dp.jdbc.postgis;

import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.dbms.jdbc.IJDBCConnectionDefinition;
import com.zalberio.midev.dbms.jdbc.JDBCConnectionDefinitionFactory;
import com.zalberio.midev.dp.jdbc.IJDBCDataProvider;
import com.zalberio.midev.dp.jdbc.JDBCDataSourceDefinition;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of {@link com.zalberio.midev.dp.jdbc.IJDBCDataProvider} that provides access to PostGIS database
 */
public final class PostGISDataProvider implements IJDBCDataProvider {

    private static final IAttributeValueHandlerFactory DEFAULT_ATTRIBUTE_VALUE_HANDLER_FACTORY = PostGISAttributeValueHandlerFactory.getInstance();

    /**
     * Keyed by definition equality; every access locks the map itself because HashMap is not
     * thread-safe.
     */
    private static final Map<JDBCDataSourceDefinition, PostGISDataSource> DATA_SOURCE_CACHE = new HashMap<JDBCDataSourceDefinition, PostGISDataSource>(3);

    private static final PostGISDataProvider INSTANCE = new PostGISDataProvider();

    private PostGISDataProvider() {
    }

    /**
     * @return the singleton instance of {@link com.zalberio.midev.dp.jdbc.postgis.PostGISDataProvider}
     */
    public static PostGISDataProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public PostGISDataSource openDataSource(IDataSourceDefinition dataSourceDefinition) {
        ArgumentValidator.assertNotNullReference("dataSourceDefinition", dataSourceDefinition);

        // Definitions of any other class fail here with ClassCastException.
        JDBCDataSourceDefinition postgisDataSourceDefinition = (JDBCDataSourceDefinition) dataSourceDefinition;
        PostGISDataSource dataSource;
        // Lookup and insert happen under one lock, so concurrent opens with equal definitions get
        // the same data source rather than two.
        synchronized (DATA_SOURCE_CACHE) {
            dataSource = DATA_SOURCE_CACHE.get(postgisDataSourceDefinition);
            if (dataSource == null) {
                dataSource = new PostGISDataSource(postgisDataSourceDefinition);
                DATA_SOURCE_CACHE.put(postgisDataSourceDefinition, dataSource);
            }
        }

        return dataSource;
    }

    public JDBCDataSourceDefinition createDataSourceDefinition(IJDBCConnectionDefinition connectionDefinition) {
        return createDataSourceDefinition(connectionDefinition, new Metadata());
    }

    public PostGISDataSource openDataSource(IJDBCConnectionDefinition connectionDefinition) {
        return openDataSource(connectionDefinition, new Metadata(), new HashMap<String, Object>());
    }

    public PostGISDataSource openDataSource(IJDBCConnectionDefinition connectionDefinition, Metadata metadata, Map<String, Object> sessionProperties) {
        return openDataSource(createDataSourceDefinition(connectionDefinition, metadata));
    }

    public PostGISDataSource openDataSource(String jdbcURL, String username, String password) {
        // Builds a connection definition from the URL and credentials, then goes through the same
        // cache as every other open.
        IJDBCConnectionDefinition connectionDefinition = JDBCConnectionDefinitionFactory.createByUrl(jdbcURL, username, password);
        return openDataSource(connectionDefinition);
    }

    public JDBCDataSourceDefinition createDataSourceDefinition(IJDBCConnectionDefinition connectionDefinition, Metadata metadata) {
        ArgumentValidator.assertNotNullReference("connectionDefinition", connectionDefinition);
        return new JDBCDataSourceDefinition(
                this, connectionDefinition, metadata, null, null, DEFAULT_ATTRIBUTE_VALUE_HANDLER_FACTORY
        );
    }

    /**
     * Removes the entry keyed by the data source's definition, so it only takes effect when
     * getDefinition returns a definition equal to the key used when opening; a data source not in
     * the cache leaves it unchanged.
     */
    static void removeDataSource(PostGISDataSource dataSource) {
        synchronized (DATA_SOURCE_CACHE) {
            DATA_SOURCE_CACHE.remove(dataSource.getDefinition());
        }
    }

}
