package com.zalberio.midev.data.range;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.util.Compare;
import com.zalberio.midev.feature.util.CompareResult;
import com.zalberio.midev.language.misql.ColumnSpecification;
import com.zalberio.midev.language.misql.ExpressionFactory;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.language.misql.OrderBySpecification;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Equal count range builder will try to create evenly-sized "bins".  That is to say it will
 * try to have all the ranges it defines contain approximately the same number of values.
 */
public final class EqualCountRangesBuilder implements IRangesBuilder {

    private static final IExpression[] EMPTY_EXPRESSION_ARRAY = new IExpression[0];
    /**
     * Index 0 serves two roles: the count is always the first expression queried in compute, and
     * the sorted search selects a single column, so both results sit at column 0.
     */
    private static final int COUNT_INDEX = 0;

    private final RangesBuilderSupport m_rangesBuilderSupport;
    private final IExpression m_minExpression;
    private final IExpression m_maxExpression;
    private final IExpression m_countExpression;

    /**
     * The MIN, MAX and COUNT queries are resolved once here by wrapping the expression text.
     * compute and getCount use copies or the resolved instance, not fresh text.
     */
    public EqualCountRangesBuilder(final ITable table, final String expression, final int numRanges)
    {
        m_rangesBuilderSupport = new RangesBuilderSupport(numRanges, table, expression);
        m_minExpression = m_rangesBuilderSupport.resolveExpression("MIN(" + expression + ")");
        m_maxExpression = m_rangesBuilderSupport.resolveExpression("MAX(" + expression + ")");
        m_countExpression = m_rangesBuilderSupport.resolveExpression("COUNT(" + expression + ")");
    }

    /**
     * Each aggregate expression is passed through ExpressionFactory.createCopy rather than shared
     * by reference with the builder being copied.
     */
    private EqualCountRangesBuilder(final EqualCountRangesBuilder toCopy)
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
        return new EqualCountRangesBuilder(this);
    }

    @Override
    public List<IExpression> getResolvedExpressions()
    {
        return Collections.singletonList(m_rangesBuilderSupport.getResolvedExpression());
    }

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

    @Override
    public void setNumRanges(int numRanges)
    {
        m_rangesBuilderSupport.setNumRanges(numRanges);
    }

    @Override
    public int getNumRanges()
    {
        return m_rangesBuilderSupport.getNumRanges();
    }

    @Override
    public long getCount()
    {
        final IFeature feature = m_rangesBuilderSupport.executeQueries(m_countExpression);

        // A null count column is reported as zero rather than read as a long.
        return feature.isNull(COUNT_INDEX) ? 0 : feature.getLong(COUNT_INDEX);
    }

    @Override
    public List<Range> compute()
    {
        // These are the possible bounds.
        final IAttributeValue customLowerBound = m_rangesBuilderSupport.getCustomLowerBound();
        final IAttributeValue customUpperBound = m_rangesBuilderSupport.getCustomUpperBound();
        RangeBuilderUtilities.validateBounds(customLowerBound, customUpperBound);

        // Amount to round the range bounds by.
        final double roundBy = m_rangesBuilderSupport.getRoundBy();

        // Need to generate Count of features.
        // If no bounds have been set then also need min and max of the expression.
        final List<IExpression> expressions = new ArrayList<IExpression>(3);
        // Count must be added first so it lands at COUNT_INDEX; min and max take whatever
        // positions follow it.
        expressions.add(ExpressionFactory.createCopy(m_countExpression));

        int minIndex;
        // MIN is queried only when no usable custom lower bound exists, and a bound object holding
        // a null value counts as unset. minIndex records the result column, with -1 meaning it was
        // not queried.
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

        final IFeature feature = m_rangesBuilderSupport.executeQueries(expressions.toArray(EMPTY_EXPRESSION_ARRAY));
        final long count = feature.getLong(COUNT_INDEX);
        // No values means no ranges. Returning here also keeps computeRanges from calling next()
        // on an empty iterator.
        if (count == 0)
        {
            return Collections.emptyList();
        }

        IAttributeValue lowerBound;
        if (minIndex != -1)
        {
            // Didn't have the custom lower bound so use the min as the lower bound.
            lowerBound = new AllType();
            lowerBound.setFromFeature(feature, minIndex, false);
        }
        else
        {
            lowerBound = customLowerBound;
        }

        IAttributeValue upperBound;
        if (maxIndex != -1)
        {
            // Didn't have the custom upper bound so use the max as the upper bound.
            upperBound = new AllType();
            upperBound.setFromFeature(feature, maxIndex, false);
        }
        else
        {
            upperBound = customUpperBound;
        }

        // The iterator is opened before the try, so dispose runs only on one that was created, and
        // it runs even if computing the ranges throws.
        final IAttributeIterator valueIterator = getSortedValueIterator();
        final List<Range> ranges;
        try
        {
            if (m_rangesBuilderSupport.isColumnNumeric())
            {
                // Round the lower bound down and upper bound up to ensure the range is slightly
                // bigger - just in case rounding causes ranges outside the custom boundaries to be
                // created.
                lowerBound = RangeBuilderUtilities.roundCopyDown(lowerBound, roundBy);
                upperBound = RangeBuilderUtilities.roundCopyUp(upperBound, roundBy);
            }

            ranges = computeRanges(getNumRanges(), lowerBound, upperBound, roundBy, valueIterator, count);
        }
        finally
        {
            valueIterator.dispose();
        }

        if (!allowEmptyRanges())
        {
            RangeBuilderUtilities.removeEmptyRanges(ranges, m_rangesBuilderSupport.getValues());
        }

        return ranges;
    }

    /**
     * Returns an iterator over the attribute values. The values will be sorted by
     * column value.
     *
     * The iterator should be disposed once it is no longer required as it may hold
     * references to native resources.
     *
     * @return Attribute value iterator.
     */
    public IAttributeIterator getSortedValueIterator()
    {
        // Rows are limited to the custom bounds and the ignored value is excluded, so the walk in
        // computeRanges only sees values the ranges are meant to cover.
        final IExpression where =
                RangeBuilderUtilities.buildWhereBoundedByExpression(
                    m_rangesBuilderSupport.getTable(),
                    m_rangesBuilderSupport.getResolvedExpression(),
                    this.getCustomLowerBound(),
                    this.getCustomUpperBound(),
                    this.getIgnoredValue(),
                    m_rangesBuilderSupport.getResolver(),
                    true,
                    true);

        final IExpression expr = m_rangesBuilderSupport.getResolvedExpression();
        // Selects only the ranged expression, ordered by itself. computeRanges relies on this
        // sorted order to find bin boundaries.
        final MISqlSearch search = MISqlSearch.search(
            Collections.singletonList(new ColumnSpecification(ExpressionFactory.createCopy(expr))),
            where,
            Collections.singletonList(new OrderBySpecification(ExpressionFactory.createCopy(expr))));

        // noinspection resource
        return new FeatureBasedAttributeIterator(
                m_rangesBuilderSupport.getTable().search(search, null), COUNT_INDEX);
    }


    /**
     * Create ranges which all have approximately the same number of discrete values.
     *
     * @param numBins number of bins to create
     * @param lowerBound starting value to start binning at
     * @param upperBound final value to finishing binning at
     * @param roundBy round the bins to
     * @param valueIterator iterator which can be called to get values in order
     * @param totalAt the number of lines in valueIterator
     * @return list of ranges
     */
    private List<Range> computeRanges(
            final int numBins,
            final IAttributeValue lowerBound,
            final IAttributeValue upperBound,
            final double roundBy,
            final IAttributeIterator valueIterator,
            final long totalAt)
    {
        // The first "leftOver" bins get one extra value each.
        final double leftOver = totalAt % numBins;

        // The number of values per bin.
        final double totalPerPass = Math.floor(totalAt / numBins);

        // Running target and running count of the values processed so far.
        double currentTotalAt = 0.0;
        // Example: 10 values in 3 bins gives leftOver 1 and totalPerPass 3, so the running targets
        // are 4 and 7 and the last bin takes the remaining 3. totalAt / numBins is integer
        // division, and a numBins of zero throws ArithmeticException from the modulus.
        double currentMatch = 0.0;

        // The bounds of the range being built; the first range starts at the lower bound.
        IAttributeValue currentLowerBound = lowerBound;
        // Starting the upper bound at lowerBound makes the first pass's lower bound equal to the
        // overall lower bound.
        IAttributeValue currentUpperBound = lowerBound;
        // One value is read before any check, so the iterator must not be empty. compute only
        // calls this when the count is non-zero.
        IAttributeValue currentValue = valueIterator.next();

        final List<Range> rangeList = new ArrayList<Range>(numBins);

        for (int i = 0; (i < numBins - 1); i ++)
        {
            // The target is cumulative rather than per bin, so duplicates skipped in an earlier
            // pass still count toward the later targets.
            currentTotalAt +=  (i < leftOver) ? totalPerPass + 1 : totalPerPass;
            currentLowerBound = currentUpperBound;

            do
            {
                // Process the same value until the value has the right number of objects
                // or the iterator has reached the end.
                ++currentMatch;

                if (!currentValue.isNull())
                {
                    // If it is a null value then just ignore it.
                    currentUpperBound = currentValue;

                    // On reaching the target the iterator is not advanced, so currentValue stays
                    // on the last value of this bin.
                    if ((currentMatch != currentTotalAt) && valueIterator.hasNext())
                    {
                        // When we have up to approximately the expected number of values we can
                        // stop searching. But if not then advance to the next value if there is one.
                        currentValue = valueIterator.next();
                    }
                }

            } while ((currentMatch < currentTotalAt) && valueIterator.hasNext());

            // Round this value to the nearest roundBy.
            if (!currentValue.isNull() && currentValue.getDataType().isNumeric())
            {
                // This rounds in place. currentUpperBound is usually the same object as
                // currentValue, so that value changes too. FeatureBasedAttributeIterator returns a
                // new object from each next(), so ranges already built keep their bounds.
                currentUpperBound.setDouble(RoundOff.roundNearest(currentUpperBound.getDouble(), roundBy));
            }

            // Skip all the values that are not greater than the current upper bound.
            while (valueIterator.hasNext())
            {
                // Values equal to the bound after rounding stay in the current bin and are counted
                // in currentMatch, so one value never spans two ranges.
                currentValue = valueIterator.next();
                if (!currentValue.isNull() && currentValue.getDataType().isNumeric())
                {
                    currentValue.setDouble(RoundOff.roundNearest(currentValue.getDouble(), roundBy));
                }

                // Only a strictly greater value ends the skip. It becomes this range's upper bound
                // and the next range's lower bound, and it is counted on the next pass.
                if (Compare.Compare(currentValue, currentUpperBound) == CompareResult.GREATER_THAN)
                {
                    // Now this value is "greater than" the current bounds so it can be added to the
                    // next range.
                    currentUpperBound = currentValue;
                    break;
                }
                else
                {
                    currentMatch ++;
                }
            }

            // Once the iterator is exhausted, later passes keep the same bounds and add ranges
            // whose lower and upper bounds match.
            rangeList.add(new Range(currentLowerBound, currentUpperBound));
        }

        // Final bin is from the current value to the maximum for the set.
        currentLowerBound = currentUpperBound;
        currentUpperBound = upperBound;
        rangeList.add(new Range(currentLowerBound, currentUpperBound));

        return rangeList;
    }

}
