package com.zalberio.midev.data.range;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.impl.AllType;

/**
 * Attribute value iterator based on a feature iterator.
 */
public final class FeatureBasedAttributeIterator implements IAttributeIterator
{
    private final IFeatureIterator m_iterator;
    private final int m_index;
    private final boolean m_skipNull;

    /**
     * Create an attribute value iterator from a column in a feature iterator,
     * with the skip-null setting enabled.
     * 
     * @param iterator feature iterator to iterator over
     * @param index index of the column containing the values to iterator over
     */
    public FeatureBasedAttributeIterator(final IFeatureIterator iterator, final int index)
    {
        this(iterator, index, true);
    }
    
    /**
     * Create an attribute value iterator from a column in a feature iterator. 
     * 
     * @param iterator feature iterator to iterator over
     * @param index index of the column containing the values to iterator over
     * @param skipNull skip-null setting held by this iterator
     */
    public FeatureBasedAttributeIterator(
           final IFeatureIterator iterator, final int index, final boolean skipNull)
    {
        m_iterator = iterator;
        m_index = index;
        m_skipNull = skipNull;
    }

    @Override
    public boolean hasNext()
    {
        return m_iterator.hasNext();
    }

    @Override
    public IAttributeValue next()
    {
        final IFeature feature = m_iterator.next();
        // A fresh AllType on every call lets callers keep or modify returned values.
        // EqualCountRangesBuilder rounds them in place and stores them as range bounds.
        final IAttributeValue attribute = new AllType();
        attribute.setFromFeature(feature, m_index, false);
        
        return attribute;
    }

    /**
     * The owner must call dispose once it is done with the iterator. EqualCountRangesBuilder does
     * this in a finally block.
     */
    @Override
    public void dispose()
    {
        // Dispose the encapsulated iterator.
        m_iterator.dispose();
    }

}
