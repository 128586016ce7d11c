package com.zalberio.midev.image.gif;

import java.io.IOException;
import java.io.OutputStream;

/**
 * GIF Image Descriptor (separator ',') without a local color table; with the separator ';' it is the trailer,
 * which is that byte alone.
 */
final class ImageDescriptor
{
    private final int m_width;
    private final int m_height;
    private final char m_separator;

    public ImageDescriptor(final int width, final int height, final char separator)
    {
        m_width = width;
        m_height = height;
        m_separator = separator;
    }

    public void Write(final OutputStream output) throws IOException
    {
        // The separator byte is written for both the descriptor and the trailer.
        output.write((byte) m_separator);
        // Any separator other than ',' writes that byte alone.
        if (m_separator == ',')
        {
            // The image sits at the origin of the logical screen.
            BitUtilities.WriteWord(output, 0); // left
            BitUtilities.WriteWord(output, 0); // top
            // Width and height are 16-bit, so they must be below 65536.
            BitUtilities.WriteWord(output, m_width);
            BitUtilities.WriteWord(output, m_height);
            output.write(0); // no local color table, not interlaced
        }
    }
}
