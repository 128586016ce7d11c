package com.zalberio.midev.graphics.gradient;

import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.List;

public class RadialGradient extends AbstractGradient implements Serializable {
    /**
     * This is kept private and handed out only as clones, so callers cannot alter the shared
     * default.
     */
    private static final Point2D DEFAULT_CENTER = new Point2D.Double(.5, .5);
    public static final double DEFAULT_RADIUS = 0.5d;

    private final Point2D m_center;
    private final double m_radius;

    public RadialGradient(List<ColorStop> colorStops, SpreadMethod spreadMethod) {
        this(colorStops, spreadMethod, getDefaultCenter(), DEFAULT_RADIUS);
    }

    /**
     * @param colorStops    the color stops of the gradient
     * @param spreadMethod  the spread method
     * @param center    the center of the circle expressed in normalized space (0..1)
     * @param radius    the radius of the circle expressed in normalized space
     */
    public RadialGradient(List<ColorStop> colorStops, SpreadMethod spreadMethod, Point2D center, double radius) {
        super(colorStops, spreadMethod);
        // The center and radius are stored as given, without checks, and the center is not copied.
        m_center = center;
        m_radius = radius;
    }

    /**
     * Returns the default center value, which is located at (0.5, 0.5)
     * @return the default center
     */
    public static Point2D getDefaultCenter() {
        return (Point2D) DEFAULT_CENTER.clone();
    }

    @Override
    public Gradient.Type getType() {
        return Gradient.Type.RADIAL;
    }

    public Point2D getCenter() {
        return m_center;
    }

    public double getRadius() {
        return m_radius;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RadialGradient that = (RadialGradient) o;

        // Double.compare treats two NaN radii as equal, unlike ==.
        if (Double.compare(that.m_radius, m_radius) != 0) return false;
        if (!m_center.equals(that.m_center)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + m_center.hashCode();
        // Both 0.0 and -0.0 hash as 0L, while equals still tells them apart through
        // Double.compare.
        long temp = m_radius != 0.0d ? Double.doubleToLongBits(m_radius) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
