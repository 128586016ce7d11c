/*
 * Stand-in for JAI core's javax.media.jai.RenderedOp, which no package registry serves: the result of
 * JAI.create, computed at once into a BufferedImage.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;

/**
 * Unlike JAI's, a BufferedImage, with its origin at 0, 0.
 */
public class RenderedOp extends BufferedImage
{
    RenderedOp(final ColorModel colorModel, final WritableRaster raster)
    {
        super(colorModel, raster, colorModel.isAlphaPremultiplied(), null);
    }
}
