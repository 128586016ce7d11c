/*
 * Compresses an array of color indices with variable-width LZW, as GIF image data needs. Codes go
 * to a BitFile, which packs them into bits and writes them out on Flush. A dictionary maps each
 * (prefix code, next byte) pair to its code. The code width starts one bit above codesize, grows
 * up to 12 bits, and starts over after a clear code when the table is full.
 */
package com.zalberio.midev.image.gif;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Variable-length-code LZW compression of GIF image data, written as data sub-blocks through a BitFile.
 */
final class LZWCompressor
{
    /**
     * GIF caps code width at 12 bits, so at most 4096 codes exist.
     */
    private static final int MAX_BITS = 12;
    private static final int MAX_CODES = 1 << MAX_BITS;

    private LZWCompressor()
    {
    }

    public static void LZWCompress(final OutputStream output, final int codesize, final byte[] pixels) throws IOException
    {
        final BitFile bitFile = new BitFile(output);
        // The key packs a prefix code of up to 12 bits above one 8-bit pixel, so each pair gets
        // its own int.
        final Map<Integer, Integer> strings = new HashMap<Integer, Integer>();
        // The root codes 0..2^codesize-1 come first. For codesize 8, clear is 256, end is 257, the
        // first new code is 258, and codes start 9 bits wide.
        final int clearCode = 1 << codesize;
        final int endCode = clearCode + 1;
        int nextCode = clearCode + 2;
        int numBits = codesize + 1;

        bitFile.WriteBits(clearCode, numBits);
        // pixels must hold at least one value, because the first one seeds the prefix.
        int prefix = pixels[0] & 0xFF;
        for (int i = 1; i < pixels.length; i++)
        {
            final int pixel = pixels[i] & 0xFF;
            final Integer code = strings.get((prefix << 8) | pixel);
            if (code != null)
            {
                prefix = code;
                continue;
            }
            // If there is no match, the longest known string is emitted before the table grows.
            bitFile.WriteBits(prefix, numBits);
            if (nextCode < MAX_CODES)
            {
                strings.put((prefix << 8) | pixel, nextCode++);
                // The width grows once nextCode passes 2^numBits. At 9 bits this happens when code
                // 512 has been assigned, so later codes go out 10 bits wide.
                if (nextCode > (1 << numBits) && numBits < MAX_BITS)
                {
                    numBits++;
                }
            }
            else
            {
                // If the table is full, a clear code at the current width tells the decoder to
                // reset. Width and next code are then reset to their starting values to match.
                bitFile.WriteBits(clearCode, numBits);
                strings.clear();
                nextCode = clearCode + 2;
                numBits = codesize + 1;
            }
            prefix = pixel;
        }
        // The pending prefix is emitted, then the end code. Flush writes the last partial bits.
        bitFile.WriteBits(prefix, numBits);
        bitFile.WriteBits(endCode, numBits);
        bitFile.Flush();
    }
}
