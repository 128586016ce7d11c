package com.zalberio.midev.data.range;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.language.misql.ExpressionFactory;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Range builder which creates ranges that all cover the same value range.
 */
public final class EqualRangesBuilder implements IRangesBuilder {

    private static final IExpression[] EMPTY_EXPRESSION_ARRAY = new IExpression[0];

    private final RangesBuilderSupport m_rangesBuilderSupport;
    private final IExpression m_minExpression;
    private final IExpression m_maxExpression;
    private final IExpression m_countExpression;

    /**
     * Creates an equal ranges builder which computes equal ranges using the specified expression
     * in the given table.
     *
     * @param table
     *        Table from which the ranges will be calculated.
     * @param expression
     *        An expression (as a String) which will be used to calculate the ranges.
     * @param numRanges
     *        Number of ranges that will be attempted to be calculated.
     */
    public EqualRangesBuilder(final ITable table, final String expression, final int numRanges)
    {
        m_rangesBuilderSupport = new RangesBuilderSupport(numRanges, table, expression);
        m_minExpression = m_rangesBuilderSupport.resolveExpression("MIN(" + expression + ")");
        m_maxExpression = m_rangesBuilderSupport.resolveExpression("MAX(" + expression + ")");
        m_countExpression = m_rangesBuilderSupport.resolveExpression("COUNT(" + expression + ")");
    }

    /**
     * Creates an equal ranges builder which is a deep copy of an existing equal ranges builder.
     *
     * @param toCopy
     *        Equal ranges builder to be copied. Must not be <code>null</code>.
     */
    public EqualRangesBuilder(final EqualRangesBuilder toCopy)
    {
        ArgumentValidator.assertNotNullReference("toCopy", toCopy);

        m_rangesBuilderSupport = new RangesBuilderSupport(toCopy.m_rangesBuilderSupport);
        m_minExpression = ExpressionFactory.createCopy(toCopy.m_minExpression);
        m_maxExpression = ExpressionFactory.createCopy(toCopy.m_maxExpression);
        m_countExpression = ExpressionFactory.createCopy(toCopy.m_countExpression);
    }

    @Override
    public IRangesBuilder getCopy()
    {
        return new EqualRangesBuilder(this);
    }

    @Override
    public List<IExpression> getResolvedExpressions()
    {
        return Collections.singletonList(m_rangesBuilderSupport.getResolvedExpression());
    }

    /**
     * Gets the table used to determine the ranges.
     *
     * @return The table used to determine the ranges.
     */
    @Override
    public ITable getTable()
    {
        return m_rangesBuilderSupport.getTable();
    }

    @Override
    public String getExpression()
    {
        return m_rangesBuilderSupport.getExpression();
    }

    @Override
    public IAttributeValue getCustomLowerBound()
    {
        return m_rangesBuilderSupport.getCustomLowerBound();
    }

    @Override
    public IAttributeValue getCustomUpperBound()
    {
        return m_rangesBuilderSupport.getCustomUpperBound();
    }

    @Override
    public IAttributeValue getIgnoredValue()
    {
        return m_rangesBuilderSupport.getIgnoredValue();
    }

    @Override
    public void setIgnoredValue(final IAttributeValue attributeValue)
    {
        m_rangesBuilderSupport.setIgnoredValue(attributeValue);
    }

    @Override
    public double getRoundBy()
    {
        return m_rangesBuilderSupport.getRoundBy();
    }

    @Override
    public void setRoundBy(final double value)
    {
        m_rangesBuilderSupport.setRoundBy(value);
    }

    @Override
    public void setAllowEmptyRanges(final boolean allowEmptyRanges)
    {
        m_rangesBuilderSupport.setAllowEmptyRanges(allowEmptyRanges);
    }

    @Override
    public boolean allowEmptyRanges()
    {
        return m_rangesBuilderSupport.allowEmptyRanges();
    }

    /**
     * Sets how many ranges will be calculated the next time the ranges builder is used.
     *
     * @param numRanges
     *        Number of ranges that will be calculated.
     */
    @Override
    public void setNumRanges(int numRanges)
    {
        m_rangesBuilderSupport.setNumRanges(numRanges);
    }

    /**
     * Gets the maximum number of ranges that will be calculated the next time this equal ranges
     * builder is used. The actual number of ranges returned may be less than this value if
     * empty ranges are not allowed and some of the calculated ranges are empty.
     *
     * @return The maximum number of ranges to be calculated when this ranges builder is used.
     */
    @Override
    public int getNumRanges()
    {
        return m_rangesBuilderSupport.getNumRanges();
    }

    /**
     * Gets the number of values of the expression in the table which is used to compute the
     * ranges for this ranges builder.
     */
    @Override
    public long getCount()
    {
        final IFeature feature = m_rangesBuilderSupport.executeQueries(m_countExpression);

        // Count is the only expression queried, so it sits at column 0. A null result is reported
        // as zero.
        return feature.isNull(0) ? 0 : feature.getLong(0);
    }

    /**
     * Computes the ranges based on the supplied table, expression, and settings.
     */
    @Override
    public List<Range> compute()
    {
        // Need the min and max values if a custom range was not specified or just the one which was
        // omitted.
        final IAttributeValue customLowerBound = m_rangesBuilderSupport.getCustomLowerBound();
        final IAttributeValue customUpperBound = m_rangesBuilderSupport.getCustomUpperBound();
        RangeBuilderUtilities.validateBounds(customLowerBound, customUpperBound);

        // No count is needed here, so the list holds at most min and max, and their indexes start
        // at 0.
        final List<IExpression> expressions = new ArrayList<IExpression>(2);

        int minIndex;
        // A bound object holding a null value is treated as unset, the same as a null reference.
        if (customLowerBound == null || customLowerBound.isNull())
        {
            minIndex = expressions.size();
            expressions.add(ExpressionFactory.createCopy(m_minExpression));
        }
        else
        {
            minIndex = -1;
        }

        int maxIndex;
        if (customUpperBound == null || customUpperBound.isNull())
        {
            maxIndex = expressions.size();
            expressions.add(ExpressionFactory.createCopy(m_maxExpression));
        }
        else
        {
            maxIndex = -1;
        }

        IAttributeValue lowerBound = customLowerBound;
        IAttributeValue upperBound = customUpperBound;

        // When both custom bounds are set, no query runs at all.
        if (!expressions.isEmpty())
        {
            final IFeature feature =
                m_rangesBuilderSupport.executeQueries(expressions.toArray(EMPTY_EXPRESSION_ARRAY));

            if (minIndex != -1)
            {
                // A null minimum or maximum yields an empty list rather than ranges built from a
                // null bound.
                if (feature.isNull(minIndex))
                {
                    return Collections.emptyList();
                }

                lowerBound = new AllType();
                lowerBound.setFromFeature(feature, minIndex, false);
            }

            if (maxIndex != -1)
            {
                if (feature.isNull(maxIndex))
                {
                    return Collections.emptyList();
                }

                upperBound = new AllType();
                upperBound.setFromFeature(feature, maxIndex, false);
            }
        }

        final double roundBy = getRoundBy();
        if (m_rangesBuilderSupport.isColumnNumeric())
        {
            // Round the lower bound down and upper bound up to ensure the range is slightly bigger -
            // just in case rounding causes ranges outside the custom boundaries to be created.
            lowerBound = RangeBuilderUtilities.roundCopyDown(lowerBound, roundBy);
            upperBound = RangeBuilderUtilities.roundCopyUp(upperBound, roundBy);
        }

        // Now we have a lower and an upper bound we can compute the ranges (if we have any).
        final List<Range> ranges =
                compute(
                    getNumRanges(),
                    roundBy,
                    upperBound,
                    lowerBound,
                    AttributeHandler.getHandler(m_rangesBuilderSupport.getExpressionType()));

        if (!allowEmptyRanges())
        {
            // If empty ranges are not allowed then we have to remove any empty ranges.
            RangeBuilderUtilities.removeEmptyRanges(ranges, m_rangesBuilderSupport.getValues());
        }

        return ranges;
    }

    /**
     * Create a set of equally spaced ranges with the specified configuration.
     *
     * @param numRanges the number of ranges to create at most.
     * @param roundBy value to round the bounds of the ranges to
     * @param upper final upper bound to get to
     * @param lower lower bound to start from
     * @param handler handler to deal with expression types
     * @return the newly created ranges
     */
    private static List<Range> compute(
            final int numRanges,
            final double roundBy,
            final IAttributeValue upper,
            final IAttributeValue lower,
            final AttributeHandler handler)
    {
        // numRanges must not be negative, since the list capacity is taken from it.
        final List<Range> result = new ArrayList<Range>(numRanges);
        final double upperBoundValue = handler.toDouble(upper);
        final double lowerBoundValue = handler.toDouble(lower);
        // Example: lower 0, upper 100 and 4 ranges give delta 25 and bounds 0, 25, 50, 75, 100
        // before rounding. A numRanges of zero divides a double by zero rather than throwing.
        final double delta = (upperBoundValue - lowerBoundValue) / numRanges;

        IAttributeValue lowerBound = handler.fromDouble(lowerBoundValue);
        // Only the upper end of each interior range is rounded. The first lower bound is used as
        // given, and the caller has already rounded it down for numeric columns.
        IAttributeValue upperBound = handler.fromDouble(handler.roundNearest(lowerBoundValue + delta, roundBy));

        // For one range the first computed upper bound is discarded, so the single range runs from
        // lower to upper. A numRanges of zero also takes this branch, so one range is still
        // returned.
        if (numRanges > 1)
        {
            result.add(new Range(lowerBound, upperBound));
        }
        else
        {
            // a single range is the last range, from the lower bound
            upperBound = lowerBound;
        }

        for (int i = 1; (i < numRanges - 1); i++)
        {
            lowerBound = upperBound;
            // Each bound adds delta to the previous rounded bound rather than to the start, so
            // rounding offsets carry forward into later bounds.
            upperBound = handler.fromDouble(handler.roundNearest(handler.toDouble(lowerBound) + delta, roundBy));

            result.add(new Range(lowerBound, upperBound));
        }

        // Don't forget that the last range needs its limits to match the limits from the selection...
        lowerBound = upperBound;
        // The final upper bound is not rounded here, so the last range ends exactly at the
        // selection limit even if the interior steps drifted.
        upperBound = handler.fromDouble(upperBoundValue);

        result.add(new Range(lowerBound, upperBound));
        return result;
    }
}
