/*
 * Immutable value holding a resolution unit plus x and y pixel densities, as returned by
 * JPGMetadata.getDPIInfo. The constructors reject a null unit and any density below 1. Equality
 * and hashing cover all three fields, so instances compare by value, for example against DEFAULT.
 */
package com.zalberio.midev.image.jpg;

import java.util.Objects;

public final class ResolutionMetadata {

    /**
     * Fallback meaning no units, with a density of 1 on both axes.
     */
    public static final ResolutionMetadata DEFAULT = new ResolutionMetadata(JPGMetadata.ResUnits.NO_UNITS, 1);

    private final JPGMetadata.ResUnits m_resUnits;

    private final int m_xDensity;

    private final int m_yDensity;

    /**
     * Square-pixel shortcut, so ResolutionMetadata(DPI, 300) equals ResolutionMetadata(DPI, 300,
     * 300).
     */
    public ResolutionMetadata(final JPGMetadata.ResUnits resUnits, final int density) {

        this(resUnits, density, density);
    }

    public ResolutionMetadata(final JPGMetadata.ResUnits resUnits, final int xDensity, final int yDensity) {

        if (resUnits == null) {
            throw new IllegalArgumentException("Specified resUnits cannot be null.");
        }

        if (xDensity < 1f) {
            throw new IllegalArgumentException("Specified xDensity cannot be less than 1:" + xDensity);
        }

        if (yDensity < 1) {
            throw new IllegalArgumentException("Specified yDensity cannot be less than 1:" + yDensity);
        }

        m_resUnits = resUnits;
        m_xDensity = xDensity;
        m_yDensity = yDensity;
    }

    @Override
    public boolean equals(final Object o) {

        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final ResolutionMetadata dpiInfo = (ResolutionMetadata) o;
        return Objects.equals(m_xDensity, dpiInfo.m_xDensity) &&
                Objects.equals(m_yDensity, dpiInfo.m_yDensity) &&
                Objects.equals(m_resUnits, dpiInfo.m_resUnits);
    }

    @Override
    public int hashCode() {

        // Hashes the same three fields that equals compares, keeping the two consistent.
        return Objects.hash(m_resUnits, m_xDensity, m_yDensity);
    }

    @Override
    public String toString() {

        return "ResolutionMetadata{" +
                "m_resUnits=" + m_resUnits +
                ", m_xDensity=" + m_xDensity +
                ", m_yDensity=" + m_yDensity +
                '}';
    }
}
