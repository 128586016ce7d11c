package com.zalberio.midev.image.spi;

import com.zalberio.midev.util.ArgumentValidator;

import java.awt.Color;

/**
 * Class that encapsulates all the parameters that an IImageWriter may need in order to make a correctly formed image.
 * You need a MIME type. You may optionally specify a transparent color, the image quality and the image
 * resolution.
 */
public final class ImageWriterParam {

    /**
     * Required and fixed at construction. The shown writers lowercase it before matching, so
     * IMAGE/PNG matches as well.
     */
    private String m_mimeType;
    //value in Dots Per Inch (DPI)
    private Integer m_resolution;
    /**
     * Quality and transparent colour stay null unless set, and writers receive them as they are.
     */
    private Float m_imageQuality;
    private Color m_transparentColor;

    /**
     * Creates an encoding with no resolution specified.
     */
    public ImageWriterParam(String mimeType) {
        // -1 marks "no resolution"; the TIFF writer treats any value of 0 or below the same way.
        this(mimeType, -1);
    }

    public ImageWriterParam(String mimeType, int resolution) {
        ArgumentValidator.assertNotNullReference("mimeType", mimeType);
        m_mimeType = mimeType;
        m_resolution = resolution;
    }

    public String getMimeType() {
        return m_mimeType;
    }

    public int getResolution() {
        return m_resolution;
    }

    public void setResolution(int resolution) {
        m_resolution = resolution;
    }

    public Float getImageQuality() {
        return m_imageQuality;
    }

    public void setImageQuality(Float imageQuality) {
        m_imageQuality = imageQuality;
    }

    public Color getTransparentColor() {
        return m_transparentColor;
    }

    public void setTransparentColor(Color transparentColor) {
        m_transparentColor = transparentColor;
    }
}
