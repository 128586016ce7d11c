/*
 * Serves shape tables from one data source, caching each opened table under a key built from its
 * table definition so that equal definitions share one table object. The support bean holds the
 * definition, the table cache and the closed state, and the lock makes the look-up-then-add in
 * openTable atomic. Closing also empties the provider's whole data source cache, so the next open
 * through ShapeDataProvider builds a fresh data source.
 */
package com.zalberio.midev.dp.shape;

import com.zalberio.midev.data.IDataSource;
import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.dp.DataSourceSupport;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.PublicAPI;

import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@PublicAPI
public final class ShapeDataSource implements IDataSource
{
    /**
     * Logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger( ShapeDataSource.class );
    /**
     * Shape Data Source Support bean.
     */
    private final DataSourceSupport m_dataSourceSupport;
    /**
     * Shape Data Source lock.
     */
    private final Lock m_lock;


    /**
     * Construct a shape data source capable of serving shape data tables.
     *
     * @param dataSourceDefinition the given data source definition.
     */
    ShapeDataSource( IDataSourceDefinition dataSourceDefinition )
    {
        // A null definition is rejected here; ShapeDataProvider.openDataSource substitutes its
        // default definition before constructing one.
        ArgumentValidator.assertNotNullReference( "dataSourceDefinition", dataSourceDefinition );
        m_dataSourceSupport = new DataSourceSupport( dataSourceDefinition, LOG );
        m_lock = new ReentrantLock();
    }


    /*
     * (non-Javadoc)
     * @see "com.zalberio.midev.data.IDataSource#getDefinition()"
     */
    public IDataSourceDefinition getDefinition()
    {
        return m_dataSourceSupport.getDataSourceDefinition();
    }

    /*
     * (non-Javadoc)
     * @see "com.zalberio.midev.data.IDataSource#close()"
     */
    public void close()
    {
        // Repeated close calls return early, so this method clears the provider cache at most once
        // per instance.
        if ( isClosed() ) {
            return;
        }
        // Clearing the provider cache afterwards drops every cached data source, not just this
        // one, so later opens through the provider build new instances.
        m_dataSourceSupport.close();
        // now clear the system data source
        ShapeDataProvider.getInstance().clearDataSource();
    }

    /*
     * (non-Javadoc)
     * @see "com.zalberio.midev.data.IDataSource#isClosed()"
     */
    public boolean isClosed()
    {
        return m_dataSourceSupport.isClosed();
    }

    /*
     * (non-Javadoc)
     * @see "com.zalberio.midev.data.IDataSource#openTable(com.zalberio.midev.data.ITableDefinition)"
     */
    public IDataSourceTable openTable( ITableDefinition tableDefinition )
    {
        // Checked before taking the lock, so opening a table on a closed source fails without
        // waiting.
        m_dataSourceSupport.assertNotClosed();
        m_lock.lock();
        try {
            // The cast throws ClassCastException for any definition that is not a
            // ShapeTableDefinition.
            Key key = new Key( (ShapeTableDefinition) tableDefinition );
            // Look-up and add run under the same lock, so two threads opening equal definitions
            // receive the same ShapeTable rather than two.
            IDataSourceTable table = m_dataSourceSupport.getCachedTable( key );
            if ( table == null ) {
                table = new ShapeTable( (ShapeTableDefinition) tableDefinition, this );
                m_dataSourceSupport.add( key, table );
            }
            return table;
        } finally {
            // Released in finally, so a failing ShapeTable constructor does not leave the lock
            // held.
            m_lock.unlock();
        }
    }

    /*
     * (non-Javadoc)
     * @see "java.lang.Iterable#iterator()"
     */
    public Iterator<IDataSourceTable> iterator()
    {
        return m_dataSourceSupport.iterator();
    }

    /**
     * Shape Data Source Key.
     */
    private static final class Key implements DataSourceSupport.IKey
    {
        /**
         * Shape table definition.
         */
        private final ShapeTableDefinition m_tableDefinition;

        /**
         * Construct a shape data source key.
         *
         * @param shapeTableDefinition the given table definition.
         */
        public Key( ShapeTableDefinition shapeTableDefinition )
        {
            m_tableDefinition = shapeTableDefinition;
        }


        @Override
        public boolean equals( Object o )
        {
            if ( this == o ) {
                return true;
            }
            if ( o == null || getClass() != o.getClass() ) {
                return false;
            }

            Key key = (Key) o;

            // Equality rests entirely on ShapeTableDefinition.equals, so whether a cached table is
            // reused is decided there.
            if ( !m_tableDefinition.equals( key.m_tableDefinition ) ) {
                return false;
            }

            return true;
        }


        @Override
        public int hashCode()
        {
            // Must agree with equals, hence the same delegation to the table definition.
            return m_tableDefinition.hashCode();
        }

    }
}
