/*
 * Packs variable-width codes into bytes, least-significant bit first, and emits them as
 * length-prefixed sub-blocks of at most 255 bytes. WriteBits fills the current byte from its low
 * bits upward and sends a full block out before adding more. Flush writes whatever partial block
 * remains.
 */
package com.zalberio.midev.image.gif;

import java.io.IOException;
import java.io.OutputStream;

final class BitFile
{
    private final OutputStream m_output;
    private final byte[] m_buffer;
    private int m_index;
    /**
     * Free bits left in m_buffer[m_index]; 8 means the byte is untouched.
     */
    private int m_bitsLeft;

    public BitFile(final OutputStream output)
    {
        m_output = output;
        m_buffer = new byte[256];
        m_index = 0;
        m_bitsLeft = 8;
    }

    public void Flush() throws IOException
    {
        // A partly filled byte counts as one more byte, e.g. m_index 3 with 5 bits left writes 4
        // bytes.
        int numBytes = (m_index + (m_bitsLeft == 8 ? 0 : 1));
        if (numBytes > 0)
        {
            m_output.write(numBytes);
            m_output.write(m_buffer, 0, numBytes);
            // Bits are ORed in, so the first byte must be cleared again; later bytes are cleared
            // as they are entered.
            m_buffer[0] = 0;
            m_index = 0;
            m_bitsLeft = 8;
        }
    }

    public void WriteBits(int bits, int numbits) throws IOException
    {
        int numBytes = 255;
        do
        {
            // Either byte 254 is full or the index has moved past it, so bytes 0 to 254 are full
            // and one 255-byte block goes out.
            if ((m_index == 254 && m_bitsLeft == 0) || m_index > 254)
            {
                m_output.write(numBytes);
                m_output.write(m_buffer, 0, numBytes);
                m_buffer[0] = 0;
                m_index = 0;
                m_bitsLeft = 8;
            }
            if (numbits <= m_bitsLeft)
            {
                // Example: bits 5 (binary 101), numbits 3, 8 bits left: 101 goes into bits 0 to 2,
                // and 5 bits remain free.
                m_buffer[m_index] |= (bits & ((1 << numbits) - 1)) << (8 - m_bitsLeft);
                m_bitsLeft -= numbits;
                numbits = 0;
            }
            else
            {
                // The code does not fit, so its low m_bitsLeft bits finish this byte and the rest
                // carries into the next byte, which is zeroed first.
                m_buffer[m_index] |= (bits & ((1 << m_bitsLeft) - 1)) << (8 - m_bitsLeft);
                bits >>= m_bitsLeft;
                numbits -= m_bitsLeft;
                m_buffer[++m_index] = 0;
                m_bitsLeft = 8;
            }
        }
        while (numbits != 0);
    }
}
