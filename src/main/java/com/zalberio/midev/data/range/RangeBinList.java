package com.zalberio.midev.data.range;

import com.google.common.base.Preconditions;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.util.Compare;
import com.zalberio.midev.feature.util.CompareResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

/**
 * RangeBinList is used for chaining one or more RangeBins together sequentially.
 * The RangeBinList must contain either all numeric RangeBins or all date RangeBins of the same type,
 * mixing of numbers and dates within the RangeBinList is not supported. When adding a RangeBin to
 * a RangeBinList, RangeBinList will ensure that all RangeBins that are added to it are
 * of the same type.
 */
public final class RangeBinList<T> implements Serializable, Iterable<RangeBin<T>> {
    /**
     * Only the lower bound's type is checked against this set on add; the Range constructor
     * already forces the upper bound to the same kind, numeric or date.
     */
    private final static EnumSet<AttributeType> ALLOWED_ATTRIBUTE_TYPES =
            EnumSet.of(AttributeType.DATE, AttributeType.DATE_TIME, AttributeType.DATE_TIME_ZONE, AttributeType.TIME,
                    AttributeType.TIMESPAN, AttributeType.INTEGER, AttributeType.BYTE, AttributeType.DOUBLE,
                    AttributeType.DBASE_DECIMAL, AttributeType.FLOAT, AttributeType.LONG_INTEGER,
                    AttributeType.SHORT_INTEGER);
    private final List<RangeBin<T>> m_rangeStyleBins = new ArrayList<RangeBin<T>>();
    /**
     * Holds the bin with the largest upper bound, with ties going to the larger lower bound. In
     * lookup, only this bin includes its upper bound. It is null while the list is empty.
     */
    private RangeBin<T> m_highestBin;

    /**
     * Retrieves a RangeBin by index
     * @param index the index of the RangeBin to retrieve
     * @return the RangeBin identified by index
     */
    public RangeBin<T> get(int index) {
        return m_rangeStyleBins.get(index);
    }

    /**
     * Adds a RangeBin to this RangeBinList.
     * @param rangeBin A RangeBin whose bounds are of a numeric or date type.
     * @return true
     * @throws IllegalArgumentException If the specified rangeBin is null, or if the RangeBin bounds
     * are of a type that is not allowed by this list.
     * @throws IllegalStateException If the specified rangeBin is not of the same type as this list.
     */
    public boolean add(final RangeBin<T> rangeBin) {
        Preconditions.checkArgument(rangeBin != null, "The specified rangeBin cannot be null.");
        Preconditions.checkArgument(ALLOWED_ATTRIBUTE_TYPES.contains(rangeBin.getLowerBound().getDataType()),
                "The RangeBin contains an unsupported data type: " + rangeBin.getLowerBound().getDataType());
        // Checks run before the bin is stored, so a rejected bin leaves both the list and the
        // highest bin unchanged.
        checkSuitableForRangeList(rangeBin);
        m_rangeStyleBins.add(rangeBin);
        // Must follow the add so that m_highestBin always refers to a bin in the list.
        checkIfHighestBin(rangeBin);

        return true;
    }

    /**
     * Clears all bins from the RangeBinList.
     */
    public void clear() {
        // Reset before the early return so that lookup never returns a bin that is no longer
        // listed.
        m_highestBin = null;
        if(m_rangeStyleBins.isEmpty()) {
            return;
        }
        m_rangeStyleBins.clear();
    }

    /**
     * Returns an unmodifiable iterator for the bins in the RangeBinList.
     * @return an unmodifiable iterator for the bins in the RangeBinList.
     */
    @Override
    public Iterator<RangeBin<T>> iterator() {
        // Wrapped so callers cannot remove bins through the iterator and break
        // the invariants of this class.
        return Collections.unmodifiableList(m_rangeStyleBins).iterator();
    }

    /**
     * Returns the number of bins in the RangeBinList.
     * @return the size of the RangeBinList.
     */
    public int size() {
        return m_rangeStyleBins.size();
    }

    /**
     * Indicates whether the RangeBinList is empty.
     * @return true if the RangeBinList is empty, false otherwise.
     */
    public boolean isEmpty() {
        return m_rangeStyleBins.isEmpty();
    }

    /**
     * Determines which visible RangeBin an attribute value belongs to.
     * A null will be returned in the following cases:
     * <p>The <code>value</code> is lower than the lowest
     * RangeBin's lower bound.
     * <p>The <code>value</code> is greater than the highest
     * RangeBin's upper bound.
     * <p>The <code>value</code> is between two RangeBins.
     * <p>The RangeBinList is empty.
     *
     * Usage Example:
     * <pre>
     * <code>
     * IFeature feat = ....
     * IAttributeValue value = ....
     * RangeBin<MyStyle> bin = range.lookup(value);
     * if(bin != null && bin.getStyle() instanceof MyStyle) {
     *     feat.setStyle((MyStyle)bin.getStyle());
     * }
     * </code>
     * </pre>
     *
     * @param value the attribute value used to lookup a RangeBin in the RangeBinList
     * @return the RangeBin that a value belongs in, else null
     */
    public RangeBin<T> lookup(final IAttributeValue value) {
        // Bins are tried in insertion order, and the first visible bin whose half-open range holds
        // the value wins, so overlapping bins resolve to the earliest added. A null value throws
        // IllegalArgumentException from between unless the list is empty.
        for(final RangeBin<T> rangeBin : m_rangeStyleBins) {
            if(rangeBin.isVisible() &&
                    rangeBin.between(EnumSet.of(CompareResult.GREATER_THAN, CompareResult.EQUAL),
                            value,
                            EnumSet.of(CompareResult.LESS_THAN))) {
                return rangeBin;
            }
        }
        // The highest bin also includes its upper bound.
        if(m_highestBin != null && m_highestBin.isVisible() && m_highestBin.between(EnumSet.of(CompareResult.GREATER_THAN, CompareResult.EQUAL),
                value,
                EnumSet.of(CompareResult.LESS_THAN, CompareResult.EQUAL))) {
            return m_highestBin;
        }
        // Example with bins [0, 10) and [10, 20): 20 returns the second bin through its closed
        // upper bound, while 25 and -1 reach this line. A hidden highest bin never matches at its
        // upper bound.
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        RangeBinList<?> that = (RangeBinList<?>) o;

        // Order matters because List.equals compares element by element. m_highestBin is derived
        // from the bins, so it is left out.
        return m_rangeStyleBins.equals(that.m_rangeStyleBins);

    }

    @Override
    public int hashCode() {
        return m_rangeStyleBins.hashCode();
    }

    private void checkSuitableForRangeList(final RangeBin<T> rangeBin) {
        if(isEmpty())
            return;

        // The first bin fixes the kind of the list. Numeric lists accept any mix of numeric types,
        // but date lists require exactly the first bin's type, so DATE and DATE_TIME cannot share
        // a list. Failures throw IllegalStateException, not IllegalArgumentException.
        final RangeBin<T> firstElement = get(0);
        if(firstElement.isNumeric()) {
            Preconditions.checkState(rangeBin.isNumeric(), "This RangeStyleBinList contains only numeric RangeStyleBins.");
        } else {
            Preconditions.checkState(
                    rangeBin.getLowerBound().getDataType() == firstElement.getLowerBound().getDataType(),
                    "This specified rangeBin is not of the same type as the RangeBinList: " +
                            firstElement.getLowerBound().getDataType() + " vs " + rangeBin.getLowerBound().getDataType()
            );
        }
    }

    private void checkIfHighestBin(final RangeBin<T> rangeBin) {
        if(m_highestBin == null) {
            m_highestBin = rangeBin;
        } else {
            // Example: after [0, 20), adding [10, 20) ties on the upper bound and wins with the
            // larger lower bound. An exact duplicate leaves the earlier bin in place.
            final CompareResult compareUpperBound = Compare.Compare(rangeBin.getUpperBound(), m_highestBin.getUpperBound());
            if(compareUpperBound == CompareResult.GREATER_THAN) {
                m_highestBin = rangeBin;
            } else if(compareUpperBound == CompareResult.EQUAL) {
                final CompareResult compareLowerBound = Compare.Compare(rangeBin.getLowerBound(), m_highestBin.getLowerBound());
                if(compareLowerBound == CompareResult.GREATER_THAN) {
                    m_highestBin = rangeBin;
                }
            }
        }
    }
}
