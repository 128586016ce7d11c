package com.zalberio.midev.dp.memory;

import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.feature.IFeatureCollection;

import java.util.Collection;

/**
 * MemoryTableDefinition is an immutable class for defining an in-memory table.
 */
public final class MemoryTableDefinition implements ITableDefinition {
    
    private final IFeatureCollection m_initFC;
    private final Collection<String> m_indices;
    private String m_name;

    /**
     * Constructor for dealing with a FeatureCollection rather than a MemoryTable.
     * @param fc the featurecollection.
     * @param name name to use for table. May be null.
     * @param indices optionally create indices for these attributes (contained in featurecollection).
     */
    public MemoryTableDefinition(final IFeatureCollection fc, final String name, final Collection<String> indices) {
        // References are kept as given. A null index collection makes MemoryTable index only its
        // primary key column.
        m_initFC = fc;
        m_name = name;
        m_indices = indices;
    }

    /**
     * Constructor for dealing with a FeatureCollection rather than a MemoryTable.
     * This will tell the MemoryTable that we don't know the table name or desired indexes.
     * @param fc the featurecollection.
     */
    public MemoryTableDefinition(final IFeatureCollection fc) {
        // With no name and no indices, MemoryTable indexes just its own primary key column.
        this(fc, null, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MemoryDataProvider getDataProvider() {
        return MemoryDataProvider.getInstance();
    }

    public IFeatureCollection getFeatureCollection() {
        return m_initFC;
    }

    Collection<String> getIndices() {
        return m_indices;
    }

    @Override
    public String getName() {
        return m_name;
    }
}
