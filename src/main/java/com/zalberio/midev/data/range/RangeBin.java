package com.zalberio.midev.data.range;

import com.zalberio.midev.feature.IAttributeValue;

/**
 * Specialized range with an associated style defined by a template type T.
 * The type could be, for example, a javax.swing.Icon, Color, or other similar
 * style type.
 */
public final class RangeBin<T> extends Range {
    /**
     * The style is mutable and is not checked; null is allowed and takes part in equals and
     * hashCode.
     */
    private T m_style;

    /**
     * Creates a new RangeBin with a lower bound and upper bound.
     * The style is set to null.
     * @param lowerBound the lower bound for this RangeBin
     * @param upperBound the upper bound for this RangeBin
     * @throws IllegalArgumentException If lowerBound is null, upperBound is null,
     * one or both bounds are not of a numeric or date type, or if
     * lowerBound is greater than upperBound.
     */
    public RangeBin(final IAttributeValue lowerBound, final IAttributeValue upperBound) {
        // The style starts as null and the bin is visible.
        this(lowerBound, upperBound, (T)null);
    }

    /**
     * Creates a new RangeBin with a lower bound, upper bound and style.
     * @param lowerBound the lower bound for this RangeBin
     * @param upperBound the upper bound for this RangeBin
     * @param style a generic type used to style the RangeBin, could be a
     *              java.awt.Color, etc.
     * @throws IllegalArgumentException If lowerBound is null, upperBound is null,
     * one or both bounds are not of a numeric or date type, or if
     * lowerBound is greater than upperBound.
     */
    public RangeBin(final IAttributeValue lowerBound, final IAttributeValue upperBound, final T style) {
        this(lowerBound, upperBound, style, true);
    }

    /**
     * Creates a new RangeBin with a lower bound, upper bound and style.
     * @param lowerBound the lower bound for this RangeBin
     * @param upperBound the upper bound for this RangeBin
     * @param style a generic type used to style the RangeBin, could be a
     *              java.awt.Color, etc.
     * @param isVisible describes whether a range is visible or not
     * @throws IllegalArgumentException If lowerBound is null, upperBound is null,
     * one or both bounds are not of a numeric or date type, or if
     * lowerBound is greater than upperBound.
     */
    public RangeBin(final IAttributeValue lowerBound, final IAttributeValue upperBound, final T style, boolean isVisible) {
        super(lowerBound, upperBound, isVisible);
        m_style = style;
    }

    public void setStyle(final T style) {
        m_style = style;
    }

    public T getStyle() {
        return m_style;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        // Range.equals compares bounds, bound types and visibility; this method adds only the
        // style, and two null styles count as equal.
        if (!super.equals(o))
            return false;

        RangeBin<?> that = (RangeBin<?>) o;

        if (m_style != null ? !m_style.equals(that.m_style) : that.m_style != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Extends Range.hashCode with the style, so bins that are equal under equals hash alike. A
        // null style contributes 0.
        result = 29 * result + (m_style != null ? m_style.hashCode() : 0);
        return result;
    }
}
