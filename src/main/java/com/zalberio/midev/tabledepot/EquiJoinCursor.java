package com.zalberio.midev.tabledepot;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.engine.FeatureExpressionBindings;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.Compare;
import com.zalberio.midev.feature.util.CompareResult;
import com.zalberio.midev.language.misql.FeatureAttributeExpression;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.util.AggregateFeature;
import com.zalberio.midev.util.CursorSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

/**
 * An <code>EquiJoinCursor</code> is an <code>ICursor</code> that
 * represents a standard equijoin between two underlying cursors.
 * The attributes presented by the cursor are the result of the
 * join's projection. An equi-join compares the values returned
 * by two expressions. The two expressions are independent.
 * <p>
 * The equijoin expressions may only use data from one side of the join
 * or the other. For example, if T1 and T2 are two datasets, and
 * T1.A and T1.B are columns in T1, and T2.L is a column in T2,
 * then :
 * <ul>
 * <li>T1.B = UPPER(T1.A) - is valid (single-dataset)
 * <li>T2.L = T1.B - is invalid (multiple dataset)
 * </ul>
 */
public final
class EquiJoinCursor implements ICursor
{
    private final CursorSupport m_cursorSupport;

    /**
     * Both inputs are owned by this cursor, and dispose() disposes them. cursor2 must also support
     * previous() so it can be moved back over duplicate keys.
     */
    private final ICursor m_cursor1;
    private final ICursor m_cursor2;
    private final IExpression m_expression1;
    private final IExpression m_expression2;
    private final FeatureExpressionBindings m_bindings1 = new FeatureExpressionBindings();
    private final FeatureExpressionBindings m_bindings2 = new FeatureExpressionBindings();
    private final String m_description;
    private final AttributeDefinitionCollection m_attributeDefinitions1;
    private final AttributeDefinitionCollection m_attributeDefinitions2;

    /** The current feature of cursor 1 */
    private IFeature m_currentCursor1Feature;
    /**
     * The join key holders are mutable and are overwritten in place by every advance or retreat. A
     * key that must survive a move has to be evaluated into m_tempAttributeValue.
     */
    private AllType m_currentCursor1JoinAttributeValue;

    /** The current feature of cursor 2 */
    private IFeature m_currentCursor2Feature;
    private AllType m_currentCursor2JoinAttributeValue;

    private AllType m_tempAttributeValue;

    private IFeature m_next;

    /**
     * Construct an EquiJoinCursor from two input cursors, each with
     * an expression that will be used to calculate a join column for the
     * input cursor.
     * <pre>
     *   SELECT *
     *   FROM T1, T2
     *   WHERE LEFT(T1.A, 3) == ROUND(T2.B)
     * </pre>
     * In this example, T1 and T2 are the two input cursors, LEFT(A, 3)
     * is expression1, ROUND(B) is expression2. The resulting joined values
     * will contain the attributes from T1 and the attributes from T2.<br>
     * Note that this constructor does not automatically sort the two input
     * cursors. The input cursors should already be ordered by their join
     * expression, as the join is performed using an order-preserving algorithm.
     *
     * @param cursor1 a cursor
     * @param cursor2 a cursor
     * @param expression1 the expression calculated for each
     *        feature of <code>cursor1</code>
     * @param expression2 the expression calculated for each
     *        feature of <code>cursor2</code>
     */
    public EquiJoinCursor(final ICursor cursor1, final ICursor cursor2,
                          final IExpression expression1, final IExpression expression2)
    {
        m_cursor1 = cursor1;
        m_cursor2 = cursor2;
        m_cursorSupport = new CursorSupport(this);
        m_description = null;
        m_attributeDefinitions1 = buildAttributeDefinitions(m_cursor1);
        m_attributeDefinitions2 = buildAttributeDefinitions(m_cursor2);
        m_expression1 = expression1;
        m_expression2 = expression2;

        AttributeType dataType1 = m_expression1.getValueType();
        AttributeType dataType2 = m_expression2.getValueType();
        // Incomparable key types raise IllegalArgumentException before either input is moved.
        validateJoin(dataType1, dataType2);

        m_currentCursor1JoinAttributeValue = new AllType();
        m_currentCursor2JoinAttributeValue = new AllType();
        m_tempAttributeValue = new AllType();

        // Must run before the first advance, because advancing evaluates the join expressions
        // through these bindings.
        establishBindings();

        // Get first feature from each cursor.
        if (m_currentCursor1Feature == null) {
            if (m_cursor1.hasNext()) {
                advanceCursor1();
            }
        }
        if (m_currentCursor2Feature == null) {
            if (m_cursor2.hasNext()) {
                advanceCursor2();
            }
        }
        // If either input is empty, the join has no rows.
        if ((m_currentCursor1Feature == null) ||
                (m_currentCursor2Feature == null)) {
            m_next = null;
        } else {
            // Advance the cursors until we find a match.
            _next(true);
        }
    }

    // Validate this join expressions.
    private static
    void validateJoin(final AttributeType dataType1, final AttributeType dataType2) {
        if (!Compare.isComparable(dataType1, dataType2)) {
            throw new IllegalArgumentException(
                "Equijoin must use ordered, comparable types for join columns. ["
                + dataType1 + "," + dataType2 + "]");
        }
    }

    /**
     * Copies the input's definitions at construction time.
     */
    private AttributeDefinitionCollection buildAttributeDefinitions(final ICursor cursor) {
        List<IAttributeDefinition> result = new ArrayList<IAttributeDefinition>();
        for (IAttributeDefinition definition : cursor.getAttributeDefinitions()) {
            result.add(definition);
        }
        return new AttributeDefinitionCollection(result);
    }

    /**
     * Get the cursor's attribute definitions. The projection
     * is the ordered accumulation of attribute definitions
     * defined by the underlying join input cursors.
     */
    public AttributeDefinitionCollection getAttributeDefinitions() {
        // Builds a new collection on each call, with side 1 attributes followed by side 2
        // attributes. Callers can change it without affecting the cursor.
        AttributeDefinitionCollection result = new AttributeDefinitionCollection(m_attributeDefinitions1);
        ListIterator<IAttributeDefinition> i = m_attributeDefinitions2.listIterator();
        while (i.hasNext()) {
            result.add(i.next());
        }
        return result;
    }
    


    /**
     * @see com.zalberio.midev.data.ICursor#isScrollable
     */
    public boolean isScrollable() {return false;}

    /**
     * @see com.zalberio.midev.data.ICursor#hasPrevious
     */
    public boolean hasPrevious () {return false;}


    /**
     * @see com.zalberio.midev.data.ICursor#previous
     */
    public IFeature previous() {
        m_cursorSupport.assertHasPrevious();

        return null;
    }

    /**
     * @see com.zalberio.midev.data.ICursor#isRewindable
     */
    public boolean isRewindable() {
        return false;
    }

    /**
     * @see com.zalberio.midev.data.ICursor#rewind
     */
    public void rewind() {
        m_cursorSupport.assertRewindable();

        /* NOP */
    }
    
    /**
     * Return the next matching joined feature. Note that the join will
     * return <i>transient</i> features whose life-cycle will expire
     * upon the next call to <code>next()</code>.
     *
     * @return next joined transient feature
     */
    public IFeature next () {
        m_cursorSupport.assertNotDisposed();

        IFeature next = m_next;
        _next(false);

        return next;
    }

    /**
     * This is a merge join over inputs sorted by their keys. With initial set, the current pair
     * has not been returned yet, so the search starts from it. Otherwise the pair just returned is
     * moved past first.
     */
    private
    void _next(final boolean initial) {

        // Advance the cursors until criteria are met.
        if (!initial) {
            // After a match, the next cursor2 feature may share the key, so it is tried before
            // cursor1 moves.
            if ((compareCurrentFeatures() == CompareResult.EQUAL) && m_cursor2.hasNext()) {
                advanceCursor2();
            } else {
                // Moving cursor1 means starting the cursor2 pairing over. For example, with
                // cursor1 keys (5, 5) and cursor2 keys (5, 5, 7), the second 5 on the left must
                // meet both 5s on the right again, giving four rows in total.
                if (m_cursor1.hasNext()) {
                    advanceCursor1();
                    // Reposition cursor2 to the first feature with a
                    // join column matching the current cursor1 join column.
                    rewindCursor2ToFirstMatch();
                } else {
                    m_next = null;
                    return;
                }
            }
        }

        CompareResult comp;
        while ((comp = compareCurrentFeatures()) != CompareResult.EQUAL) {
            if ((comp == CompareResult.LESS_THAN) && m_cursor1.hasNext()) {
                // The key of the cursor1 feature being left is recomputed into the scratch holder,
                // because advanceCursor1 overwrites m_currentCursor1JoinAttributeValue in place.
                IFeature currentFeature = m_currentCursor1Feature.isTransient() ? m_currentCursor1Feature.getCopy() : m_currentCursor1Feature;
                m_bindings1.bind(currentFeature);
                m_tempAttributeValue.setNull();
                m_expression1.evaluate(m_tempAttributeValue);
                m_bindings1.unbind();

                advanceCursor1();
                
                // Have to reset cursor2 if we hit a match.
                CompareResult tempResult =
                    Compare.Compare(m_currentCursor1JoinAttributeValue, m_tempAttributeValue);
                // The new cursor1 key repeats the old one, so cursor2 is moved back to the start
                // of that key.
                if (tempResult == CompareResult.EQUAL) {
                    rewindCursor2ToFirstMatch();
                }
            } else if ((comp == CompareResult.GREATER_THAN) && m_cursor2.hasNext()) {
                // Here cursor2's key is null and cursor1's key is not. Cursor1 is advanced instead
                // of cursor2, and a null cursor1 key at that point ends the join.
                if (m_currentCursor2JoinAttributeValue.isNull()) {
                    // cursor2 not advancing with null join column...
                    // so advance cursor1.
                    if (m_cursor1.hasNext()) {
                        advanceCursor1();
                        if (m_currentCursor1JoinAttributeValue.isNull()) {
                            m_next = null;
                            return;
                        } else {
                            rewindCursor2ToFirstMatch();
                        }
                    } else {
                        m_next = null;
                        return;
                    }
                } else {
                    advanceCursor2();
                }
            } else if ((comp == CompareResult.NOT_EQUAL) &&
                       (m_cursor1.hasNext() || m_cursor2.hasNext())) {
                if (m_cursor1.hasNext()) {
                    advanceCursor1();
                }
                if (m_cursor2.hasNext()) {
                    advanceCursor2();
                }
            } else {
                // The side that would have to move is exhausted, so no further match exists.
                m_next = null;
                return;
            }
        }
        // The current features are not copied, so each result shares the inputs' features. This is
        // why next() documents transient results.
        IFeature[] features = new IFeature[] {
            m_currentCursor1Feature,
            m_currentCursor2Feature
        };
        m_next = new AggregateFeature(Arrays.asList(features), m_description);
    }

    /**
     * Steps cursor2 back while its key equals cursor1's key, then forward once, leaving it on the
     * first equal feature. At the start of cursor2 it stays on the first feature.
     */
    private
    void rewindCursor2ToFirstMatch() {
        if (m_cursor2.hasPrevious()) {
            retreatCursor2();
        }

        if (m_cursor2.hasPrevious()) {
            do {
                retreatCursor2();
            } while ((compareCurrentFeatures() == CompareResult.EQUAL) &&
                     m_cursor2.hasPrevious());
            if (m_cursor2.hasPrevious()) {
                advanceCursor2();
            }
        }
    }
    
    private
    void retreatCursor2 () {
        m_currentCursor2Feature = m_cursor2.previous();
        m_bindings2.bind(m_currentCursor2Feature);
        m_currentCursor2JoinAttributeValue.setNull();
        m_expression2.evaluate(m_currentCursor2JoinAttributeValue);
        m_bindings2.unbind();
    }

    private
    void advanceCursor2 () {
        m_currentCursor2Feature = m_cursor2.next();
        m_bindings2.bind(m_currentCursor2Feature);
        m_currentCursor2JoinAttributeValue.setNull();
        m_expression2.evaluate(m_currentCursor2JoinAttributeValue);
        m_bindings2.unbind();
    }

    private
    void advanceCursor1 () {
        m_currentCursor1Feature = m_cursor1.next();
        m_bindings1.bind(m_currentCursor1Feature);
        m_currentCursor1JoinAttributeValue.setNull();
        m_expression1.evaluate(m_currentCursor1JoinAttributeValue);
        m_bindings1.unbind();
    }

    private
    CompareResult compareCurrentFeatures() {
        // Nulls order below every value. A null only on side 1 gives LESS_THAN, which advances
        // cursor1, and a null only on side 2 gives GREATER_THAN.
        boolean cursor1JoinIsNull = m_currentCursor1JoinAttributeValue.isNull();
        boolean cursor2JoinIsNull = m_currentCursor2JoinAttributeValue.isNull();
        if (cursor1JoinIsNull && !cursor2JoinIsNull) {
            return CompareResult.LESS_THAN;
        }
        if (cursor2JoinIsNull && !cursor1JoinIsNull) {
            return CompareResult.GREATER_THAN;
        }
        if (cursor1JoinIsNull && cursor2JoinIsNull) {
            return CompareResult.NOT_EQUAL;
        }
        return Compare.Compare(m_currentCursor1JoinAttributeValue,
                               m_currentCursor2JoinAttributeValue);
    }

    /**
     * Dispose this cursor and release all resources.
     */
    public
    void dispose () {
        m_next = null;
        m_cursor1.dispose();
        m_cursor2.dispose();
        m_cursorSupport.setDisposed(true);
    }

    /**
     * @see com.zalberio.midev.data.ICursor#isDisposed
     */
    public boolean isDisposed () {
        return m_cursorSupport.isDisposed();
    }
    
    /**
     * This class's features are always transient
     */
    public boolean isTransient() {
        return true;
    }

    /**
     * @see com.zalberio.midev.data.ICursor#hasNext
     */
    public boolean hasNext () {
        return m_next != null;
    }

    private void establishBindings() {
        bindExpression(m_expression1, m_attributeDefinitions1, m_bindings1);
        bindExpression(m_expression2, m_attributeDefinitions2, m_bindings2);
    }

    /**
     * Walks the expression tree and binds each attribute leaf to the column index of its name on
     * this side. If this side lacks the name, IllegalStateException is raised, which rejects
     * expressions that use the other dataset.
     */
    private void bindExpression(final IExpression expression,
                                final AttributeDefinitionCollection attributeDefinitions,
                                final FeatureExpressionBindings bindings) {
        if (expression instanceof FeatureAttributeExpression) {
            FeatureAttributeExpression featureAttributeExpression = (FeatureAttributeExpression)expression;
            String attributeName = featureAttributeExpression.getAttributeDefinition().getName();
            int i = attributeDefinitions.indexOf(attributeName);
            if (i == -1) {
                throw new IllegalStateException();
            }
            bindings.add(featureAttributeExpression, i);
        } else {
            for (int i = 0; i < expression.getChildren().size(); i++) {
                bindExpression(expression.getChildren().get(i), attributeDefinitions, bindings);
            }
        }
    }
}
