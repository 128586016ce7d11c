package com.zalberio.midev.dp.memory;

import com.zalberio.midev.data.IDataProvider;
import com.zalberio.midev.data.IDataSourceDefinition;

/**
 * Simple data source representation for the memory data provider.
 */
public final class MemoryDataSourceDefinition implements IDataSourceDefinition {

    /**
     * {@inheritDoc}
     */
    @Override
    public IDataProvider getDataProvider() {
        // Always the singleton provider, so every definition leads back to the same shared data
        // source.
        return MemoryDataProvider.getInstance();
    }

}
