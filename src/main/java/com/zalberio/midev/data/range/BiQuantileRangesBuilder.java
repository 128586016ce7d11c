/*
 * Splits the values of one expression into ranges so that each range holds about the same share of
 * the sum of a second, numeric quantile expression. compute runs one aggregate query for the
 * quantile SUM and, where the caller set no bound, the expression's MIN and MAX. It then reads
 * (quantile, value) rows ordered by value and places a boundary each time the running sum passes
 * the next share. Settings such as bounds, ignored value, rounding step and empty-range handling
 * live in the shared RangesBuilderSupport. That object also resolves and runs every query.
 */
package com.zalberio.midev.data.range;

import com.zalberio.midev.data.DataAccessException;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.language.misql.ColumnSpecification;
import com.zalberio.midev.language.misql.ExpressionFactory;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.language.misql.OrderBySpecification;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.RandomUtils;

/**
 * Computes ranges that are bounded (by user or auto-computed bounds), and where the width of the range
 * is computed based on the sum of another column (the quantile expression).
 *
 */
public final class BiQuantileRangesBuilder implements IRangesBuilder
{
    /**
     * Handed to List.toArray so the aggregate list becomes an IExpression[] of the list's own
     * size.
     */
    private static final IExpression[] EMPTY_EXPRESSION_ARRAY = new IExpression[0];
    /**
     * compute always adds the sum aggregate first, so its value is column 0 of the aggregate
     * result.
     */
    private static final int SUM_INDEX = 0;

    private final RangesBuilderSupport m_rangesBuilderSupport;
    private final String m_quantileExpression;
    /**
     * The sum gives the total that buildRanges divides into equal shares, while the resolved
     * quantile expression is read row by row as column 0 of the ordered query.
     */
    private final IExpression m_sumExpression;
    private final IExpression m_minExpression;
    private final IExpression m_maxExpression;
    private final IExpression m_resolvedQuantileExpression;
    private final IExpression m_countExpression;

    /**
     * Creates a bi-quantile ranges builder.
     * 
     * @param table the {@code ITable} being processed.
     * @param expression the expression to base ranges on.
     * @param numRanges the number of ranges desired to be generated.
     * @param quantileExpression the expression used to compute range width.
     */
    public BiQuantileRangesBuilder(ITable table, String expression, int numRanges, String quantileExpression)
    {
        ArgumentValidator.assertNotNullReference("table", table);
        ArgumentValidator.assertNotNullReference("expression", expression);
        ArgumentValidator.assertNotNullReference("quantileExpression", quantileExpression);
        // buildRanges divides the total by the number of ranges, so numRanges is checked against a
        // strict minimum of 0.
        ArgumentValidator.assertNotOutOfRangeStrictMinimum("numRanges", numRanges, 0.0);

        m_rangesBuilderSupport = new RangesBuilderSupport(numRanges, table, expression);
        m_quantileExpression = quantileExpression;
        m_resolvedQuantileExpression = m_rangesBuilderSupport.resolveExpression(quantileExpression);
        // Quantile values are summed and read with getDouble, so a non-numeric quantile expression
        // is rejected here with DataAccessException, at construction rather than at compute.
        assertNumeric(m_resolvedQuantileExpression.getValueType(), "quantileExpression");

        // Each aggregate is built by wrapping the raw expression text, for example SUM(x), and
        // resolving it against the table; MIN and MAX supply bounds the caller left open, and
        // COUNT serves getCount.
        m_sumExpression = m_rangesBuilderSupport.resolveExpression("SUM(" + quantileExpression + ")");
        m_minExpression = m_rangesBuilderSupport.resolveExpression("MIN(" + expression + ")");
        m_maxExpression = m_rangesBuilderSupport.resolveExpression("MAX(" + expression + ")");
        m_countExpression =  m_rangesBuilderSupport.resolveExpression("COUNT(" + expression + ")");
    }

    /**
     * The support goes through its own copy constructor and each resolved expression through
     * ExpressionFactory.createCopy instead of being shared by reference; the quantile text is a
     * String, which Java does not let anyone change.
     */
    private BiQuantileRangesBuilder(BiQuantileRangesBuilder toCopy)
    {
        ArgumentValidator.assertNotNullReference("toCopy", toCopy);

        m_rangesBuilderSupport = new RangesBuilderSupport(toCopy.m_rangesBuilderSupport);
        m_quantileExpression = toCopy.m_quantileExpression;
        m_sumExpression = ExpressionFactory.createCopy(toCopy.m_sumExpression);
        m_minExpression = ExpressionFactory.createCopy(toCopy.m_minExpression);
        m_maxExpression = ExpressionFactory.createCopy(toCopy.m_maxExpression);
        m_resolvedQuantileExpression = ExpressionFactory.createCopy(toCopy.m_resolvedQuantileExpression);
        m_countExpression = ExpressionFactory.createCopy(toCopy.m_countExpression);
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

    public String getQuantileExpression()
    {
        return m_quantileExpression;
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
    public void setIgnoredValue(IAttributeValue attributeValue)
    {
        m_rangesBuilderSupport.setIgnoredValue(attributeValue);
    }

    /**
     * See {@link #setRoundBy(double)}.
     */
    @Override
    public double getRoundBy()
    {
        return m_rangesBuilderSupport.getRoundBy();
    }

    @Override
    public void setRoundBy(double value)
    {
        m_rangesBuilderSupport.setRoundBy(value);
    }

    @Override
    public void setAllowEmptyRanges(boolean allowEmptyRanges)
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
        IFeature feature = m_rangesBuilderSupport.executeQueries(m_countExpression);
        // A null COUNT result is reported as 0 instead of being read as a long.
        return feature.isNull(0) ? 0L : feature.getLong(0);
    }

    /**
     * Note that ranges returned may be empty ones.
     * See {@link #setAllowEmptyRanges(boolean)}.
     * 
     * {@inheritDoc}
     */
    @Override
    public List<Range> compute()
    {
        final IAttributeValue lowerBound = this.getCustomLowerBound();
        final IAttributeValue upperBound = this.getCustomUpperBound();

        // Bounds are checked before any query runs.
        RangeBuilderUtilities.validateBounds(lowerBound, upperBound);

        // Build list of expressions to compute simultaneously...
        final List<IExpression> expressions = new ArrayList<>(3);

        /* Sum is always computed first */
        expressions.add(ExpressionFactory.createCopy(m_sumExpression));

        /* Add min expression only if no custom lower bound */
        final int minIndex;
        // A bound counts as missing whether the reference or its value is null; then its aggregate
        // is appended and its column remembered, while -1 marks a caller bound. With no lower
        // bound but a set upper bound, the list is [SUM, MIN], minIndex is 1 and maxIndex is -1.
        if (lowerBound == null || lowerBound.isNull())
        {
            minIndex = expressions.size();
            expressions.add(ExpressionFactory.createCopy(m_minExpression));
        }
        else
        {
            minIndex = -1;
        }

        /* Add max expression only if no custom upper bound */
        final int maxIndex;
        if (upperBound == null || upperBound.isNull())
        {
            maxIndex = expressions.size();
            expressions.add(ExpressionFactory.createCopy(m_maxExpression));
        }
        else
        {
            maxIndex = -1;
        }

        // Execute the queries -- the result is a single feature holding all aggregates...
        IFeature feature = m_rangesBuilderSupport.executeQueries(expressions.toArray(EMPTY_EXPRESSION_ARRAY));

        // A null sum means no rows reached the aggregate, so no ranges are built and min and max
        // are never read.
        if (feature.isNull(SUM_INDEX))
            return Collections.emptyList(); // No data!

        final double total = feature.getDouble(SUM_INDEX);

        IAttributeValue min;
        IAttributeValue max;

        if (minIndex != -1)
        {
            if (feature.isNull(minIndex))
                return Collections.emptyList(); // No data!
            min = new AllType();
            // The aggregate column is copied into a new AllType so that the bound keeps the
            // column's own type, such as a date.
            min.setFromFeature(feature, minIndex, false);
        }
        else
        {
            min = lowerBound;
        }

        if (maxIndex != -1)
        {
            if (feature.isNull(maxIndex))
                return Collections.emptyList(); // No data!
            max = new AllType();
            max.setFromFeature(feature, maxIndex, false);
        }
        else
        {
            max = upperBound;
        }

        final List<Range> ranges = this.getSortedValues(total, this.getNumRanges(), min, max);

        // buildRanges can emit ranges whose lower and upper are the same value, so these are
        // dropped against the support's values unless empty ranges are allowed.
        if (!allowEmptyRanges())
        {
            RangeBuilderUtilities.removeEmptyRanges(ranges, m_rangesBuilderSupport.getValues());
        }

        return ranges;
    }

    @Override
    public BiQuantileRangesBuilder getCopy()
    {
        return new BiQuantileRangesBuilder(this);
    }

    @Override
    public List<IExpression> getResolvedExpressions()
    {
        return Collections.singletonList(m_rangesBuilderSupport.getResolvedExpression());
    }

    private List<Range> getSortedValues(double total, int numBins, IAttributeValue min, IAttributeValue max)
    {
        // A missing min or max yields no ranges and no ordered query.
        if (min == null || max == null)
            return Collections.emptyList();

        final IFeatureIterator cursor = this.getOrderedValueQuantileSumPairs();
        // The cursor is disposed in finally whether buildRanges returns or throws.
        try
        {
            return this.buildRanges(cursor, total, numBins, min, max);
        }
        finally
        {
            cursor.dispose();
        }
    }

    /**
     * Walks the rows in value order and closes range i once the running quantile sum exceeds (i+1)
     * × total/numBins. With total 100, four ranges and rows (quantile, value) = (10,1), (20,2),
     * (30,3), (40,4), the sums run 30, 60 and 100. That gives boundaries 2, 3 and 4, and the
     * ranges [min,2], [2,3], [3,4] and [4,max].
     */
    private List<Range> buildRanges(IFeatureIterator cursor, double total, int numBins, IAttributeValue min, IAttributeValue max)
    {
        List<Range> ranges = new ArrayList<>(numBins);

        IAttributeValue lowerBound = RangeBuilderUtilities.roundCopyDown(min, this.getRoundBy());
        IAttributeValue currentUpper = lowerBound;

        final double perRange = total / numBins;
        double dSum = 0.0;
        double desiredSum = 0.0;

        for (int i = 0; i < numBins - 1; i++)
        {
            final IAttributeValue currentLower = currentUpper;

            desiredSum += perRange;
            // When one heavy row has already pushed the sum past this share, no row is read and
            // currentUpper stays the same, giving a range whose lower equals its upper.
            if (dSum <= desiredSum)
            {
                IFeature f = null;
                // Reading stops right after the row that lifts the sum above the target, so that
                // row's value becomes the boundary and the row falls in this range; rows with a
                // null quantile or a null value add nothing and never become a boundary.
                while (cursor.hasNext() && dSum <= desiredSum)
                {
                    IFeature localFeature = cursor.next();
                    if (!localFeature.isNull(0) && !localFeature.isNull(1))
                    {
                        double val = localFeature.getDouble(0);
                        dSum += val;
                        f = localFeature;
                    }
                }

                if (f != null)
                {
                    currentUpper = new AllType();
                    currentUpper.setFromFeature(f, 1, false);
                    // Numeric boundaries are rounded to the nearest roundBy step; date and time
                    // boundaries are kept as read.
                    if (currentUpper.getDataType().isNumeric())
                    {
                        currentUpper.setDouble(RoundOff.roundNearest(currentUpper.getDouble(), this.getRoundBy()));
                    }
                }
            }

            ranges.add(new Range(currentLower, currentUpper));
        }

        // The loop made numBins - 1 ranges, and this last one runs up to max rounded up, so the
        // result always holds numBins ranges.
        IAttributeValue currentLower = currentUpper;
        currentUpper = RangeBuilderUtilities.roundCopyUp(max, this.getRoundBy());
        ranges.add(new Range(currentLower, currentUpper));

        return ranges;
    }

    private IFeatureIterator getOrderedValueQuantileSumPairs()
    {
        // The where clause limits rows to the caller's bounds and leaves out the ignored value,
        // using the support's resolver.
        final IExpression where = RangeBuilderUtilities.buildWhereBoundedByExpression(m_rangesBuilderSupport.getTable(), ExpressionFactory.createCopy(m_rangesBuilderSupport.getResolvedExpression()), this.getCustomLowerBound(), this.getCustomUpperBound(), this.getIgnoredValue(), m_rangesBuilderSupport.getResolver(), true, true);
        
        String alias = null;
        // When the quantile and range expressions match ignoring case, the quantile column gets an
        // alias of "QE" plus a random number from 0 up to 999999.
        if (this.getQuantileExpression().equalsIgnoreCase(this.getExpression()))
        {
            // Quantile column matches the range expression, so give it its own alias.
            alias = "QE" + RandomUtils.nextInt(0, 1000000);
        }
        
        // The column order, quantile first and range value second, must match indexes 0 and 1 in
        // buildRanges, and rows are ordered by the range expression so the running sum grows with
        // the value.
        final MISqlSearch search = MISqlSearch.search(Arrays.asList(
                new ColumnSpecification(ExpressionFactory.createCopy(m_resolvedQuantileExpression), alias),
                new ColumnSpecification(ExpressionFactory.createCopy(m_rangesBuilderSupport.getResolvedExpression()))),
                where, 
                Collections.singletonList(new OrderBySpecification(ExpressionFactory.createCopy(m_rangesBuilderSupport.getResolvedExpression()))));

        return m_rangesBuilderSupport.getTable().search(search, null);
    }
    
    /**
     * Throws DataAccessException naming the attribute and its type when the type is not numeric.
     */
    private static void assertNumeric(AttributeType type, String attributeName)
    {
        if (!type.isNumeric())
        {
            throw new DataAccessException("Attribute type of " + attributeName + " must be numeric: " + type + ".");
        }
    }
}
