package com.zalberio.midev.data.range;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.language.misql.IExpression;

import java.io.Serializable;
import java.util.List;

/**
 * interface for building a number of ranges based on a table-column and some parameters.
 */
public interface IRangesBuilder extends Serializable
{
    /**
     * Gets the table used to determine the ranges.
     *
     * @return The table used to determine the ranges.
     */
    public abstract ITable getTable();

    /**
     * Gets the expression which is being ranged.  If this is a column name it will match the
     * column in the table that is being ranged. However, it can be other expressions which the
     * parser is able to resolve.
     *
     * @return The expression that is being ranged.
     */
    public abstract String getExpression();

    /**
     * Gets the number of values of the expression in the table which is used to compute the
     * ranges for this ranges builder.
     */
    public abstract long getCount();

    /**
     * Computes the ranges according to the builder's configuration.
     *
     * @return  list of ranges, each range may be empty depending on the configuration of this builder.
     */
    public abstract List<Range> compute();

    /**
     * Gets the custom lower bound of the ranges. If it is not set, the smallest value in the
     * table/column will be used.
     *
     * @return can be null
     */
    public abstract IAttributeValue getCustomLowerBound();

    /**
     * Gets the custom upper bound of the ranges. If it is not set, the largest value in the
     * table/column will be used.
     *
     * @return can be null
     */
    public abstract IAttributeValue getCustomUpperBound();

    /**
     * This value will be ignored when calculating the ranges.
     *
     * @return can be null
     */
    public abstract IAttributeValue getIgnoredValue();

    /**
     * This value will be ignored when calculating the ranges.
     *
     * @param attributeValue can be null
     */
    public abstract void setIgnoredValue(final IAttributeValue attributeValue);

    /**
     * The boundaries of each range will be rounded by this amount.  To round it to the nearest
     * tenth set roundBy to 0.1, units
     * to the nearest 10, roundBy to 10.0, hundreds set round by to 100.0 and so on...
     *
     * @see RoundOff for more discussion on how this is done.
     *
     * Gets the amount that the boundaries of each range are rounded by.
     *
     * @return The amount to round the range boundaries (should be a positive number).
     */
    public abstract double getRoundBy();

    /**
     * The boundaries of each range will be rounded by this amount.  To round it to the nearest
     * tenth set roundBy to 0.1, units
     * to the nearest 10, roundBy to 10.0, hundreds set round by to 100.0 and so on...
     *
     * @param value
     *        Amount to round the range boundaries (should be a positive value).
     *
     * @see RoundOff for more discussion on how this is done.
     */
    public abstract void setRoundBy(final double value);

    /**
     * Sets whether empty ranges (ranges which do not contain any values in the table being ranged)
     * will be created by this ranges builder.
     *
     * @param allowEmptyRanges
     *        <code>true</code> if empty ranges are to be created, <code>false</code> if ranges
     *        containing no values in the table being ranged will not be created.
     */
    public abstract void setAllowEmptyRanges(final boolean allowEmptyRanges);

    /**
     * Gets whether empty ranges (ranges which do not contain any values in the table being ranged)
     * will be created by this ranges builder.
     *
     * @return <code>true</code> if empty ranges will be created, <code>false</code> if ranges
     *         containing no values in the table being ranged will not be created.
     */
    public abstract boolean allowEmptyRanges();

    /**
     * Takes effect on the next compute call. Both builders here return exactly this many ranges,
     * unless there is no data to range or empty ranges are removed afterwards. Once there is data,
     * a negative value makes compute throw IllegalArgumentException from the list capacity. A zero
     * value makes the equal count builder throw ArithmeticException, while the equal ranges
     * builder still returns one range.
     */
    public abstract void setNumRanges(int numRanges);

    /**
     * Returns the stored setting, not the size of the last result. compute reads it at call time,
     * so changing it between calls needs no other step.
     */
    public abstract int getNumRanges();

    /**
     * Creates a copy of the configuration of this ranges builder.
     */
    public abstract IRangesBuilder getCopy();
    
    /**
     * Get the resolved expressions.
     * 
     * @return list of expressions.
     */
    public abstract List<IExpression> getResolvedExpressions();
}
