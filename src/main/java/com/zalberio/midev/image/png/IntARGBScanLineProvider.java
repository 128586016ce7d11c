/*
 * Fast row source for rasters backed by int ARGB pixels, which copies each row straight from the
 * backing array instead of converting pixel by pixel.
 */
package com.zalberio.midev.image.png;

import java.awt.image.DataBufferInt;
import java.awt.image.Raster;

public class IntARGBScanLineProvider implements IScanLineProvider {

    private final Raster m_raster;

    private final int[] m_scanlines;

    /**
     * Array index where the next row starts. It grows by the width on each call, so rows come out
     * top to bottom.
     */
    private int m_offset;

    public IntARGBScanLineProvider(final Raster raster) {

        m_raster = raster;

        m_scanlines = ((DataBufferInt) m_raster.getDataBuffer()).getData();
    }

    @Override
    public void fillScanLine(int[] rgbScanLine) {
            for (int i = 0; i < m_raster.getWidth(); i++) {
                rgbScanLine[i] = m_scanlines[m_offset + i];
            }
            m_offset += m_raster.getWidth();
    }

    @Override
    public int getWidth() {
        return m_raster.getWidth();
    }

    @Override
    public int getHeight() {
        return m_raster.getHeight();
    }
}
