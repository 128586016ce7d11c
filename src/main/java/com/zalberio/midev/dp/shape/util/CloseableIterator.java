/*
 * Wraps an iterator together with a separate resource so that callers can iterate and then release
 * the resource through one object. Iteration calls go to the wrapped iterator, and close goes to
 * the resource.
 */
package com.zalberio.midev.dp.shape.util;

import com.zalberio.midev.util.ArgumentValidator;

import java.io.Closeable;
import java.io.IOException;
import java.util.Iterator;

public final class CloseableIterator<E> implements ICloseableIterator<E> {

    private final Iterator<E> m_iterator;
    private final Closeable m_closeable;

    public CloseableIterator(Iterator<E> iterator, Closeable closeable) {
        ArgumentValidator.assertNotNullReference("iterator", iterator);
        m_iterator = iterator;
        // The resource may be null, in which case close does nothing; only the iterator is
        // required.
        m_closeable = closeable;
    }

    @Override
    public void close() throws IOException {
        if (m_closeable != null) {
            m_closeable.close();
        }
    }

    @Override
    public boolean hasNext() {
        return m_iterator.hasNext();
    }

    @Override
    public E next() {
        return m_iterator.next();
    }

    @Override
    public void remove() {
        // Whether removal works depends entirely on the wrapped iterator.
        m_iterator.remove();
    }
}
