package com.zalberio.midev.graphics.gradient;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * PaintContext for a linear gradient.
 */
public class LinearGradientPaintContext extends AbstractGradientPaintContext {
    /**
     * The total length (in normalized space) of the gradient, which is the length of the
     * line between the start and end points in NDC.
     */
    private final double m_lengthOfVector;
    /**
     * This is the distance between the first and last stop offsets, and the color table spans
     * exactly this range.
     */
    private final double m_lengthOfGradient;
    /**
     * The offset of the last color stop, used as an optimization to avoid unnecessary math.
     */
    private final double m_lastOffset;
    /**
     * The offset of the first color stop, used as an optimization to avoid unnecessary math.
     */
    private final double m_firstOffset;
    private final Color m_lastColor;
    private final Color m_firstColor;
    /**
     * The start point of the gradient.
     */
    private final Point2D m_p1;
    /**
     * The end point of the gradient.
     */
    private final Point2D m_p2;
    /**
     * A matrix that maps device space coordinates to the normalized space coordinates. Each gradient will
     * theoretically take place in a 1x1 universe (this is used once per pixel during rendering).
     */
    private final AffineTransform m_deviceToNDC;

    /**
     * Creates a new paint context for a linear gradient.
     *
     * By default, a linear gradient starts at a (0,0) and ends at (1,0) when using a default transform. As the
     * context is transformed on the container, the "0..1" coordinates will be placed accordingly.  In graphical terms,
     * this means the starting point is at the upper-left of the filled area and the ending point is at the
     * upper-right of the filled area. Modifying this setting allows you to define different orientations or
     * gradient widths. For instance, setting (0,0) to (0,1) creates a vertical gradient starting from the origin.
     * Other effects include "rainbow stripes" and the like.
     *
     * @param gradient the linear gradient on which to base this PaintContext
     * @param bounds the bounds on which to render
     * @param xform the transform that will eventually be used in the drawing context to paint this area; this matrix is
     * used to map "raw geometry" to actual device space
     */
    public LinearGradientPaintContext(LinearGradient gradient, Rectangle2D bounds, AffineTransform xform) {
        super(gradient);
        m_p1 = gradient.getStartPoint();
        m_p2 = gradient.getEndPoint();
        // This is zero when start and end coincide. calculateAlpha then divides 0 by 0 and yields
        // NaN, which every fill method renders as the last color.
        m_lengthOfVector = m_p1.distance(m_p2);

        ColorStop[] colorStops = getSortedColorStops();
        m_firstOffset = colorStops[0].getOffset();
        m_lastOffset = colorStops[colorStops.length - 1].getOffset();
        m_firstColor = colorStops[0].getColor();
        m_lastColor = colorStops[colorStops.length - 1].getColor();
        // This is zero when the first and last offsets are equal. The table branch is then
        // unreachable, so the value is never divided by.
        m_lengthOfGradient = m_lastOffset - m_firstOffset;

        // create a transformation for the bounds in device space
        Rectangle2D deviceRect = xform.createTransformedShape(bounds).getBounds2D();
        double width = deviceRect.getWidth();
        // A zero-size box would make the matrix singular; a tiny size keeps it invertible.
        if (width == 0) width = 0.00001;
        double height = deviceRect.getHeight();
        if (height == 0) height = 0.00001;

        // This maps the unit square onto the device box, and its inverse maps device space back to
        // the unit square. With minX 10 and width 200, device x 110 gives 0.5.
        AffineTransform deviceToNDC = new AffineTransform(width, 0, 0, height, deviceRect.getMinX(),
                deviceRect.getMinY());
        try {
            deviceToNDC = deviceToNDC.createInverse();
        } catch (NoninvertibleTransformException e) {
            // should never happen due to workaround above
            throw new RuntimeException(e);    // NOPMD
        }
        m_deviceToNDC = deviceToNDC;
    }

    @Override
    protected void fillRasterPad(int[] pixels, int off, int adjust, int width, int height, int x, int y) {
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int devX = x + j, devY = y + i;
                Point2D ptNDC = new Point2D.Double(devX, devY);
                // Each pixel's integer corner is mapped, not its center.
                m_deviceToNDC.transform(ptNDC, ptNDC);
                double alpha = calculateAlpha(ptNDC);

                int color;
                // Points before the first stop or past the last stop take the end colors.
                if (alpha < m_firstOffset) {
                    color = m_firstColor.getRGB();
                } else if (alpha < m_lastOffset) {
                    // This scales the span between the first and last offsets onto the table. With
                    // stops at 0 and 1 (256 entries), alpha 0.5 gives index 127.
                    color = getColor((int) ((alpha - m_firstOffset) / m_lengthOfGradient * getMaxColorIndex()));
                } else {
                    color = m_lastColor.getRGB();
                }
                pixels[off++] = color;
            }
            off += adjust;
        }
    }

    @Override
    protected void fillRasterRepeat(int[] pixels, int off, int adjust, int width, int height, int x, int y) {
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int devX = x + j, devY = y + i;
                Point2D ptNDC = new Point2D.Double(devX, devY);
                m_deviceToNDC.transform(ptNDC, ptNDC);
                double alpha = calculateAlpha(ptNDC);

                // This also works for negatives: -0.3 gives 0.7, so the result always lies in [0,
                // 1).
                double normalizedAlpha = alpha - Math.floor(alpha);   // 1.3 -> .3, 2.6 -> .6
                int color;
                if (normalizedAlpha < m_firstOffset) {
                    color = m_firstColor.getRGB();
                } else if (normalizedAlpha < m_lastOffset) {
                    color =
                        getColor((int) ((normalizedAlpha - m_firstOffset) / m_lengthOfGradient * getMaxColorIndex()));
                } else {
                    color = m_lastColor.getRGB();
                }
                pixels[off++] = color;
            }
            off += adjust;
        }
    }

    @Override
    protected void fillRasterReflect(int[] pixels, int off, int adjust, int width, int height, int x, int y) {
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int devX = x + j, devY = y + i;
                Point2D ptNDC = new Point2D.Double(devX, devY);
                m_deviceToNDC.transform(ptNDC, ptNDC);
                double alpha = calculateAlpha(ptNDC);

                // The cast truncates toward zero and abs folds negatives, so values mirror around
                // 0: both -0.25 and 0.25 give 0.25.
                int nTemp = (int) alpha;
                double normalizedAlpha = Math.abs(alpha - nTemp);   // 2.6 -> 0.6, 3.6 -> 0.6
                // Odd bands run backwards: 1.25 gives 0.75, and so does -1.25, since -1 % 2 is -1.
                if (nTemp % 2 != 0) {
                    normalizedAlpha = 1 - normalizedAlpha;
                }

                int color;
                if (normalizedAlpha < m_firstOffset) {
                    color = m_firstColor.getRGB();
                } else if (normalizedAlpha < m_lastOffset) {
                    color =
                        getColor((int) ((normalizedAlpha - m_firstOffset) / m_lengthOfGradient * getMaxColorIndex()));
                } else {
                    color = m_lastColor.getRGB();
                }
                pixels[off++] = color;
            }
            off += adjust;
        }
    }

    // --------------------------------------------------- utility methods

    /**
     * Returns the position of the point projected onto the gradient vector, where 0 is the start point
     * and 1 is the end point.
     * @param pt the point for which to calculate alpha
     * @return alpha offset
     */
    private double calculateAlpha(Point2D pt) {
        // This projects the point onto the start-to-end vector: the dot product divided by the
        // squared length gives 0 at the start, 1 at the end, and values past 1 beyond the end.
        double alpha;
        /*
         * Math for creating a color coord from a point on a gradient vector:
         * **The x,y represent the point in question (the passed-in point).
         *
         * Equation of a line perpendicular to the vector through the point:
         *    1. (x-colorstopStartX)*(colorstopFarX-colorstopStartX)+
         *           (y-colorstopStartY)*(colorstopFarY-colorstopStartY) =0
         *
         * Equation of the vector:
         *    2. v(t) = (1-t)*(startX, startY) + t * (endX, endY)
         *
         * Solving Then yields:
         * colorCoord = ((y1-y3)*(y1-y2)+(x1-x3)*(x1-x2))/(lengthOfVector*lengthOfVector)
         */
        alpha =
            ((pt.getX() - m_p1.getX()) * (m_p2.getX() - m_p1.getX()) +
             (pt.getY() - m_p1.getY()) * (m_p2.getY() - m_p1.getY())) /
                (m_lengthOfVector * m_lengthOfVector);
        return alpha;
    }
}
