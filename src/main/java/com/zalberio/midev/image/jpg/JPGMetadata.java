package com.zalberio.midev.image.jpg;

import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;

import org.w3c.dom.Node;

/**
 * This class represents the metadata in the JFIF APP0 marker segment of a JPG.
 */
public final class JPGMetadata {

    /**
     * Units used for resolution.
     */
    public enum ResUnits {

        /**
         * No units.
         */
        NO_UNITS(0),

        /**
         * Dots per inch.
         */
        DPI(1),

        /**
         * Dots per cm (centimeter).
         */
        DPCM(2);

        private final int m_jpgValue;

        /**
         * Constructor.
         *
         * @param jpgValue Value used to represent resolution unit in JPG.
         */
        ResUnits(final int jpgValue) {

            m_jpgValue = jpgValue;
        }

        /**
         * @return Integer corresponding to values used in JPG to represent this unit.
         */
        public int getJpgValue() {

            return m_jpgValue;
        }

        /**
         * Maps a JFIF unit code back to its enum. Any code other than 0, 1 or 2 gives null, so
         * getResUnits can return null.
         */
        static ResUnits valueOf(final int jpgValue) {

            for (ResUnits resUnits : values()) {

                if (resUnits.m_jpgValue == jpgValue) {
                    return resUnits;
                }
            }
            return null;
        }
    }

    private final IIOMetadata m_metadata;

    /**
     * Setters edit this tree and then merge it into m_metadata, so m_metadata sees a change only
     * once merge() has run.
     */
    private final Node m_nativeMetadataRoot;

    /**
     * @return Units used for resolution in this JPG.
     */
    public ResUnits getResUnits() {
        final IIOMetadataNode app0JFIFNode = getApp0JFIFNode();

        final String strResUnits = app0JFIFNode.getAttribute("resUnits");

        // Throws NumberFormatException if the attribute does not hold an integer.
        return ResUnits.valueOf(Integer.parseInt(strResUnits));
    }

    /**
     * Sets the unit used for resolution in this JPG.
     * @param resUnits Units to set.
     */
    public void setResUnits(final ResUnits resUnits) {

        // Rejected before the tree is touched, so a null leaves the metadata unchanged.
        if (resUnits == null) {
            throw new IllegalArgumentException("Specified resUnits must not be null.");
        }

        getApp0JFIFNode().setAttribute("resUnits", Integer.toString(resUnits.getJpgValue()));

        merge();
    }

    /**
     * Gets the pixel density in the x direction.
     *
     * @return Pixel density in x.
     */
    public int getXdensity() {
        final IIOMetadataNode app0JFIFNode = getApp0JFIFNode();

        final String strXdensity = app0JFIFNode.getAttribute("Xdensity");

        return Integer.parseInt(strXdensity);
    }

    /**
     * Sets the pixel density in the x direction.
     *
     * @param xDensity Pixel density in x.
     */
    public void setXdensity(final int xDensity) {

        // Densities below 1 are rejected before the tree is changed, so a bad value leaves the
        // metadata untouched.
        if (xDensity < 1) {
            throw new IllegalArgumentException("Specified xDensity must be greater than or equal to 1: " + xDensity);
        }

        getApp0JFIFNode().setAttribute("Xdensity", Integer.toString(xDensity));

        merge();
    }

    /**
     * Gets the pixel density in the y direction.
     *
     * @return Pixel density in y.
     */
    public int getYdensity() {
        final String strYdensity = getApp0JFIFNode().getAttribute("Ydensity");

        return Integer.parseInt(strYdensity);
    }

    /**
     * Sets the pixel density in the y direction.
     *
     * @param yDensity Pixel density in y.
     */
    public void setYdensity(final int yDensity) {

        if (yDensity < 1) {
            throw new IllegalArgumentException("Specified yDensity must be greater than or equal to 1: " + yDensity);
        }

        getApp0JFIFNode().setAttribute("Ydensity", Integer.toString(yDensity));

        merge();
    }

    /**
     * Throws IllegalArgumentException if the stored units code is unknown, because
     * ResolutionMetadata rejects null units and densities below 1.
     */
    public ResolutionMetadata getDPIInfo() {
        return new ResolutionMetadata(getResUnits(), getXdensity(), getYdensity());
    }

    /**
     * Constructor.
     *
     * @param metadata In intance of IIOMetadata that will be modified by calls to this class.  For example, when
     *                 you set the ResUnits property, the corresponding value within this object is modified.
     */
    public JPGMetadata(final IIOMetadata metadata) {

        m_metadata = metadata;

        // The tree is read in the native "javax_imageio_jpeg_image_1.0" format, and merge() writes
        // back under the same name.
        m_nativeMetadataRoot = metadata.getAsTree("javax_imageio_jpeg_image_1.0");
    }

    /**
     * Relies on the first child of the root being the JPEGvariety node, and on its first child
     * being app0JFIF. No node names are checked.
     */
    private IIOMetadataNode getApp0JFIFNode() {

        final IIOMetadataNode JPEGvarietyNode = (IIOMetadataNode) m_nativeMetadataRoot.getFirstChild();

        return (IIOMetadataNode) JPEGvarietyNode.getFirstChild();
    }

    /**
     * Every setter merges at once, so each call is reflected in m_metadata on its own.
     * IIOInvalidTreeException is rethrown unchecked.
     */
    private void merge() {
        try {
            m_metadata.mergeTree("javax_imageio_jpeg_image_1.0", m_nativeMetadataRoot);
        } catch (IIOInvalidTreeException e) {
            throw new RuntimeException(e);
        }
    }


}
