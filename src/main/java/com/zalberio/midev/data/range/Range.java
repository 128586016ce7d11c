package com.zalberio.midev.data.range;

import com.google.common.base.Preconditions;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.util.Compare;
import com.zalberio.midev.feature.util.CompareResult;

import java.io.Serializable;
import java.util.Set;

/**
 * Represents a range where a lower bound is inclusive and upper bound is exclusive,
 * effectively a half open range.
 */
public class Range implements Serializable {
    private final IAttributeValue m_lowerBound;
    private final IAttributeValue m_upperBound;
    private boolean m_isVisible = true;

    /**
     * Creates a new Range object with a lower bound and upper bound.
     * @param lowerBound the lower bound for this range
     * @param upperBound the upper bound for this range
     * @throws IllegalArgumentException If lowerBound is null, upperBound is null,
     * one or both bounds are not of a numeric or date type, or if
     * lowerBound is greater than upperBound.
     */
    public Range(final IAttributeValue lowerBound, final IAttributeValue upperBound) {
        this(lowerBound, upperBound, true);
    }

    /**
     * Creates a new Range object with a lower bound and upper bound.
     * @param lowerBound the lower bound for this range
     * @param upperBound the upper bound for this range
     * @param isVisible if true, specifies the range is visible
     * @throws IllegalArgumentException If lowerBound is null, upperBound is null,
     * one or both bounds are not of a numeric or date type, or if
     * lowerBound is greater than upperBound.
     */
    public Range(final IAttributeValue lowerBound, final IAttributeValue upperBound, boolean isVisible) {
        // Null checks come first because the type checks below call getDataType on each bound.
        Preconditions.checkArgument(lowerBound != null, "Specified lowerBound cannot be null.");
        Preconditions.checkArgument(upperBound != null, "Specified upperBound cannot be null.");

        checkNumericOrDate(lowerBound, "lowerBound");
        checkNumericOrDate(upperBound, "upperBound");
        // Rejects a numeric bound paired with a date bound, so the order check below only compares
        // two numbers or two dates.
        checkSuitableForRange(lowerBound, upperBound);
        // Equal bounds are allowed, which gives an empty half-open range [x, x).
        checkLowerBoundLEUpperBound(lowerBound, upperBound);

        m_lowerBound = lowerBound;
        m_upperBound = upperBound;
        m_isVisible = isVisible;
    }

    public Range getCopy() {
        // The bounds are duplicated through getCopy and pass the constructor checks again.
        return new Range(m_lowerBound.getCopy(), m_upperBound.getCopy(), m_isVisible);
    }

    public IAttributeValue getLowerBound() {
        return m_lowerBound;
    }

    public IAttributeValue getUpperBound() {
        return m_upperBound;
    }

    public boolean isVisible() {
        return m_isVisible;
    }

    public void setVisible(boolean isVisible) {
        m_isVisible = isVisible;
    }

    /**
     * Determines whether an attribute falls between the bounds of this range.
     * The lower and upper sets hold the compare results accepted when comparing the attribute
     * with the lower bound and upper bound respectively.
     * The range must be compatible for the attribute, attribute type must be of the same type as the range bounds.
     * @param lower the lower compare results to test with
     * @param attributeValue the value to test with
     * @param upper the upper compare results to test with
     * @return true if the result of comparing attributeValue with the lower bound is in lower
     * and the result of comparing it with the upper bound is in upper
     * @throws IllegalArgumentException If attributeValue is null, or lower or upper is null or empty.
     */
    public boolean between(final Set<CompareResult> lower, final IAttributeValue attributeValue, final Set<CompareResult> upper) {
        Preconditions.checkArgument(attributeValue != null, "Specified attributeValue cannot be null.");
        Preconditions.checkArgument(lower != null, "Specified lower cannot be null.");
        Preconditions.checkArgument(!lower.isEmpty(), "Specified lower cannot be empty.");
        Preconditions.checkArgument(upper != null, "Specified upper cannot be null.");
        Preconditions.checkArgument(!upper.isEmpty(), "Specified upper cannot be empty.");

        // The lower bound is tested first, and a miss returns before the second Compare. Example
        // for [0, 10) with lower {GREATER_THAN, EQUAL} and upper {LESS_THAN}: 0 passes, 10 fails.
        CompareResult compare = Compare.Compare(attributeValue, m_lowerBound);
        if(!lower.contains(compare))
            return false;

        compare = Compare.Compare(attributeValue, m_upperBound);
        return upper.contains(compare);
    }


    /**
     * Only the kind of one bound is checked here; whether the two bounds match each other is
     * checked separately.
     */
    private static void checkNumericOrDate(final IAttributeValue attribute, final String attributeName) {
        final AttributeType type = attribute.getDataType();
        Preconditions.checkArgument(type.isNumeric() || type.isDateType(), "Attribute type of " + attributeName + " must be numeric or AttributeType.DATE: " + type + ".");
    }

    private static void checkSuitableForRange(final IAttributeValue lowerBound, final IAttributeValue upperBound) {
        final AttributeType lowerBoundType = lowerBound.getDataType();
        final AttributeType upperBoundType = upperBound.getDataType();
        if (lowerBoundType.isNumeric()) {
            Preconditions.checkArgument(upperBoundType.isNumeric());
        }
        if (lowerBoundType.isDateType()) {
            Preconditions.checkArgument(upperBoundType.isDateType());
        }
    }

    /**
     * Any result other than LESS_THAN or EQUAL is rejected, including results for values Compare
     * cannot order.
     */
    private static void checkLowerBoundLEUpperBound(final IAttributeValue lowerBound, final IAttributeValue upperBound) {
        final CompareResult compareResult = Compare.Compare(lowerBound, upperBound);
        Preconditions.checkArgument(compareResult == CompareResult.LESS_THAN || compareResult == CompareResult.EQUAL,
                "Range lower bound should be less than or equal to upper bound.");
    }

    protected boolean isNumeric() {
        return m_lowerBound.getDataType().isNumeric();
    }

    protected boolean isDate() {
        // Matches only AttributeType.DATE, which is narrower than the isDateType test the
        // constructor accepts.
        return m_lowerBound.getDataType() == AttributeType.DATE;
    }

    @Override
    public boolean equals(final Object o) {
        if(this == o) {
            return true;
        }

        if(o == null || getClass() != o.getClass()) {
            return false;
        }

        Range range = (Range) o;
        if(m_isVisible != range.m_isVisible) {
            return false;
        }

        // Bound data types must match exactly, so two numeric ranges with the same values but
        // different numeric types are not equal.
        if(m_lowerBound.getDataType() != range.m_lowerBound.getDataType()) {
            return false;
        }
        if(m_upperBound.getDataType() != range.m_upperBound.getDataType()) {
            return false;
        }

        if(Compare.Compare(m_lowerBound, range.m_lowerBound) != CompareResult.EQUAL) {
            return false;
        }
        if(Compare.Compare(m_upperBound, range.m_upperBound) != CompareResult.EQUAL) {
            return false;
        }

        return true;

    }

    @Override
    public int hashCode() {
        int lowerBoundHash = 0;
        int upperBoundHash = 0;
        // Numeric bounds hash by their double value and DATE bounds by their date; bounds of other
        // date types contribute 0. Visibility adds a step: bound hashes 2 and 3 give 29 * (29 * 2
        // + 11) + 3 = 2004 when visible and 29 * 2 + 3 = 61 when hidden.
        if(isNumeric()) {
            lowerBoundHash = ((Double)m_lowerBound.getDouble()).hashCode();
            upperBoundHash = ((Double)m_upperBound.getDouble()).hashCode();
        } else if(isDate()) {
            lowerBoundHash = m_lowerBound.getDate().hashCode();
            upperBoundHash = m_upperBound.getDate().hashCode();
        }

        int result = lowerBoundHash;
        if(m_isVisible) {
            result = 29 * result + 11;
        }
        result = 29 * result + upperBoundHash;

        return result;
    }
}
