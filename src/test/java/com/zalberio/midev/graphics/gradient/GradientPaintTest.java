/*
 * Paints linear and radial red-to-blue gradients over a 200 x 100 image whose gradient bounds are
 * its left 100 x 100 square. It checks single pixels inside and beyond the gradient's length under
 * the pad, repeat and reflect spread methods. Expected colours come from redToBlue, which works
 * out a 256-step blend at a position t between 0 and 1.
 */
package com.zalberio.midev.graphics.gradient;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class GradientPaintTest
{
    /**
     * The blue stop comes first in the list, but the expected colours put red at 0. This means
     * each stop is placed by its offset, not by its list order.
     */
    private static final List<ColorStop> RED_TO_BLUE =
            Arrays.asList(new ColorStop(Color.BLUE, 1.0), new ColorStop(Color.RED, 0.0));

    /** The colour at position t of the gradient: one of 256 steps from red to blue. */
    private static int redToBlue(final double t)
    {
        // For t = 0.5 the step is 127, and 127 * 255 / 256 is about 126.5, so red is 128 and blue
        // is 126.
        final int step = (int) (t * 255);
        final int red = (int) (255 - step * 255 / 256.0);
        final int blue = (int) (step * 255 / 256.0);
        return 0xFF000000 | red << 16 | blue;
    }

    /** Paints a 200 x 100 image; the gradient's bounds are the left 100 x 100 square. */
    private static BufferedImage paint(final Paint paint)
    {
        final BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2 = image.createGraphics();
        g2.setPaint(paint);
        g2.fillRect(0, 0, 200, 100);
        g2.dispose();
        return image;
    }

    private static BufferedImage linear(final SpreadMethod spreadMethod)
    {
        // The end point (0.5, 0) is a fraction of the bounds, so the gradient runs along x only,
        // over its first 50 pixels.
        final LinearGradient gradient = new LinearGradient(RED_TO_BLUE, spreadMethod, new Point2D.Double(0, 0),
                new Point2D.Double(0.5, 0));
        // The bounds cover only half the image's width, so pixels past x = 100 are still painted
        // and show the spread.
        return paint(new LinearGradientPaint(new Rectangle(0, 0, 100, 100), gradient));
    }

    private static BufferedImage radial(final SpreadMethod spreadMethod)
    {
        // Built with no centre or radius given; the test comment's centre 50, 50 and radius 50
        // come from the bounds.
        final RadialGradient gradient = new RadialGradient(RED_TO_BLUE, spreadMethod);
        return paint(new RadialGradientPaint(new Rectangle(0, 0, 100, 100), gradient));
    }

    @Test
    public void linearGradient()
    {
        // the gradient runs over x = 0..50
        final BufferedImage pad = linear(SpreadMethod.PAD);
        // x = 25 is halfway along the 50 pixels, and y has no effect on a horizontal gradient.
        assertEquals(redToBlue(0.5), pad.getRGB(25, 70));
        // x = 80 lies past the end, and PAD holds the last stop, blue.
        assertEquals(Color.BLUE.getRGB(), pad.getRGB(80, 10));
        // x = 60 is at 1.2 of the gradient
        assertEquals(redToBlue(1.2 - 1), linear(SpreadMethod.REPEAT).getRGB(60, 10));
        // Reflect mirrors 1.2 back to 0.8.
        assertEquals(redToBlue(1 - (1.2 - 1)), linear(SpreadMethod.REFLECT).getRGB(60, 10));
    }

    @Test
    public void radialGradient()
    {
        // centre 50, 50, radius 50
        final BufferedImage pad = radial(SpreadMethod.PAD);
        // (75, 50) is 25 from the centre, which is half the radius.
        assertEquals(redToBlue(0.5), pad.getRGB(75, 50));
        // (50, 90) is 40 from the centre, so 40 / 50 = 0.8.
        assertEquals(redToBlue(0.8), pad.getRGB(50, 90));
        // (110, 50) is 60 from the centre, which is 1.2 and past the edge, so PAD gives blue.
        assertEquals(Color.BLUE.getRGB(), pad.getRGB(110, 50));
        // Repeat starts over at the edge, so 1.2 maps to 0.2.
        assertEquals(redToBlue(1.2 - 1), radial(SpreadMethod.REPEAT).getRGB(110, 50));
        assertEquals(redToBlue(1 - (1.2 - 1)), radial(SpreadMethod.REFLECT).getRGB(110, 50));
    }

    @Test(expected = IllegalArgumentException.class)
    public void needsTwoColorStops()
    {
        // subList(0, 1) keeps only the blue stop, and a gradient with one stop must throw.
        new LinearGradient(RED_TO_BLUE.subList(0, 1));
    }
}
