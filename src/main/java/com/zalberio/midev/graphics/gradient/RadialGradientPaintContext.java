/*
 * Fills pixel rows with an elliptical gradient. The constructor fits an ellipse to the transformed
 * device bounds, places its center and radii as fractions of those bounds, and caches the colors
 * and offsets of the first and last stops. Each of the three fill methods walks the pixels row by
 * row and gets a ratio from calculateGradientRatio for each pixel. It folds that ratio by its own
 * spread rule and turns it into a packed RGB value, either through getColorFromRatio or by taking
 * a cached end color.
 */
package com.zalberio.midev.graphics.gradient;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class RadialGradientPaintContext extends AbstractGradientPaintContext
{
	private final double m_radiusOfMinorAxis;
	private final Point2D m_center;
	private final double m_radius;
	private final double m_lengthOfMajorAxisSquared;
	private final double m_lengthOfMinorAxisSquared;
	private final double m_twiceLengthOfMajorAxisSquared;
	private final double m_firstOffset;
	private final double m_lastOffset;
	private final double m_gradientLength;
	private final int m_firstColor;
	private final int m_lastColor;
	
	public RadialGradientPaintContext(
		final RadialGradient gradient,
		final Rectangle2D deviceBounds,
		final AffineTransform xform)
	{
		super(gradient);
		
		final Point2D center = gradient.getCenter();
		
		// Center and radii are measured against the axis-aligned bounds of the device rectangle
		// after the transform, not against the rectangle itself.
		final Rectangle2D bounds = xform.createTransformedShape(deviceBounds).getBounds2D();

		// The center is a fraction of those bounds: a center x of 0.5 on bounds that start at 10
		// with width 100 gives 60.
		m_center = new Point2D.Double(bounds.getMinX() + bounds.getWidth() * center.getX(), bounds.getMinY() + bounds.getHeight() * center.getY());
		
		m_radius = gradient.getRadius();
		
		// Index 0 and index length - 1 are read below, so there must be at least one stop.
		final ColorStop[] colorStops = getSortedColorStops();
		
		m_firstOffset = colorStops[0].getOffset();
		m_lastOffset = colorStops[colorStops.length - 1].getOffset();		
		
		m_gradientLength = m_lastOffset - m_firstOffset;
		
		m_firstColor = colorStops[0].getColor().getRGB();
		m_lastColor = colorStops[colorStops.length - 1].getColor().getRGB();
		
		// The horizontal radius scales with the bounds width and the vertical radius with the
		// height, so a 100 by 50 box with radius 0.5 gives radii of 50 and 25.
		final double radiusOfMajorAxis = bounds.getWidth() * m_radius;
		m_radiusOfMinorAxis = bounds.getHeight() * m_radius;
	
		m_lengthOfMajorAxisSquared = radiusOfMajorAxis * radiusOfMajorAxis;
		m_lengthOfMinorAxisSquared = m_radiusOfMinorAxis * m_radiusOfMinorAxis;
		m_twiceLengthOfMajorAxisSquared = 2 * m_lengthOfMajorAxisSquared;
	}

	@Override
	protected void fillRasterPad(
		final int[] pixels,
		int off,
		final int adjust,
		final int width,
		final int height,
		final int x,
		final int y)
	{
		// X and Y are the pixel's offsets from the center. X steps by one for each pixel and Y by
		// one for each row.
		final double startX = x - m_center.getX();
		double Y = y - m_center.getY();

		for (int j = 0; j < height; j++)
		{
			double X = startX;
			for (int i = 0; i < width; i++)
			{
				final double ratio = calculateGradientRatio(X, Y);
				
				int color;
				
				// Pad: ratios before the first stop or past the last one take the end colors
				// unchanged.
				if (ratio < m_firstOffset)
				{
					color = m_firstColor;
				}
				else if (ratio > m_lastOffset)
				{
					color = m_lastColor;
				}
				else
				{
					color = getColorFromRatio(ratio);
				}
				
				pixels[off++] = color;

				X++; 
			}
			
			// adjust skips whatever lies in the pixel array between the end of this row and the
			// start of the next.
			off += adjust;
			Y++;
		}
	}

	@Override	
	protected void fillRasterReflect(
		final int[] pixels,
		int off,
		final int adjust,
		final int width,
		final int height,
		final int x,
		final int y)
	{
		final double startX = x - m_center.getX();
		double Y = y - m_center.getY();

		for (int j = 0; j < height; j++)
		{
			double X = startX;
			for (int i = 0; i < width; i++)
			{
				final double ratio = calculateGradientRatio(X, Y);
				
				int color;
				
				// Reflect folds the ratio into [0, 1) by keeping its fraction, and that fraction
				// runs backwards in odd bands, so 1.3 gives 0.7 while 2.3 gives 0.3.
				final int nTemp = (int)Math.floor(ratio);
				double normalizedRatio = ratio - nTemp;
				if (nTemp % 2 == 1)
				{
					normalizedRatio = 1 - normalizedRatio;					
				}
								
				if (normalizedRatio < m_firstOffset)
				{
					color = m_firstColor;
				}
				else if (normalizedRatio > m_lastOffset)
				{
					color = m_lastColor;
				}
				else
				{
					color = getColorFromRatio(normalizedRatio);
				}
				
				pixels[off++] = color;				

				X++; 
			}
			
			off += adjust;
			Y++;
		}
	}

	@Override
	protected void fillRasterRepeat(
		final int[] pixels,
		int off,
		final int adjust,
		final int width,
		final int height,
		final int x,
		final int y)
	{
		final double startX = x - m_center.getX();
		double Y = y - m_center.getY();

		for (int j = 0; j < height; j++)
		{
			double X = startX;
			for (int i = 0; i < width; i++)
			{
				final double ratio = calculateGradientRatio(X, Y);
				
				int color;
				
				// Repeat keeps only the fractional part, so 1.3 and 2.3 both give 0.3.
				final int nTemp = (int)Math.floor(ratio);
				final double normalizedRatio = ratio - nTemp;
								
				if (normalizedRatio < m_firstOffset)
				{
					color = m_firstColor;
				}
				else if (normalizedRatio > m_lastOffset)
				{
					color = m_lastColor;
				}
				else
				{
					color = getColorFromRatio(normalizedRatio);
				}
				
				pixels[off++] = color;				

				X++; 
			}
			
			off += adjust;
			Y++;
		}
	}

	private int getColorFromRatio(final double normalizedRatio)
	{
		// Maps the span between the first and last offsets linearly onto color indexes 0 to
		// getMaxColorIndex(). With offsets 0.2 and 0.8, a ratio of 0.5 lands halfway. If the two
		// offsets are equal, 0/0 gives NaN and the cast yields index 0.
		return getColor((int)((normalizedRatio - m_firstOffset) / m_gradientLength * getMaxColorIndex()));
	}	
	
	// Ratio of the point's distance from the center to the distance of the ellipse edge along the same line.
	private double calculateGradientRatio(double x, double y)
	{
		// With a zero radius, every pixel is given the last offset before the spread rule is
		// applied.
		if (m_radius == 0)
		{
			return m_lastOffset;
		}
		
		final double ratio;
		
		// On the vertical axis the slope is undefined, so the ratio is the distance over the
		// vertical radius: with that radius at 25, a point 10 above or below the center gives 0.4.
		if (x == 0)
		{
			if (y < 0)
			{
				y = -y;
			}

			ratio = y / m_radiusOfMinorAxis;
		}
		else
		{
			// The line through the center and the point is intersected with the ellipse b²x² +
			// a²y² = a²b² by solving A·x² + B·x + C = 0.
			final double m = y / x;
			final double yInterceptOfLine = y - m * x;
			final double A = m_lengthOfMinorAxisSquared + m_lengthOfMajorAxisSquared * m * m;
			final double B = m_twiceLengthOfMajorAxisSquared * m * yInterceptOfLine;
			final double C = m_lengthOfMajorAxisSquared * (yInterceptOfLine * yInterceptOfLine - m_lengthOfMinorAxisSquared);
			final double det = Math.sqrt(B * B - 4 * A * C);
			// Only squared distances are compared, so the negative root is enough. For radii 50
			// and 25 and the point (25, 0), the root is -50, giving 625 over 2500 and a ratio of
			// sqrt(0.25) = 0.5.
			final double xIntercept = (-B - det) / (2 * A);
			final double yIntercept = m * xIntercept + yInterceptOfLine;
			final double distIntercept = xIntercept * xIntercept + yIntercept * yIntercept;
			final double distXY = x * x + y * y;
			
			ratio = Math.sqrt(distXY / distIntercept);			
		}
		
		return ratio;
	}
}
