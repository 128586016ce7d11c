package com.zalberio.midev.graphics.gradient;

import com.zalberio.midev.util.ArgumentValidator;

import java.awt.Color;
import java.io.Serializable;

/**
 * A stop in a gradient, consisting of a Color and a double (offset) indicating where the Color is located along the
 * gradient. An offset of 0.0 indicates the first color in the gradient, and an offset of 1.0 indicates the last color
 * in the gradient.
 */
public final class ColorStop implements Serializable {
    private final Color m_color;
    private final double m_offset;

    /**
     * The offset is not validated, so values outside 0..1 and NaN are stored as given.
     */
    public ColorStop(Color color, double offset) {
        ArgumentValidator.assertNotNullReference("color", color);
        m_color = color;
        m_offset = offset;
    }

    /**
     * Returns the color at this colorstop.
     * @return Color
     */
    public Color getColor() {
        return m_color;
    }

    /**
     * Returns the offset of this colorstop. Any double value is accepted, however only offsets in [0..1]
     * fall within the normalized gradient range.
     * @return double
     */
    public double getOffset() {
        return m_offset;
    }

    @Override
    public int hashCode() {
        int code = 17;
        // This folds the 64 bits of the offset into an int, the same way Double.hashCode does.
        long l = Double.doubleToLongBits(m_offset);
        code = 37 * code + (int) (l ^ (l >>> 32));
        code = 37 * code + m_color.hashCode();

        return code;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ColorStop)) {
            return false;
        } else {
            ColorStop compareTo = (ColorStop) o;
            // Both the color and the offset must match. That lets stop lists be compared element
            // by element in gradient equality.
            return compareTo.m_offset == m_offset && compareTo.m_color.equals(m_color);
        }
    }
}
