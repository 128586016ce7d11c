package com.zalberio.midev.dp.memory;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.impl.FeatureCollection;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.util.CursorSupport;

import java.util.List;

/**
 * Represents a MemoryCursor reading features from a MemoryTable, either
 * the whole feature collection of the table or a given result set.
 */
public final class MemoryCursor implements ICursor {

    //Position before the first record
    private static final int BEFORE_FETCH = -1;

    //the position of the first row
    private static final int FIRST_ROW = 0;

    // Length of the result set fetched by this cursor
    private final int m_count;

    //Table that owns this cursor
    private MemoryTable m_table;

    private final AttributeDefinitionCollection m_attributeDefinitions;

    // current position of the cursor
    private int m_curPos = BEFORE_FETCH;

    // features to iterate over; when null the table's feature collection is used
    private List<IFeature> m_resultSet;

    //helper class that provides default
    //implementations for repetitive
    //details of sub-class implementations
    private final CursorSupport m_cursorSupport;

    /**
     * Creates a new MemoryCursor object over all features of the table.
     */
    MemoryCursor(MemoryTable table, AttributeDefinitionCollection attributeDefinitions) {
        m_attributeDefinitions = attributeDefinitions;
        FeatureCollection fc = table.getFeatureCollection();
        // The row count is read once and narrowed to int, so rows added to the table later are not
        // reached.
        m_count = (int)fc.getMetadata().getCount();
        m_table = table;
        m_cursorSupport = new CursorSupport(this);
    }

    MemoryCursor(MemoryTable table, List<IFeature> resultSet, AttributeDefinitionCollection attributeDefinitions) {
        m_attributeDefinitions = attributeDefinitions;
        m_resultSet = resultSet;
        // The count is fixed at construction from the result set's size.
        m_count = resultSet.size();
        m_table = table;
        m_cursorSupport = new CursorSupport(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IFeature next() {
        // The position moves only after the check passes, so a failed call leaves the cursor where
        // it was.
        m_cursorSupport.assertHasNext();
        m_curPos++;
        return getCurrentFeature();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasNext() {
        m_cursorSupport.assertNotDisposed();
        // With a count of 3, positions 0 to 2 are valid: from -1, 0 or 1 there is a next row, from
        // 2 there is none.
        return (m_curPos + 1) < m_count;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AttributeDefinitionCollection getAttributeDefinitions() {
        m_cursorSupport.assertNotDisposed();
        return m_attributeDefinitions;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isScrollable() {
        m_cursorSupport.assertNotDisposed();
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasPrevious() {
        m_cursorSupport.assertNotDisposed();
        // False before the first fetch and on the first row, since stepping back from either
        // leaves the valid range.
        return !(m_curPos == BEFORE_FETCH || m_curPos == FIRST_ROW);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IFeature previous() {
        m_cursorSupport.assertHasPrevious();
        m_curPos--;
        return getCurrentFeature();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRewindable() {
        m_cursorSupport.assertNotDisposed();
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void rewind() {
        m_cursorSupport.assertNotDisposed();
        // Returns to before the first row, so the next call to next yields row 0 again.
        m_curPos = BEFORE_FETCH;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() {
        if(!isDisposed()){
            m_cursorSupport.setDisposed(true);
        }
        // The table is notified only while open; clearing m_table below stops a repeated dispose
        // from notifying twice.
        if(m_table != null && !m_table.isClosed()){
            m_table.disposeIteratorNotified(this);
        }
        m_table = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDisposed() {
        return m_cursorSupport.isDisposed();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isTransient() {
        return true;
    }

    private IFeature getCurrentFeature() {
        // Without a result set, each call reads the table's collection through m_table, which
        // dispose clears.
        return (m_resultSet != null) ? m_resultSet.get(m_curPos) : m_table.getFeatureCollection().get(m_curPos);
    }
}
