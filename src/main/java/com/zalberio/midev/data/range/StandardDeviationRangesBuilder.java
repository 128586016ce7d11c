/*
 * Splits the values of one table expression into a requested number of ranges, each one standard
 * deviation wide and centred on the mean. Shared support state holds the table, expression, range
 * count, custom bounds, rounding step, ignored value and empty-range setting. For numeric columns,
 * compute runs a single aggregate query for STDDEV, AVG and any missing MIN or MAX, then rounds
 * the bounds outward. For other columns it still queries MIN and MAX, but gets the mean and
 * deviation by iterating the values through a type-specific handler. The ranges are laid out
 * around the mean, clipped to the bounds, stretched to cover them, and optionally pruned of empty
 * ranges.
 */
package com.zalberio.midev.data.range;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.util.Compare;
import com.zalberio.midev.feature.util.CompareResult;
import com.zalberio.midev.language.misql.ExpressionFactory;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.MathUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StandardDeviationRangesBuilder implements IRangesBuilder {
    /**
     * Typed template for turning the expression list into an array before executing the queries.
     */
    private static final IExpression[] EMPTY_EXPRESSION_ARRAY = new IExpression[0];

    /**
     * Fixed result positions for numeric columns, because compute always queues STDDEV first and
     * AVG second before any MIN or MAX.
     */
    private static final int STDDEV_INDEX = 0;
    private static final int AVG_INDEX = 1;

    private final RangesBuilderSupport m_rangesBuilderSupport;
    private final IExpression m_minExpression;
    private final IExpression m_maxExpression;
    private final IExpression m_stdDevExpression;
    private final IExpression m_avgExpression;
    private final IExpression m_countExpression;

    public StandardDeviationRangesBuilder(ITable table, String expression, int numRanges) {
        // The support object holds the table, expression and range count that every other method
        // reads and changes.
        m_rangesBuilderSupport = new RangesBuilderSupport(numRanges, table, expression);

        m_minExpression = m_rangesBuilderSupport.resolveExpression("MIN(" + expression + ")");
        m_maxExpression = m_rangesBuilderSupport.resolveExpression("MAX(" + expression + ")");
        m_countExpression = m_rangesBuilderSupport.resolveExpression("COUNT(" + expression + ")");
        // STDDEV and AVG are resolved only for numeric columns; otherwise they stay null, and
        // compute checks isColumnNumeric before touching them.
        if (m_rangesBuilderSupport.isColumnNumeric()) {
            m_stdDevExpression = m_rangesBuilderSupport.resolveExpression("STDDEV(" + expression + ")");
            m_avgExpression = m_rangesBuilderSupport.resolveExpression("AVG(" + expression + ")");
        } else {
            m_stdDevExpression = null;
            m_avgExpression = null;
        }
    }

    private StandardDeviationRangesBuilder(StandardDeviationRangesBuilder toCopy) {
        ArgumentValidator.assertNotNullReference("toCopy", toCopy);

        // The support state and each stored expression go through their copy routines, so getCopy
        // returns a builder whose settings can be changed apart from this one.
        m_rangesBuilderSupport = new RangesBuilderSupport(toCopy.m_rangesBuilderSupport);

        m_minExpression = ExpressionFactory.createCopy(toCopy.m_minExpression);
        m_maxExpression = ExpressionFactory.createCopy(toCopy.m_maxExpression);
        m_stdDevExpression = ExpressionFactory.createCopy(toCopy.m_stdDevExpression);
        m_avgExpression = ExpressionFactory.createCopy(toCopy.m_avgExpression);
        m_countExpression = ExpressionFactory.createCopy(toCopy.m_countExpression);
    }

    @Override
    public IRangesBuilder getCopy() {
        return new StandardDeviationRangesBuilder(this);
    }

    @Override
    public List<IExpression> getResolvedExpressions() {
        return Collections.singletonList(m_rangesBuilderSupport.getResolvedExpression());
    }

    @Override
    public ITable getTable() {
        return m_rangesBuilderSupport.getTable();
    }

    @Override
    public String getExpression() {
        return m_rangesBuilderSupport.getExpression();
    }

    @Override
    public IAttributeValue getCustomLowerBound() {
        return m_rangesBuilderSupport.getCustomLowerBound();
    }

    @Override
    public IAttributeValue getCustomUpperBound() {
        return m_rangesBuilderSupport.getCustomUpperBound();
    }

    @Override
    public IAttributeValue getIgnoredValue() {
        return m_rangesBuilderSupport.getIgnoredValue();
    }

    @Override
    public void setIgnoredValue(IAttributeValue attributeValue) {
        m_rangesBuilderSupport.setIgnoredValue(attributeValue);
    }

    @Override
    public double getRoundBy() {
        return m_rangesBuilderSupport.getRoundBy();
    }

    @Override
    public void setRoundBy(double value) {
        m_rangesBuilderSupport.setRoundBy(value);
    }

    @Override
    public void setAllowEmptyRanges(boolean allowEmptyRanges) {
        m_rangesBuilderSupport.setAllowEmptyRanges(allowEmptyRanges);
    }

    @Override
    public boolean allowEmptyRanges() {
        return m_rangesBuilderSupport.allowEmptyRanges();
    }

    @Override
    public void setNumRanges(int numRanges) {
        m_rangesBuilderSupport.setNumRanges(numRanges);
    }

    @Override
    public int getNumRanges() {
        return m_rangesBuilderSupport.getNumRanges();
    }

    @Override
    public long getCount() {
        IFeature feature = m_rangesBuilderSupport.executeQueries(m_countExpression);
        // A null COUNT result is reported as 0.
        return feature.isNull(0) ? 0 : feature.getLong(0);
    }

    @Override
    public List<Range> compute() {
        // The handler picked by expression type converts values to and from double and does the
        // rounding for the range maths below.
        AttributeHandler handler = AttributeHandler.getHandler(m_rangesBuilderSupport.getExpressionType());
        IAttributeValue lowerBound = m_rangesBuilderSupport.getCustomLowerBound();
        IAttributeValue upperBound = m_rangesBuilderSupport.getCustomUpperBound();
        double stddev = 0;
        double mean = 0;

        // Custom bounds are checked before any query runs.
        RangeBuilderUtilities.validateBounds(lowerBound, upperBound);

        // Result columns follow queue order: STDDEV and AVG (numeric only), then MIN, then MAX,
        // each added only when needed.
        List<IExpression> expressions = new ArrayList<IExpression>(2);

        if (m_rangesBuilderSupport.isColumnNumeric()) {
            expressions.add(ExpressionFactory.createCopy(m_stdDevExpression));
            expressions.add(ExpressionFactory.createCopy(m_avgExpression));
        }

        // Holds the result position of MIN, or -1 when a custom lower bound is used. For example,
        // a numeric column with no custom bounds gives STDDEV 0, AVG 1, MIN 2 and MAX 3, while a
        // text column gives MIN 0 and MAX 1.
        int minIndex = (lowerBound == null || lowerBound.isNull()) ? expressions.size() : -1;

        if (minIndex != -1) {
            expressions.add(ExpressionFactory.createCopy(m_minExpression));
        }

        int maxIndex = (upperBound == null || upperBound.isNull()) ? expressions.size() : -1;

        if (maxIndex != -1) {
            expressions.add(ExpressionFactory.createCopy(m_maxExpression));
        }

        // The list is empty only for a non-numeric column with both custom bounds set; then no
        // query runs and the given bounds are used.
        if (!expressions.isEmpty()) {
            IFeature feature = m_rangesBuilderSupport.executeQueries(expressions.toArray(EMPTY_EXPRESSION_ARRAY));

            if (minIndex != -1) {
                lowerBound = new AllType();
                lowerBound.setFromFeature(feature, minIndex, false);
            }

            if (maxIndex != -1) {
                upperBound = new AllType();
                upperBound.setFromFeature(feature, maxIndex, false);
            }

            // A missing bound, for example when MIN or MAX comes back null, yields no ranges.
            if (upperBound == null || lowerBound == null || upperBound.isNull() || lowerBound.isNull()) {
                return Collections.emptyList();
            }

            if (m_rangesBuilderSupport.isColumnNumeric()) {
                // Without a deviation or mean there is no centre to lay ranges around, so the
                // result is empty.
                if (feature.isNull(STDDEV_INDEX) || feature.isNull(AVG_INDEX)) {
                    return Collections.emptyList();
                }

                stddev = feature.getDouble(STDDEV_INDEX);
                mean = feature.getDouble(AVG_INDEX);
            }
        }

        // Numeric bounds are widened to the rounding step, with the upper rounded up and the lower
        // rounded down. Non-numeric values get their statistics from a full pass over the values
        // instead.
        if (m_rangesBuilderSupport.isColumnNumeric()) {
            double roundBy = getRoundBy();

            upperBound = RangeBuilderUtilities.roundCopyUp(upperBound, roundBy);
            lowerBound = RangeBuilderUtilities.roundCopyDown(lowerBound, roundBy);
        } else {
            MeanAndStandardDeviation meanAndStandardDeviation = computeMeanAndStandardDeviation(m_rangesBuilderSupport.getValues(),
                    handler);

            stddev = meanAndStandardDeviation.getStandardDeviation();
            mean = meanAndStandardDeviation.getMean();
        }

        List<Range> ranges = computeStdDevDistribution(lowerBound, upperBound, m_rangesBuilderSupport.getNumRanges(), getRoundBy(),
                handler, stddev, mean);

        // Clipping and rounding can leave the outer ranges short of the bounds, so the first lower
        // and last upper are pulled out to meet them.
        IAttributeValue firstMin = ranges.get(0).getLowerBound();
        IAttributeValue lastMax = ranges.get(ranges.size() - 1).getUpperBound();

        if (Compare.Compare(firstMin, lowerBound) == CompareResult.GREATER_THAN) {
            firstMin.setValue(lowerBound, false);
        }

        if (Compare.Compare(lastMax, upperBound) == CompareResult.LESS_THAN) {
            lastMax.setValue(upperBound, false);
        }

        // Pruning runs last so it sees the final, widened ranges.
        if (!allowEmptyRanges()) {
            RangeBuilderUtilities.removeEmptyRanges(ranges, m_rangesBuilderSupport.getValues());
        }

        return ranges;
    }

    // Builds ranges one standard deviation wide around the mean, clipped to the bounds.
    private static List<Range> computeStdDevDistribution(IAttributeValue lowerBound, IAttributeValue upperBound, int numRanges,
            double roundBy, AttributeHandler handler, double stddev, double mean) {
        // The list always has numRanges entries; ranges lying wholly outside the bounds collapse
        // to zero width at min or max.
        List<Range> result = new ArrayList<Range>(numRanges);
        double max = handler.toDouble(upperBound);
        double min = handler.toDouble(lowerBound);

        // With mean 50, stddev 10 and 5 ranges, middle is 2 and the loop yields [20,30], [30,40],
        // [40,50], [50,60], [60,70]. With 4 ranges, middle is 1 and it yields [30,40] through
        // [60,70].
        int middle = (numRanges - 1) / 2;

        for (int i = 0; i < numRanges; i++) {
            // dVal is the upper edge of range i, and range middle ends exactly at the mean.
            double dVal = mean - (middle - i) * stddev;
            double upperBoundValue = handler.roundNearest(dVal, roundBy);

            // Each edge is rounded first and then clipped, so clipped edges land exactly on min or
            // max.
            upperBoundValue = MathUtil.clip(upperBoundValue, min, max);

            double lowerBoundValue = handler.roundNearest(dVal - stddev, roundBy);

            lowerBoundValue = MathUtil.clip(lowerBoundValue, min, max);

            result.add(new Range(handler.fromDouble(lowerBoundValue), handler.fromDouble(upperBoundValue)));
        }

        return result;
    }

    private static MeanAndStandardDeviation computeMeanAndStandardDeviation(IAttributeIterator attributeCursor, AttributeHandler handler) {
        // One pass keeps a running sum and sum of squares. For 2, 4 and 6 that gives sum 12 and
        // squares 56, so the variance is (56 - 144/3) / 2 = 4, the deviation is 2 and the mean is
        // 4.
        double dSum = 0.00;
        double dSumOfSquares = 0.00;
        int nCount = 0;

        while (attributeCursor.hasNext()) {
            double dVal = handler.toDouble(attributeCursor.next());

            dSum += dVal;
            dSumOfSquares += dVal * dVal;
            nCount++;
        }

        // The cursor is disposed once it has been fully read, before any result is derived.
        attributeCursor.dispose();

        double standardDeviation = 0.0;

        // This is the sample variance with an n - 1 divisor, so zero or one value leaves the
        // deviation at 0.
        if (nCount > 1) {
            double dVariance = (dSumOfSquares - ((dSum * dSum) / nCount)) / (nCount - 1);

            standardDeviation = Math.sqrt(dVariance);
        }

        // With no values the mean stays at the sum, which is 0, so nothing is divided by zero.
        double mean = dSum;

        if (nCount > 0) {
            mean = dSum / nCount;
        }

        return new MeanAndStandardDeviation(mean, standardDeviation);
    }

    /**
     * Immutable pair carrying both results out of computeMeanAndStandardDeviation.
     */
    private static class MeanAndStandardDeviation {
        private final double m_mean;
        private final double m_standardDeviation;

        MeanAndStandardDeviation(double mean, double standardDeviation) {
            this.m_mean = mean;
            this.m_standardDeviation = standardDeviation;
        }

        public double getMean() {
            return m_mean;
        }

        public double getStandardDeviation() {
            return m_standardDeviation;
        }
    }

}
