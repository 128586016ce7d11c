/*
 * Stand-in for JAI core's javax.media.jai.ImageLayout, which no package registry serves: only the members
 * that this library calls. It carries the layout wanted of an operation's result.
 */
package javax.media.jai;

import java.awt.image.ColorModel;
import java.awt.image.SampleModel;

public class ImageLayout
{
    private ColorModel m_colorModel;
    private SampleModel m_sampleModel;

    public ImageLayout setColorModel(final ColorModel colorModel)
    {
        m_colorModel = colorModel;
        return this;
    }

    public ImageLayout setSampleModel(final SampleModel sampleModel)
    {
        m_sampleModel = sampleModel;
        return this;
    }

    /** Accepted, but the stand-in's results always start at 0, 0, as a BufferedImage does. */
    public ImageLayout setMinX(final int minX)
    {
        return this;
    }

    /** Accepted, but the stand-in's results always start at 0, 0, as a BufferedImage does. */
    public ImageLayout setMinY(final int minY)
    {
        return this;
    }

    /**
     * JAI's getter takes a fallback image; this one gives null when nothing was set.
     */
    ColorModel getColorModel()
    {
        return m_colorModel;
    }

    SampleModel getSampleModel()
    {
        return m_sampleModel;
    }
}
