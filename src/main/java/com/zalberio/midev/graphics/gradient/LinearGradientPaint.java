package com.zalberio.midev.graphics.gradient;

import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

/**
 * A Paint implementation that allows the filling of shapes with a linear gradient.
 *
 * To create a gradient, use the following sample code as a guide:
 *<blockquote>
 *  <pre>
 * private void fill(Graphics2D g2, Rectangle bounds, Shape shape) {
 *     List&nbsp;&lt;ColorStop&gt;&nbsp;colorStop&nbsp;=&nbsp;new&nbsp;ArrayList&lt;ColorStop&gt;();
 *     Point2D dimension = new Point2D.Double((double) bounds.width, (double) bounds.height);
 *     Point2D startAtNorthWest = new Point2D.Double(0, 0);
 *
 *     colorStop.add(new ColorStop(Color.white, 0.5));
 *     colorStop.add(new ColorStop(Color.green, 1.0));
 *     LinearGradient gradient = new LinearGradient(colorStop, SpreadMethod.REFLECT, startAtNorthWest,
 *              dimension);
 *     LinearGradientPaint paint = new LinearGradientPaint(bounds, gradient);
 *     g2.setPaint(paint);
 *     g2.fill(shape);
 * }
 *  </pre>
 *</blockquote>
 */
public class LinearGradientPaint implements Paint {
    private final LinearGradient m_linearGradient;
    private final Rectangle2D m_bounds;

    /**
     * Creates a new paint that applies the given linear gradient over the specified bounds.
     * @param bounds the bounds on which the gradient paint is applied
     * @param gradient the gradient
     */
    public LinearGradientPaint(Rectangle2D bounds, LinearGradient gradient) {
        // Neither argument is checked here.
        m_bounds = bounds;
        m_linearGradient = gradient;
    }

    @Override
    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
            AffineTransform xform, RenderingHints hints) {
        // Only the stored bounds and the transform are used; the requested color model, device
        // bounds, user bounds and hints are ignored. Each call builds a new context and recomputes
        // the color table.
        return new LinearGradientPaintContext(m_linearGradient, m_bounds, xform);
    }

    @Override
    public int getTransparency() {
        // Stops may carry alpha, so the paint always declares itself translucent.
        return TRANSLUCENT;
    }
}
