/*
 * Applies one DPI value to JPEG image metadata through JPGMetadata, setting the unit to dots per
 * inch and both densities to that value.
 */
package com.zalberio.midev.image.jpg;

import com.zalberio.midev.image.IResolutionHandler;

import javax.imageio.metadata.IIOMetadata;

final class JPGResolutionHandler implements IResolutionHandler {

    private final Integer m_dpi;

    public JPGResolutionHandler(Integer dpi) {

        m_dpi = dpi;
    }

    @Override
    public void setResolution(final IIOMetadata iioMetadata) {

        // A null DPI leaves the metadata untouched.
        if (m_dpi == null) {
            return;
        }

        final JPGMetadata jpgMetadata = new JPGMetadata(iioMetadata);

        jpgMetadata.setResUnits(JPGMetadata.ResUnits.DPI);
        // Each setter merges its change back into iioMetadata, and a density below 1 throws.
        jpgMetadata.setXdensity(m_dpi);
        jpgMetadata.setYdensity(m_dpi);
    }
}
