package com.zalberio.midev.image.gif;

import java.io.IOException;
import java.io.OutputStream;

/**
 * GIF Logical Screen Descriptor, followed in the stream by a global color table of <code>numColors</code> entries.
 */
final class ScreenDescriptor
{
    private final int m_width;
    private final int m_height;
    private final byte m_bits;

    public ScreenDescriptor(final int width, final int height, final int numColors)
    {
        m_width = width;
        m_height = height;
        // E.g. 256 colors give 8 bits, and the table size field 7 stands for 2^(7+1) = 256
        // entries.
        m_bits = BitUtilities.BitsNeeded(numColors);
    }

    public void Write(final OutputStream output) throws IOException
    {
        BitUtilities.WriteWord(output, m_width);
        BitUtilities.WriteWord(output, m_height);
        // global color table flag, color resolution, global color table size
        output.write(0x80 | ((m_bits - 1) << 4) | (m_bits - 1));
        output.write(0); // background color index
        output.write(0); // pixel aspect ratio
    }
}
