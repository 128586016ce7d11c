package com.zalberio.midev.graphics.gradient;

import com.zalberio.midev.util.ArgumentValidator;

import java.awt.geom.Point2D;
import java.util.List;

public final class LinearGradient extends AbstractGradient {
    /**
     * By default, a linear gradient starts at a (0,0) [the "origin"] and
     * ends at (1,0). In graphics terms, this means that the starting point is
     * at the "northwest" of the filled area and the ending point is at the
     * "northeast". Modifying this setting allows you to define different
     * orientations or gradient widths. For instance, setting (0,0) to (0,1)
     * creates a vertical gradient starting from the origin. Other effects include
     * "rainbow stripes" and the like.
     */
    public static final Point2D DEFAULT_START_POINT = new Point2D.Double(0, 0);
    /**
     * The single-argument constructor stores these shared instances rather than copies, so
     * mutating one changes every gradient built that way.
     */
    public static final Point2D DEFAULT_END_POINT = new Point2D.Double(1, 0);

    private final Point2D m_startPoint;
    /**
     * The points are in normalized space, where the paint's bounds map to the unit square. If
     * start equals end, the vector has zero length and every pixel renders with the last stop
     * color.
     */
    private final Point2D m_endPoint;

    /**
     * Creates a new linear gradient having default start and end points and padding as the spread method.
     * @param colorStops the color stops
     */
    public LinearGradient(List<ColorStop> colorStops) {
        this(colorStops, SpreadMethod.PAD, DEFAULT_START_POINT, DEFAULT_END_POINT);
    }

    /**
     * Creates a new linear gradient.
     * @param colorStops     list of colorstops to detail the colors of this linear gradient.
     * @param spreadMethod   spread method
     * @param startPoint     gradient starting point
     * @param endPoint       gradient ending point
     */
    public LinearGradient(List<ColorStop> colorStops, SpreadMethod spreadMethod, Point2D startPoint, Point2D endPoint) {
        // The super call runs first, so errors in the color stops or spread method are reported
        // before errors in the points.
        super(colorStops, spreadMethod);
        ArgumentValidator.assertNotNullReference("startPoint", startPoint);
        ArgumentValidator.assertNotNullReference("endPoint", endPoint);
        m_startPoint = startPoint;
        m_endPoint = endPoint;
    }

    @Override
    public Gradient.Type getType() {
        return Gradient.Type.LINEAR;
    }

    public Point2D getEndPoint() {
        return m_endPoint;
    }

    public Point2D getStartPoint() {
        return m_startPoint;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // This requires exactly the same class, then equal base fields, then both points equal.
        if (!super.equals(o)) return false;

        LinearGradient that = (LinearGradient) o;

        if (!m_endPoint.equals(that.m_endPoint)) return false;
        if (!m_startPoint.equals(that.m_startPoint)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + m_startPoint.hashCode();
        result = 31 * result + m_endPoint.hashCode();
        return result;
    }
}
