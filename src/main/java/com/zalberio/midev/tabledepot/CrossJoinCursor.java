/*
 * Yields every combination of one feature from each input cursor, as one aggregate feature per
 * combination. The constructor loads the first feature of each input into a slot list and builds
 * the first aggregate. Each next() returns that prepared aggregate, then calls _next(0) to build
 * the following one. The first cursor turns fastest, and is rewound whenever a later cursor moves
 * on. An input that is empty at construction yields no rows, though the attribute definitions
 * still cover every input.
 */
package com.zalberio.midev.tabledepot;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.util.AggregateFeature;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.CursorSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * A <code>CrossJoinCursor</code> represents a cross join between
 * multiple underlying cursors. The attributes presented by the cursor
 * are the result of the join's projection.
 */
public final
class CrossJoinCursor implements ICursor
{
    private final CursorSupport m_cursorSupport;
    private final List<ICursor> m_cursors;
    /**
     * Current feature of each input, at the same index as its cursor in m_cursors; _next replaces
     * slots in place.
     */
    private final List<IFeature> m_features;
    /**
     * Aggregate the next call to next() returns, or null once combinations run out; hasNext tests
     * only this.
     */
    private IFeature m_nextFeature;
    private final AttributeDefinitionCollection m_attributeDefinitions;

    private final String m_description;
    private boolean m_hasPrevious;

    /**
     * Construct a new <code>CrossJoinCursor</code>
     * @param cursors the cursors to join.
     * @param description the description given to the joined features.
     */
    public CrossJoinCursor(final List<ICursor> cursors, final String description) {
        ArgumentValidator.assertNotNullReference("cursors", cursors);
        m_cursorSupport = new CursorSupport(this);
        m_description = description;
        m_hasPrevious = false;


        // The list is copied, so later changes to the caller's list do not change which cursors
        // are joined or disposed.
        m_cursors = new ArrayList<ICursor>(cursors);
        m_features = new ArrayList<IFeature>(cursors.size());
        boolean isEmpty = false;
        for (ICursor cursor : cursors) {
            //
            // In the case where one of the input cursors
            //  has no features, its metadata is all
            //  we have to retain for the join results.
            //
            if (cursor.hasNext()) {
                IFeature feature = cursor.next();
                // A transient feature expires when its cursor moves on, so a copy is kept because
                // returned aggregates still hold it afterwards.
                if (feature.isTransient()) {
                    feature = feature.getCopy();
                }
                m_features.add(feature);
            } else {
                // An empty feature holding only this cursor's attribute definitions fills the
                // slot, so the aggregate below still carries its columns.
                IFeatureMetadata featureMetadata = new FeatureMetadata(cursor.getAttributeDefinitions());
                Feature feature = new Feature(featureMetadata);
                m_features.add(feature);
                isEmpty = true;
            }
        }
        // Each aggregate gets its own copy of the slot list, so later set calls on m_features
        // leave returned rows unchanged.
        m_nextFeature = new AggregateFeature(new ArrayList<IFeature>(m_features), m_description);
        // Read before m_nextFeature may be cleared, so getAttributeDefinitions works even for an
        // empty join.
        m_attributeDefinitions = m_nextFeature.getMetadata().getAttributeDefinitions();
        if (isEmpty) {
            // a cross join with an empty input has no rows
            m_nextFeature = null;
        }
    }

    /**
     * @see com.zalberio.midev.data.ICursor#getAttributeDefinitions
     */
    public AttributeDefinitionCollection getAttributeDefinitions() {
        m_cursorSupport.assertNotDisposed();

        return m_attributeDefinitions;
    }

    /**
     * This class does not support scrolling APIs.
     */
    public boolean isScrollable() {
        m_cursorSupport.assertNotDisposed();

        return false;
    }

    /**
     * @see com.zalberio.midev.data.ICursor#hasPrevious
     */
    public boolean hasPrevious() {
        m_cursorSupport.assertNotDisposed();

        return m_hasPrevious;
    }

    /**
     * @see com.zalberio.midev.data.ICursor#previous
     */
    public IFeature previous() {
        m_cursorSupport.assertHasPrevious();

        throw new UnsupportedOperationException();
    }

    /**
     * @see com.zalberio.midev.data.ICursor#isRewindable
     */
    public boolean isRewindable() {
        m_cursorSupport.assertNotDisposed();

        return false;
    }

    /**
     * @see com.zalberio.midev.data.ICursor#rewind
     */
    public void rewind() {
        throw new UnsupportedOperationException();
    }

    /**
     * @see com.zalberio.midev.data.ICursor#hasNext
     */
    public boolean hasNext() {
        m_cursorSupport.assertNotDisposed();

        return (m_nextFeature != null);
    }

    /**
     * @see com.zalberio.midev.data.ICursor#next
     */
    public IFeature next() {
        m_cursorSupport.assertHasNext();

        m_hasPrevious = true;
        IFeature nextFeature = m_nextFeature;
        // Runs after the current row is saved, because _next overwrites m_nextFeature.
        _next(0);
        return nextFeature;
    }

    /**
     * @see com.zalberio.midev.data.ICursor#dispose
     */
    public void dispose() {
        if (m_cursorSupport.isDisposed()) {
            return;
        }

        // Each dispose is wrapped on its own, so one failure does not stop the rest.
        for (ICursor cursor : m_cursors) {
            try {
                cursor.dispose();
            } catch(Exception ex) {
                //
                // Can't do much here
                //
            }
        }
        m_cursorSupport.setDisposed(true);
    }

    /**
     * @see com.zalberio.midev.data.ICursor#isDisposed
     */
    public boolean isDisposed() {
        return m_cursorSupport.isDisposed();
    }

    /**
     * This class's features are never transient
     */
    public boolean isTransient() {
        m_cursorSupport.assertNotDisposed();

        return false;
    }

    /**
     * Advances the slot at index; if that cursor is exhausted, it first advances index+1, and only
     * on success rewinds this cursor and takes its first feature. For A(a1,a2) and B(b1,b2): after
     * [a2,b1], B moves to b2 and A rewinds, giving [a1,b2]; after [a2,b2], nothing remains, so
     * four rows in all.
     */
    private
    void _next(final int index) {
        // The null passes back up the recursion, so no caller rewinds; the last cursor is thus
        // never rewound. With no cursors at all, this fires on the first next(), so one empty
        // aggregate is returned.
        if (index == m_cursors.size()) {
            m_nextFeature = null;
            return;
        } else {
            ICursor cursor = m_cursors.get(index);

            if (cursor.hasNext()) {
                IFeature nextFeature = cursor.next();
                if (nextFeature.isTransient()) {
                    nextFeature = nextFeature.getCopy();
                }
                m_features.set(index, nextFeature);
                m_nextFeature = new AggregateFeature(new ArrayList<IFeature>(m_features), m_description);
            } else {
                _next(index+1);
                if (m_nextFeature == null) {
                    return;
                } else {
                    cursor.rewind();
                    if (cursor.hasNext()) {
                        IFeature nextFeature = cursor.next();
                        if (nextFeature.isTransient()) {
                            nextFeature = nextFeature.getCopy();
                        }
                        m_features.set(index, nextFeature);
                        m_nextFeature = new AggregateFeature(new ArrayList<IFeature>(m_features), m_description);
                    }
                }
            }
            m_nextFeature = new AggregateFeature(new ArrayList<IFeature>(m_features), m_description);
        }
    }
}
