package com.zalberio.midev.data.range;

import com.zalberio.midev.feature.IAttributeValue;

/**
 * Iterator over the values of a particular column in a table.
 */
public interface IAttributeIterator
{
    /**
     * Returns whether the iterator has a following attribute value.
     * 
     * @return <tt>true</tt> if the iterator has another element.
     */
    boolean hasNext();

    /**
     * Returns the attribute value of the next element in the iterator.
     * 
     * @return the next element in the iteration.
     */
    IAttributeValue next();

    /**
     * Disposes the iterator and releases any held resources.
     */
    void dispose();
}
