/*
 * Finds the index of the first range in a list that contains a value. Every range except the last
 * is half open, with an inclusive lower bound and an exclusive upper bound; the last range also
 * accepts its upper bound. A range with equal bounds matches only that exact value.
 */
package com.zalberio.midev.data.range;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.InconvertableTypeException;
import com.zalberio.midev.feature.util.Compare;
import com.zalberio.midev.feature.util.CompareResult;

import java.util.List;

public final class RangeUtilities {
    private RangeUtilities() {}

    /**
     * Example: for [0,10), [10,20], the value 10 gives index 1, 20 gives index 1 because the last
     * range accepts its upper bound, and 25 gives -1. A null or empty list also gives -1.
     */
    public static int lookup(List<Range> ranges, IAttributeValue value) {
        if (ranges == null || ranges.isEmpty())
            return -1;

        int lastRange = ranges.size() - 1;
        for (int i = 0; i < lastRange; i++) { 
            if (lookup(ranges.get(i), value, false)) {
                return i;
            }
        }
        if (lookup(ranges.get(lastRange), value, true)) {
            return lastRange;
        }
        return -1;
    }

    private static boolean lookup(Range range, IAttributeValue value, boolean lastRange) {
        if (range == null)
            return false;

        CompareResult lowerBoundCompareResult = Compare.Compare(value, range.getLowerBound());

        // A NOT_EQUAL result is treated as an error rather than as a miss.
        if (lowerBoundCompareResult == CompareResult.NOT_EQUAL)
            throw new InconvertableTypeException();

        if (lowerBoundCompareResult != CompareResult.EQUAL &&
                lowerBoundCompareResult != CompareResult.GREATER_THAN)
            return false;

        CompareResult upperBoundCompareResult = Compare.Compare(value, range.getUpperBound());

        if (upperBoundCompareResult == CompareResult.NOT_EQUAL)
            throw new InconvertableTypeException();

        // With equal bounds, the exclusive upper bound would reject every value, so an exact match
        // is accepted instead.
        if (Compare.Compare(range.getLowerBound(), range.getUpperBound()) == CompareResult.EQUAL) {
            return upperBoundCompareResult == CompareResult.EQUAL;
        }

        return upperBoundCompareResult == CompareResult.LESS_THAN ||
                (lastRange && upperBoundCompareResult == CompareResult.EQUAL);
    }
}
