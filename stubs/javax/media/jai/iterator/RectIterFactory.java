/*
 * Stand-in for JAI core's javax.media.jai.iterator.RectIterFactory, which no package registry serves.
 */
package javax.media.jai.iterator;

import java.awt.Rectangle;
import java.awt.image.WritableRaster;

public class RectIterFactory
{
    public static WritableRectIter createWritable(final WritableRaster raster, final Rectangle bounds)
    {
        return new WritableRectIter(raster, bounds);
    }
}
