/*
 * Checks that a byte array holds a BMP file before keeping it. The constructor reads the start of
 * the array through a little-endian stream. It rejects the input unless the first two bytes are
 * 'B' and 'M' and the 4-byte size field after them equals the array length. Both helpers turn the
 * stream's IOException into an unchecked RuntimeException, so an array too short for the header
 * fails that way.
 */
package com.zalberio.midev.image.bmp;

import com.google.common.io.LittleEndianDataInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.IOException;

public final class BMPMetadata {
    private final byte[] m_bytes;

    public BMPMetadata(final byte[] bytes) {
        if (bytes == null)
            throw new IllegalArgumentException("Specified byte[] cannot be null.");
        DataInput input = new LittleEndianDataInputStream(new ByteArrayInputStream(bytes));
        char header1 = readByteAsChar(input);
        if (header1 != 'B')
            throw new IllegalStateException("Header field does not contain 'B': " + header1);
        char header2 = readByteAsChar(input);
        if (header2 != 'M')
            throw new IllegalStateException("Header field does not contain 'M': " + header2);
        // Little-endian read of the 4-byte size field; the two reserved fields after it are not read
        long len = readUnsignedInt(input);
        if (len != bytes.length)
            throw new IllegalStateException("Header size field does not equal the length of the specified byte[].");
        m_bytes = bytes;
    }

    private static char readByteAsChar(final DataInput input) {
        try {
            return (char) input.readUnsignedByte();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static long readUnsignedInt(final DataInput input) {
        try {
            // Masking into a long keeps sizes above Integer.MAX_VALUE positive, e.g. bytes FF FF
            // FF FF read as -1 become 4294967295.
            return input.readInt() & 0xFFFFFFFFL;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
