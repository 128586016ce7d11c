/*
 * Stand-in for JAI core's javax.media.jai.JAI, which no package registry serves (Maven Central holds only its
 * POM). It runs, with Java 2D, the operations that this library asks for: "Constant", "BandMerge",
 * "ColorConvert", "fileload", "url", "BandSelect", "BandCombine", "Format"/"format" and "lookup". Each result
 * is computed at once; integral samples are clamped to their type's range.
 */
package javax.media.jai;

import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;

import javax.imageio.ImageIO;

public final class JAI
{
    public static final RenderingHints.Key KEY_IMAGE_LAYOUT = new RenderingHints.Key(1)
    {
        @Override
        public boolean isCompatibleValue(final Object value)
        {
            return value instanceof ImageLayout;
        }
    };

    private JAI()
    {
    }

    public static RenderedOp create(final String opName, final Object param)
    {
        return create(opName, block(param));
    }

    public static RenderedOp create(final String opName, final RenderedImage source, final Object param)
    {
        return create(opName, block(source, param));
    }

    public static RenderedOp create(final String opName, final ParameterBlock pb)
    {
        return create(opName, pb, null);
    }

    public static RenderedOp create(final String opName, final ParameterBlock pb, final RenderingHints hints)
    {
        // Only the ImageLayout hint is read. Other JAI hints, such as border extenders or tile
        // caching, have no effect in this stub.
        final ImageLayout layout = hints == null ? null : (ImageLayout) hints.get(KEY_IMAGE_LAYOUT);
        final ColorModel layoutColorModel = layout == null ? null : layout.getColorModel();
        final RenderedImage source = pb.getNumSources() > 0 ? pb.getRenderedSource(0) : null;
        final Raster data = source == null ? null : source.getData();
        switch (opName.toLowerCase())
        {
            case "constant":
            {
                // Without a layout the result is always bytes, whatever Number subclass the values
                // are. JAI instead takes the data type from the class of the constant values.
                final Number[] values = (Number[]) pb.getObjectParameter(2);
                final WritableRaster raster = raster(layout, (int) pb.getFloatParameter(0),
                        (int) pb.getFloatParameter(1), values.length, DataBuffer.TYPE_BYTE);
                for (int band = 0; band < values.length; band++)
                {
                    fill(raster, band, values[band].doubleValue());
                }
                return result(layoutColorModel, raster);
            }
            case "bandmerge":
            {
                final Raster second = pb.getRenderedSource(1).getData();
                final int numBands = data.getNumBands();
                final WritableRaster raster = raster(layout, data.getWidth(), data.getHeight(),
                        numBands + second.getNumBands(), dataType(data));
                copyBands(data, raster, 0);
                copyBands(second, raster, numBands);
                return result(layoutColorModel, raster);
            }
            case "bandselect":
            {
                final int[] bands = (int[]) pb.getObjectParameter(0);
                final WritableRaster raster = raster(layout, data.getWidth(), data.getHeight(), bands.length,
                        dataType(data));
                for (int band = 0; band < bands.length; band++)
                {
                    raster.setSamples(0, 0, data.getWidth(), data.getHeight(), band,
                            data.getSamples(data.getMinX(), data.getMinY(), data.getWidth(), data.getHeight(),
                                    bands[band], (double[]) null));
                }
                return result(layoutColorModel, raster);
            }
            case "bandcombine":
                return bandCombine(data, (double[][]) pb.getObjectParameter(0), layout);
            case "format":
            {
                final int dataType = pb.getNumParameters() > 0 ? pb.getIntParameter(0) : dataType(data);
                final WritableRaster raster = raster(layout, data.getWidth(), data.getHeight(),
                        data.getNumBands(), dataType);
                copyBands(data, raster, 0);
                return result(layoutColorModel != null ? layoutColorModel
                        : defaultColorModel(source.getColorModel(), raster), raster);
            }
            case "lookup":
            {
                final LookupTableJAI table = (LookupTableJAI) pb.getObjectParameter(0);
                // The result keeps the source's bands and colour model, and tables hold bytes
                // only. JAI gives a one-band source one result band per table band, and can change
                // the data type.
                final WritableRaster raster = source.getColorModel().createCompatibleWritableRaster(
                        data.getWidth(), data.getHeight());
                int[] pixel = null;
                for (int y = 0; y < data.getHeight(); y++)
                {
                    for (int x = 0; x < data.getWidth(); x++)
                    {
                        pixel = data.getPixel(data.getMinX() + x, data.getMinY() + y, pixel);
                        for (int band = 0; band < pixel.length; band++)
                        {
                            pixel[band] = table.lookup(band, pixel[band]);
                        }
                        raster.setPixel(x, y, pixel);
                    }
                }
                return result(source.getColorModel(), raster);
            }
            case "colorconvert":
            {
                final ColorModel colorModel = (ColorModel) pb.getObjectParameter(0);
                final WritableRaster raster = layout != null && layout.getSampleModel() != null
                        ? Raster.createWritableRaster(layout.getSampleModel().createCompatibleSampleModel(
                                data.getWidth(), data.getHeight()), null)
                        : colorModel.createCompatibleWritableRaster(data.getWidth(), data.getHeight());
                final RenderedOp result = new RenderedOp(colorModel, raster);
                new ColorConvertOp(null).filter(toBufferedImage(source), result);
                return result;
            }
            case "fileload":
                return read(new File((String) pb.getObjectParameter(0)), null);
            case "url":
                return read(null, (URL) pb.getObjectParameter(0));
            default:
                throw new IllegalArgumentException("Operation not supported by this stand-in: " + opName);
        }
    }

    /** A block of the images as sources, in order, and the other arguments as parameters. */
    private static ParameterBlock block(final Object... arguments)
    {
        final ParameterBlock pb = new ParameterBlock();
        for (final Object argument : arguments)
        {
            if (argument instanceof RenderedImage)
            {
                pb.addSource(argument);
            }
            else
            {
                pb.add(argument);
            }
        }
        return pb;
    }

    private static RenderedOp bandCombine(final Raster data, final double[][] matrix, final ImageLayout layout)
    {
        final int numBands = data.getNumBands();
        final WritableRaster raster = raster(layout, data.getWidth(), data.getHeight(), matrix.length,
                dataType(data));
        double[] pixel = null;
        final double[] combined = new double[matrix.length];
        for (int y = 0; y < data.getHeight(); y++)
        {
            for (int x = 0; x < data.getWidth(); x++)
            {
                pixel = data.getPixel(data.getMinX() + x, data.getMinY() + y, pixel);
                for (int row = 0; row < matrix.length; row++)
                {
                    double value = matrix[row][numBands];
                    for (int band = 0; band < numBands; band++)
                    {
                        value += matrix[row][band] * pixel[band];
                    }
                    combined[row] = clamp(raster, value);
                }
                raster.setPixel(x, y, combined);
            }
        }
        return result(layout == null ? null : layout.getColorModel(), raster);
    }

    private static RenderedOp read(final File file, final URL url)
    {
        try
        {
            final BufferedImage image = file != null ? ImageIO.read(file) : ImageIO.read(url);
            if (image == null)
            {
                throw new IllegalArgumentException("No reader for " + (file != null ? file : url));
            }
            return new RenderedOp(image.getColorModel(), image.getRaster());
        }
        catch (final IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /** Sample data type of a result made from this source: that of its samples, bytes for packed pixels. */
    private static int dataType(final Raster data)
    {
        return data.getSampleModel() instanceof ComponentSampleModel ? data.getDataBuffer().getDataType()
                : DataBuffer.TYPE_BYTE;
    }

    private static WritableRaster raster(final ImageLayout layout, final int width, final int height,
                                         final int numBands, final int dataType)
    {
        if (layout != null && layout.getSampleModel() != null)
        {
            return Raster.createWritableRaster(layout.getSampleModel().createCompatibleSampleModel(width, height),
                    null);
        }
        if (layout != null && layout.getColorModel() != null)
        {
            return layout.getColorModel().createCompatibleWritableRaster(width, height);
        }
        final int[] offsets = new int[numBands];
        for (int band = 0; band < numBands; band++)
        {
            offsets[band] = band;
        }
        return Raster.createWritableRaster(new PixelInterleavedSampleModel(dataType, width, height, numBands,
                width * numBands, offsets), null);
    }

    private static void copyBands(final Raster from, final WritableRaster to, final int firstBand)
    {
        for (int band = 0; band < from.getNumBands(); band++)
        {
            to.setSamples(0, 0, from.getWidth(), from.getHeight(), firstBand + band,
                    from.getSamples(from.getMinX(), from.getMinY(), from.getWidth(), from.getHeight(), band,
                            (double[]) null));
        }
    }

    private static void fill(final WritableRaster raster, final int band, final double value)
    {
        for (int y = 0; y < raster.getHeight(); y++)
        {
            for (int x = 0; x < raster.getWidth(); x++)
            {
                raster.setSample(x, y, band, value);
            }
        }
    }

    private static double clamp(final Raster raster, final double value)
    {
        final int dataType = raster.getDataBuffer().getDataType();
        if (dataType == DataBuffer.TYPE_FLOAT || dataType == DataBuffer.TYPE_DOUBLE)
        {
            return value;
        }
        // The range is 0 to 2 raised to band 0's sample size, minus one; for example, 255 for
        // bytes. For short and int results this never allows negative values, unlike JAI, which
        // clamps to each type's signed range.
        final double max = (1L << raster.getSampleModel().getSampleSize(0)) - 1;
        return Math.min(max, Math.max(0, Math.round(value)));
    }

    private static RenderedOp result(final ColorModel colorModel, final WritableRaster raster)
    {
        return new RenderedOp(colorModel != null ? colorModel : defaultColorModel(null, raster), raster);
    }

    /** Grey or sRGB, with alpha where a band is left over; the space of <code>like</code> where it fits. */
    private static ColorModel defaultColorModel(final ColorModel like, final WritableRaster raster)
    {
        final int numBands = raster.getNumBands();
        final boolean hasAlpha = numBands == 2 || numBands == 4;
        ColorSpace colorSpace = ColorSpace.getInstance(numBands < 3 ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB);
        if (like != null && like.getColorSpace().getNumComponents() == numBands - (hasAlpha ? 1 : 0))
        {
            colorSpace = like.getColorSpace();
        }
        return new ComponentColorModel(colorSpace, hasAlpha, false,
                hasAlpha ? Transparency.TRANSLUCENT : Transparency.OPAQUE, raster.getDataBuffer().getDataType());
    }

    private static BufferedImage toBufferedImage(final RenderedImage image)
    {
        if (image instanceof BufferedImage)
        {
            return (BufferedImage) image;
        }
        final ColorModel colorModel = image.getColorModel();
        return new BufferedImage(colorModel, image.copyData(null), colorModel.isAlphaPremultiplied(), null);
    }
}
