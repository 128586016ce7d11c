package com.zalberio.midev.tabledepot;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * Feature cursor wrapper to multiply the number of features in each cursor and
 * position by a supplied value. So a multiplier of 2 would cause:
 * <pre>
 *     1, 2, 3, 4 etc
 * to result in
 *     1, 1, 2, 2, 3, 3, 4, 4, etc
 * </pre>
 * and so on.
 */
final class MultiplierCursor implements ICursor {

    /** the wrapped cursor. */
    private final ICursor m_cursor;

    /** the multiplier. */
    private final long m_multiplier;

    /** the counter. */
    private long m_count;

    /** the previous feature. */
    private IFeature m_prevFeature;

    /** the next feature. */
    private IFeature m_nextFeature;

    /**
     * Construct a new MultiplierCursor over the specified cursor with the specified multiplier.
     *
     * @param cursor the underlying cursor.
     * @param multiplier the multiplier, must be at least 1.
     */
    public MultiplierCursor(ICursor cursor, long multiplier) {
        ArgumentValidator.assertNotNullReference("cursor", cursor);
        // A multiplier of 1 passes each feature through once.
        ArgumentValidator.assertNotOutOfRangeMinimum("multiplier", multiplier, 1.0);
        m_cursor = cursor;
        m_multiplier = multiplier;
        m_count = 0;
        // m_nextFeature always holds the feature that next() will return, or null at the end.
        // m_count is how many times it has been returned so far.
        _next();
        m_prevFeature = null;
    }

    public AttributeDefinitionCollection getAttributeDefinitions() {
        return m_cursor.getAttributeDefinitions();
    }

    public boolean isScrollable() {
        return m_cursor.isScrollable();
    }

    public boolean hasPrevious() {
        return m_prevFeature != null;
    }

    public IFeature previous() {
        IFeature prevFeature = (m_cursor.isTransient() ? m_prevFeature.getCopy() : m_prevFeature);
        m_nextFeature = m_prevFeature;
        m_count--;
        if (m_count == 0) {
            _prev();
            m_count = m_multiplier;
        }
        return prevFeature;
    }

    public boolean isRewindable() {
        return m_cursor.isRewindable();
    }

    /**
     * This resets to the same state the constructor sets up, with the first feature prefetched and
     * no previous feature.
     */
    public void rewind() {
        m_cursor.rewind();
        m_count = 0;
        m_prevFeature = null;
        _next();
    }

    public boolean hasNext() {
        return (m_nextFeature != null);
    }

    public IFeature next() {
        // Transient features are copied, so each repeat is a separate object. This is why
        // isTransient() returns false.
        IFeature nextFeature = (m_nextFeature.isTransient() ? m_nextFeature.getCopy() : m_nextFeature);
        m_count++;
        // The underlying cursor advances only after the last repeat. With multiplier 3, m_count
        // goes 1, 2, 3, then the next feature is fetched and m_count is reset to 0.
        if (m_count == m_multiplier) {
            _next();
            m_count = 0;
        }
        return nextFeature;
    }

    public void dispose() {
        m_cursor.dispose();
    }

    public boolean isDisposed() {
        return m_cursor.isDisposed();
    }

    public boolean isTransient() {
        return false;
    }

    /**
     * Move to the next feature.
     */
    private void _next() {
        m_nextFeature = (m_cursor.hasNext() ? m_cursor.next() : null);
    }

    /**
     * Move to the previous feature.
     */
    private void _prev() {
        m_prevFeature = (m_cursor.hasPrevious() ? m_cursor.previous() : null);
    }
}
