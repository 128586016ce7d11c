/*
 * Looks up record byte offsets in a shapefile index file through a channel it owns and closes.
 * Each lookup reads one entry into a single 4-byte buffer that every call reuses, so calls must
 * not overlap.
 */
package com.zalberio.midev.dp.shape.shx;

import com.zalberio.midev.io.IOUtilities;
import com.zalberio.midev.io.channels.IFileChannel;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class SHXReader implements Closeable {

    private final IFileChannel m_fileChannel;
    private final ByteBuffer m_buffer = ByteBuffer.allocate(4);

    public SHXReader(IFileChannel fileChannel) {
        m_fileChannel = fileChannel;
    }

    @Override
    public void close() {
        if (m_fileChannel != null) {
            m_fileChannel.close();
        }
    }

    public long getOffset(int id) {
        try {
            long offset = 0;
            // IDs of zero or below are not looked up, and offset 0 is returned for them.
            if (id > 0) {
                m_buffer.rewind();
                // Entries are 8 bytes each and come after the first 100 bytes, so ID 3 is read at
                // 100 + 16 = 116; a read that returns -1 (past the end) means no such ID.
                if (m_fileChannel.read(m_buffer, 100 + ((id - 1) * 8)) == -1) {
                    throw new InvalidIDException(id);
                }
                m_buffer.rewind();
                // Only the first 4 bytes of the entry are read; they hold the offset in 16-bit
                // words, read unsigned and doubled into a long so the value cannot overflow.
                offset = 2L * IOUtilities.readUnsignedInt(m_buffer);
            }
            return offset;
        }
        catch (IOException exception) {
            throw new SHXReaderException(exception, m_fileChannel.getFile());
        }
    }
}
