package com.zalberio.midev.graphics.gradient;

import com.zalberio.midev.util.ArgumentValidator;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Contains the common functionality for all gradient types.
 */
public abstract class AbstractGradient implements Gradient, Serializable {
    private final List<ColorStop> m_colorStops;
    private final SpreadMethod m_spreadMethod;

    // this is referenced heavily during rendering, so we sort it once upon construction
    private final ColorStop[] m_sortedColorStops;

    /**
     * Requires at least two stops, since the paint contexts interpolate between adjacent pairs of
     * them. Offsets are not range-checked here.
     */
    public AbstractGradient(List<ColorStop> colorStops, SpreadMethod spreadMethod) {
        ArgumentValidator.assertNotNullReference("colorStops", colorStops);
        ArgumentValidator.assertNotNullReference("spreadMethod", spreadMethod);
        if (colorStops.size() < 2) {
            throw new IllegalArgumentException("There must be at least two color stops: " + colorStops.size());
        }
        // The list is kept as given for getColorStops, equals and hashCode. The sorted array below
        // is a snapshot of the list taken at this point.
        m_colorStops = colorStops;
        m_spreadMethod = spreadMethod;


        // pre-sort the gradients for performance
        m_sortedColorStops = new ColorStop[colorStops.size()];
        colorStops.toArray(m_sortedColorStops); // duplicate and sort the array
        // Arrays.sort on objects is stable, so stops with equal offsets keep their list order. A
        // NaN offset compares as equal to every other offset.
        Arrays.sort(m_sortedColorStops, new Comparator<ColorStop>() {
            @Override
            public int compare(ColorStop o1, ColorStop o2) {
                double offset1 = o1.getOffset();
                double offset2 = o2.getOffset();

                return (offset1 < offset2) ? -1 : ((offset1 > offset2) ? 1 : 0);
            }
        });
    }

    public List<ColorStop> getColorStops() {
        return m_colorStops;
    }

    public SpreadMethod getSpreadMethod() {
        return m_spreadMethod;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AbstractGradient)) {
            return false;
        } else {
            AbstractGradient compareTo = (AbstractGradient) o;
            // Equality covers the spread method and the stop list in its original order, so the
            // same stops given in a different order are unequal.
            return compareTo.m_spreadMethod.equals(m_spreadMethod)
                    && compareTo.m_colorStops.equals(m_colorStops);
        }
    }

    @Override
    public int hashCode() {
        int code = 17;
        code = 37 * code + m_spreadMethod.hashCode();
        code = 37 * code + m_colorStops.hashCode();

        return code;
    }

    @Override
    public String toString() {
        return "[AbstractGradient: " + "spreadMethod=" + m_spreadMethod + "]";
    }

    /**
     * Returns the color stops sorted by ascending offset. The returned array is shared and should not be modified.
     * @return an array of color stops
     */
    public ColorStop[] getSortedColorStops() {
        return m_sortedColorStops;
    }
}
