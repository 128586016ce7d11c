package com.zalberio.midev.dp.memory;

import com.zalberio.midev.data.IDataSource;
import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.data.TableClosedException;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.Collections;
import java.util.Iterator;

/**
 * IDataSource implementation, permitting the iteration over DataSourceTable objects.
 */
public final class MemoryDataSource implements IDataSource {

    /**
     * Definition this data source was opened with.
     */
    private final MemoryDataSourceDefinition m_dataSourceDefinition;

    /**
     * Flag indicating whether this data source is closed.
     */
    private boolean m_isClosed;

    /**
     * Constructor.
     * @param dataSourceDefinition ds definition
     */
    MemoryDataSource(MemoryDataSourceDefinition dataSourceDefinition) {
        ArgumentValidator.assertNotNullReference("dataSourceDefinition", dataSourceDefinition);
        m_dataSourceDefinition = dataSourceDefinition;
        m_isClosed = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IDataSourceDefinition getDefinition() {
        return m_dataSourceDefinition;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() {
        // Closing an already closed source does nothing.
        if (isClosed()) {
            return;
        }
        // Clears the provider's reference so the next openDataSource builds a new source instead
        // of returning this closed one.
        MemoryDataProvider.getInstance().clearDataSource();
        m_isClosed = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isClosed() {
        return m_isClosed;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MemoryTable openTable(ITableDefinition definition) {
        assertNotClosed();
        // Each call builds a new table, and this source keeps no reference to it, which is why
        // iterator lists no tables.
        return new MemoryTable(this, (MemoryTableDefinition) definition);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Iterator<IDataSourceTable> iterator() {
        assertNotClosed();
        return Collections.<IDataSourceTable>emptySet().iterator();
    }

    /**
     * throws TableClosedException if this data source is closed.
     */
    private void assertNotClosed() {
        // Opening tables and iterating are refused once the source is closed.
        if (m_isClosed) {
            throw new TableClosedException();
        }
    }

}
