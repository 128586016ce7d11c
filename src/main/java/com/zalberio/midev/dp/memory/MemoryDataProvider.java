package com.zalberio.midev.dp.memory;

import com.zalberio.midev.data.IDataProvider;
import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.KeyType;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * IDataProvider implementation for a memory based data source, this data provider
 * can use the method {@link #createTable(IFeatureCollection)} to create
 * a table from an existing IFeatureCollection.
 */
public final class MemoryDataProvider implements IDataProvider {

    /**
     * Unique ID name to be given to a column in the case where
     * an imported collection has no primary key metadata defined.
     */
    static final String PRIMARY_KEY_COLUMN_NAME = "MapInfo_ID";

    /**
     * Primary key attribute definition, used in the case where
     * a table being imported has no primary key metadata defined.
     */
    static final PrimaryKeyMetadata PRIMARY_KEY_METADATA =
            PrimaryKeyMetadata.create(KeyType.IMPLICIT,
                    AttributeDefinitionFactory.createIntegerAttributeDefinition(PRIMARY_KEY_COLUMN_NAME, false, true,
                            true));

    /**
     * Singleton instance of the data provider.
     */
    private static final MemoryDataProvider INSTANCE = new MemoryDataProvider();

    /**
     * Shared immutable empty list used when a table is created without indices.
     */
    private static final List<String> NO_INDICES = Collections.emptyList();

    /**
     * Data attribute types for which indexing is not supported.
     */
    public static final Collection<AttributeType> NOT_INDEXABLE = Arrays.<AttributeType>asList(
            AttributeType.FEATURE,
            AttributeType.FEATURE_GEOMETRY,
            AttributeType.FEATURE_COLLECTION,
            AttributeType.MULTIFEATURE_COLLECTION,
            AttributeType.RASTER,
            AttributeType.STYLE
    );

    /**
     * Guards m_dataSource so concurrent opens share a single source and a clear cannot interleave
     * with an open.
     */
    private final Lock m_lock = new ReentrantLock();

    /**
     * Created lazily by openDataSource and reset by clearDataSource when the source is closed.
     */
    private MemoryDataSource m_dataSource;

    /**
     * Gets the data provider instance.
     * @return data provider instance.
     */
    public static MemoryDataProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Private constructor - this object is provided via a static factory
     * method.
     */
    private MemoryDataProvider() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MemoryDataSource openDataSource(IDataSourceDefinition dataSourceDefinition) {
        ArgumentValidator.assertNotNullReference("dataSourceDefinition", dataSourceDefinition);
        m_lock.lock();
        try {
            // The given definition is used only when no source exists yet; later calls get the
            // existing source whatever definition they pass. A definition of another type fails
            // the cast.
            if (m_dataSource == null) {
                m_dataSource = new MemoryDataSource((MemoryDataSourceDefinition) dataSourceDefinition);
            }
            return m_dataSource;
        } finally {
            m_lock.unlock();
        }
    }

    /**
     * Creates a new memory table from an existing feature collection, without indices.  All tables
     * created by this data provider are opened in the same memory data source.
     *
     * @param featureCollection feature collection from which the table data should be pulled.
     *
     * @return the new table.
     */
    public MemoryTable createTable(IFeatureCollection featureCollection) {
        // NO_INDICES stands in for an empty index list.
        return createTable(featureCollection, NO_INDICES);
    }

    /**
     * Creates a new memory table from an existing feature collection.  The table gets a random
     * unique name.  All tables created by this data provider are opened in the same memory data source.
     *
     * @param featureCollection feature collection from which the table data should be pulled.
     * @param indices list of indices to be defined for this table.
     *
     * @return the new table.
     */
    public MemoryTable createTable(IFeatureCollection featureCollection, Collection<String> indices) {
        ArgumentValidator.assertNotNullReference("featureCollection", featureCollection);
        // Opens or reuses the single shared data source, so every table created here belongs to
        // it.
        MemoryDataSource ds = openDataSource(new MemoryDataSourceDefinition());
        // A random UUID gives each table a distinct name without tracking the names already used.
        String name = UUID.randomUUID().toString();
        MemoryTableDefinition tableDefinition = new MemoryTableDefinition(featureCollection, name, indices);
        return ds.openTable(tableDefinition);
    }

    /**
     * Clears the data source which is open for this data provider.
     */
    void clearDataSource() {
        m_lock.lock();
        try {
            // After this, the next openDataSource call builds a fresh source.
            m_dataSource = null;
        } finally {
            m_lock.unlock();
        }
    }
}
