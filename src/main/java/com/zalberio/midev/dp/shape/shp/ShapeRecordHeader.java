/*
 * Holds the fixed 8-byte header in front of each shapefile record and reads it from a channel at a
 * byte offset. The header gives the record number and the content length, converted here to bytes.
 */
package com.zalberio.midev.dp.shape.shp;

import com.zalberio.midev.io.channels.IFileChannel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ShapeRecordHeader {

    public static final int SIZE = 8;

    private final long m_offset;
    private final int m_recordNumber;
    private final int m_contentLength;

    public ShapeRecordHeader(long offset, int recordNumber, int contentLength) {
        m_offset = offset;
        m_recordNumber = recordNumber;
        m_contentLength = contentLength;
    }

    public long getOffset() {
        return m_offset;
    }

    public int getRecordNumber() {
        return m_recordNumber;
    }

    public int getContentLength() {
        return m_contentLength;
    }

    public static ShapeRecordHeader read(IFileChannel fileChannel, long offset) throws IOException {

        ByteBuffer buffer = ByteBuffer.allocate(ShapeRecordHeader.SIZE);
        // Both header fields are stored big-endian, unlike most of the file.
        buffer.order(ByteOrder.BIG_ENDIAN);
        fileChannel.read(buffer, offset);
        // Rewinds so the two ints are read from the start of what the channel just filled.
        buffer.rewind();

        int recordNumber = buffer.getInt();
        // The stored length counts 16-bit words; for example, 20 becomes 40 bytes.
        int contentLength = buffer.getInt() * 2;

        return new ShapeRecordHeader(offset, recordNumber, contentLength);
    }
}
