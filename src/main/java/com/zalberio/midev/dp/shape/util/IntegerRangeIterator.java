/*
 * Yields the integers from start up to maxValue, inclusive, in ascending order, refusing removal.
 * Both bounds must be at least 1.
 */
package com.zalberio.midev.dp.shape.util;

import com.zalberio.midev.util.ArgumentValidator;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntegerRangeIterator implements Iterator<Integer> {

    private final int m_maxValue;
    private int m_currentId;

    public IntegerRangeIterator(int start, int maxValue) {
        ArgumentValidator.assertNotOutOfRangeMinimum("start", start, 1);
        ArgumentValidator.assertNotOutOfRangeMinimum("maxValue", maxValue, 1);
        m_currentId = start;
        m_maxValue = maxValue;
    }

    @Override
    public boolean hasNext() {
        // Inclusive bound: start 3 and max 5 give 3, 4 and 5. A start above the maximum gives an
        // empty iteration.
        return m_currentId <= m_maxValue;
    }

    @Override
    public Integer next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Post-increment returns the current value and then moves on to the next one.
        return m_currentId++;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
