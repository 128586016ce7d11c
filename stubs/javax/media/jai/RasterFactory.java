/*
 * Stand-in for JAI core's javax.media.jai.RasterFactory, which no package registry serves: only the members
 * that this library calls, done with java.awt.image.
 */
package javax.media.jai;

import java.awt.image.BandedSampleModel;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

public class RasterFactory
{
    public static SampleModel createBandedSampleModel(final int dataType, final int width, final int height,
                                                      final int numBands)
    {
        return new BandedSampleModel(dataType, width, height, numBands);
    }

    public static WritableRaster createWritableChild(final WritableRaster raster, final int parentX,
                                                     final int parentY, final int width, final int height,
                                                     final int childMinX, final int childMinY,
                                                     final int[] bandList)
    {
        return raster.createWritableChild(parentX, parentY, width, height, childMinX, childMinY, bandList);
    }
}
