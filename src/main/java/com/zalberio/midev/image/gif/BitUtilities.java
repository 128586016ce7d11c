/*
 * Static byte-level helpers for the GIF writer. They give the bit width of a color index, write
 * 16-bit words low byte first, and write strings at one byte per character.
 */
package com.zalberio.midev.image.gif;

import java.io.IOException;
import java.io.OutputStream;

final class BitUtilities
{
    private BitUtilities()
    {
    }

    /**
     * Returns the number of bits (at least 1) needed to index <code>n</code> values.
     */
    public static byte BitsNeeded(int n)
    {
        byte bits = 1;
        // The loop counts right shifts of n-1 until it reaches zero, starting from 1. For n = 256
        // the value 255 takes 8 shifts, so the result is 8; for n = 5 it is 3; for n = 1 or 2 it
        // is 1.
        for (n--; (n >>= 1) != 0; bits++)
        {
            // empty
        }
        return bits;
    }

    public static void WriteWord(final OutputStream output, final int word) throws IOException
    {
        // GIF stores words little-endian, so the low byte is written first.
        output.write(word & 0xFF);
        output.write((word >> 8) & 0xFF);
    }

    public static void writeString(final OutputStream output, final String string) throws IOException
    {
        for (int i = 0; i < string.length(); i++)
        {
            // Only the low 8 bits of each char are kept.
            output.write((byte) string.charAt(i));
        }
    }
}
