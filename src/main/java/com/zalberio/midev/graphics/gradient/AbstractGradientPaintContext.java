package com.zalberio.midev.graphics.gradient;

import java.awt.Color;
import java.awt.PaintContext;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;

/**
 * PaintContext for a gradient.
 * <p><em>
 * Implementation detail &mdash; The gradient is converted into an array of ints (one int per step, all
 * colors ARGB). When the raster is drawn, this array is used to quickly obtain a color value, rather than calculating
 * the color value each time. How each pixel is mapped into the array depends on the spread method.
 * </em></p>
 */
public abstract class AbstractGradientPaintContext implements PaintContext {
    /**
     * Each pair of adjacent stops gets this many table entries, however far apart their offsets
     * are. For example, three stops give 512 entries.
     */
    private static final int STEPS_PER_COLORSTOP = 256;

    /**
     * This is non-premultiplied ARGB packed into one int, which matches the values written by
     * createGradientArray. It is also why the raster's buffer is a DataBufferInt.
     */
    private static final ColorModel COLOR_MODEL = ColorModel.getRGBdefault();

    private final SpreadMethod m_spreadMethod;

    // cached values

    /**
     * The color for each step of the interpolation. One pixel per int (alpha, r, g, b).
     */
    private final int[] m_gradientArray;

    private final ColorStop[] m_sortedColorStops;

    private WritableRaster m_raster = null;

    public AbstractGradientPaintContext(AbstractGradient gradient) {
        m_spreadMethod = gradient.getSpreadMethod();
        m_sortedColorStops = gradient.getSortedColorStops();
        m_gradientArray = createGradientArray(m_sortedColorStops);
    }

    @Override
    public void dispose() {
        // Dropping the cached raster makes the next getRaster call allocate a fresh one.
        if (m_raster != null) {
            m_raster = null;
        }
    }

    @Override
    public ColorModel getColorModel() {
        return COLOR_MODEL;
    }

    @Override
    public Raster getRaster(int x, int y, int width, int height) {
        // create the raster if we need to (and cache it)
        if (m_raster == null || m_raster.getWidth() < width || m_raster.getHeight() < height) {
            m_raster = getColorModel().createCompatibleWritableRaster(width, height);
        }

        // These casts hold because a raster compatible with the default RGB model stores one
        // packed int per pixel.
        DataBufferInt dataBuffer = (DataBufferInt) m_raster.getDataBuffer();
        int[] pixels = dataBuffer.getBankData()[0];
        int offset = dataBuffer.getOffset();
        SinglePixelPackedSampleModel sampleModel = (SinglePixelPackedSampleModel) m_raster.getSampleModel();
        int scanlineStride = sampleModel.getScanlineStride();
        // This is the number of ints to skip at the end of each row to reach the next row. A
        // stride of 100 and a width of 60 give 40.
        int adjust = scanlineStride - width;

        switch (m_spreadMethod) {
            case PAD:
                fillRasterPad(pixels, offset, adjust, width, height, x, y);
                break;
            case REFLECT:
                fillRasterReflect(pixels, offset, adjust, width, height, x, y);
                break;
            case REPEAT:
                fillRasterRepeat(pixels, offset, adjust, width, height, x, y);
                break;
            default:
                throw new IllegalArgumentException("Unknown spread method: " + m_spreadMethod);
        }

        return m_raster;
    }

    protected abstract void fillRasterRepeat(int[] pixels, int off, int adjust, int width, int height, int x, int y);

    protected abstract void fillRasterPad(int[] pixels, int off, int adjust, int width, int height, int x, int y);

    protected abstract void fillRasterReflect(int[] pixels, int off, int adjust, int width, int height, int x, int y);
    
    /**
     * The index must be within 0..getMaxColorIndex().
     */
    public int getColor(int index) {
        return m_gradientArray[index];
    }
    
    public int getMaxColors() {
        return m_gradientArray.length;
    }

    public int getMaxColorIndex() {
        return getMaxColors() - 1;
    }

    /**
     * Returns the sorted array of color stops.
     * @return an array of color stops
     */
    public ColorStop[] getSortedColorStops() {
        return m_sortedColorStops;
    }

    // -------------------------------- utility methods

    /**
     * Creates an array of integers containing all possible color values for granular steps of the gradient.
     * Integers are in the form 0xARGB. Each RGB value is not premultiplied by alpha.
     * @param colorStops the colorStops
     * @return an array of int's, each int representing a possible color in the gradient
     */
    private static int[] createGradientArray(ColorStop[] colorStops) {
        // The length is (stops - 1) * STEPS_PER_COLORSTOP, which is never zero because a gradient
        // has at least two stops.
        int[] gradients = new int[(colorStops.length - 1) * STEPS_PER_COLORSTOP];

        int gradientIndex = 0;
        int colorStopIndex = 0;

        ColorStop colorStop1 = colorStops[colorStopIndex];
        Color color1 = colorStop1.getColor();
        double alpha1 = color1.getAlpha();
        double red1 = color1.getRed();
        double green1 = color1.getGreen();
        double blue1 = color1.getBlue();

        while (colorStopIndex < (colorStops.length - 1)) {
            colorStopIndex++;
            ColorStop colorStop2 = colorStops[colorStopIndex];
            Color color2 = colorStop2.getColor();

            int alpha2 = color2.getAlpha();
            int red2 = color2.getRed();
            int green2 = color2.getGreen();
            int blue2 = color2.getBlue();
            double da = (alpha2 - alpha1) / (double) STEPS_PER_COLORSTOP;
            double dr = (red2 - red1) / (double) STEPS_PER_COLORSTOP;
            double dg = (green2 - green1) / (double) STEPS_PER_COLORSTOP;
            double db = (blue2 - blue1) / (double) STEPS_PER_COLORSTOP;

            // Entry i of a segment holds the start color plus i/256 of the difference, truncated
            // by the int casts, so the end color itself is never written here. Going from alpha 0
            // to 255, the last entry is 254.
            for (int i = 0; i < STEPS_PER_COLORSTOP; i++) {
                gradients[gradientIndex++] = (((int) alpha1) << 24) | (((int) red1) << 16)
                        | (((int) green1) << 8) | (int) blue1;
                alpha1 += da;
                red1 += dr;
                green1 += dg;
                blue1 += db;
            }

            // Resetting to the exact end color stops accumulated rounding from carrying into the
            // next segment, which starts at that color.
            alpha1 = alpha2;
            red1 = red2;
            green1 = green2;
            blue1 = blue2;
        }

        return gradients;
    }
}
