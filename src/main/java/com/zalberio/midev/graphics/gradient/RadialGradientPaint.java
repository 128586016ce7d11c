package com.zalberio.midev.graphics.gradient;

import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

public class RadialGradientPaint implements Paint {
    private final Rectangle2D m_bounds;
    private final RadialGradient m_gradient;

    /**
     * Creates a new paint that applies the given radial gradient over the specified bounds.
     * @param bounds the bounds over which to apply the gradient paint
     * @param gradient the gradient to apply
     */
    public RadialGradientPaint(Rectangle2D bounds, RadialGradient gradient) {
        m_bounds = bounds;
        m_gradient = gradient;
    }

    @Override
    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
        // Each call builds a new context from the stored bounds and gradient plus the device
        // transform. The color model, device bounds, user bounds and hints are ignored.
        return new RadialGradientPaintContext(m_gradient, m_bounds, xform);
    }

    @Override
    public int getTransparency() {
        // Stops may carry alpha, so translucency is always reported.
        return TRANSLUCENT;
    }
}
