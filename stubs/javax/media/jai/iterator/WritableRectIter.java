/*
 * Stand-in for JAI core's javax.media.jai.iterator.WritableRectIter, which no package registry serves: walks
 * the pixels of a rectangle of a raster line by line, reading and writing their samples.
 */
package javax.media.jai.iterator;

import java.awt.Rectangle;
import java.awt.image.WritableRaster;

public class WritableRectIter
{
    private final WritableRaster m_raster;
    private final Rectangle m_bounds;
    private int m_x;
    private int m_y;

    WritableRectIter(final WritableRaster raster, final Rectangle bounds)
    {
        m_raster = raster;
        m_bounds = bounds.intersection(raster.getBounds());
        m_x = m_bounds.x;
        m_y = m_bounds.y;
    }

    public boolean finishedLines()
    {
        return m_y >= m_bounds.y + m_bounds.height;
    }

    public void startPixels()
    {
        m_x = m_bounds.x;
    }

    public boolean finishedPixels()
    {
        return m_x >= m_bounds.x + m_bounds.width;
    }

    public int[] getPixel(final int[] pixel)
    {
        return m_raster.getPixel(m_x, m_y, pixel);
    }

    public void setSample(final int band, final int value)
    {
        m_raster.setSample(m_x, m_y, band, value);
    }

    public void nextPixel()
    {
        m_x++;
    }

    public void nextLine()
    {
        m_y++;
    }
}
