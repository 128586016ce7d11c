/*
 * General row source for any colour model. Each pixel is read from the raster and converted by the
 * ColorModel into a default ARGB int, which is slower than a direct copy but does not depend on
 * the pixel layout.
 */
package com.zalberio.midev.image.png;

import java.awt.image.ColorModel;
import java.awt.image.Raster;

public class ScanLineProvider implements IScanLineProvider {

    private final Raster m_raster;

    private final ColorModel m_colorModel;

    /**
     * Row count from the top. Both offsets are added to getMinX and getMinY because a raster need
     * not start at zero.
     */
    private int m_heightOffset;

    public ScanLineProvider(final Raster raster, final ColorModel colorModel) {

        m_raster = raster;

        m_colorModel = colorModel;
    }

    @Override
    public void fillScanLine(int[] rgbScanLine) {
        for (int i = 0; i < m_raster.getWidth(); i++) {
            rgbScanLine[i] = m_colorModel.getRGB(m_raster.getDataElements(m_raster.getMinX() + i,
                    m_raster.getMinY() + m_heightOffset, null));
        }
        m_heightOffset++;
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
