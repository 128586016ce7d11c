/*
 * Reads geometries from a shapefile main file through an open channel, either one record at a
 * given byte offset or all records in file order through an iterator. The header, read first or
 * supplied, gives the file length and the spatial info that configures the shared geometry reader.
 * Iteration walks record headers one after another from just past the file header. When a record
 * is empty or out of sequence, the iterator looks up where the next record starts in the companion
 * index file, which has the same name with the extension "shx". An optional envelope filter makes
 * the geometry reader skip records, and the iterator then omits them.
 */
package com.zalberio.midev.dp.shape.shp;

import com.zalberio.midev.dp.shape.shx.InvalidIDException;
import com.zalberio.midev.dp.shape.shx.SHXReader;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.io.FileUtilities;
import com.zalberio.midev.io.IOUtilities;
import com.zalberio.midev.io.channels.IFileChannel;
import com.zalberio.midev.io.channels.NonCachingFileChannelProvider;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

public final class ShapeReader implements Closeable, Iterable<ShapeGeometry> {

    private final ShapeGeometryReader m_geometryReader;
    private final ShapeHeader m_header;
    private final IFileChannel m_fileChannel;

    public ShapeReader(IFileChannel fileChannel, SpatialInfo spatialInfo) {
        // Reads the header from the same channel before delegating, so the channel must be
        // positioned on a readable shapefile.
        this(fileChannel, ShapeHeader.read(fileChannel, spatialInfo));
    }

    public ShapeReader(IFileChannel fileChannel, ShapeHeader header) {
        m_header = header;
        m_fileChannel = fileChannel;
        // Built once and reused for every read, so all geometries share the spatial info taken
        // from the header's bounds.
        m_geometryReader = new ShapeGeometryReader(header.getBounds().getSpatialInfo());
    }

    public ShapeHeader getHeader() {
        return m_header;
    }

    @Override
    public void close() {
        if (m_fileChannel != null) {
            m_fileChannel.close();
        }
    }

    public ShapeGeometry read(long offset) throws GeometryReadingException {
        return this.read(offset, null);
    }

    public ShapeGeometry read(long offset, ShapeEnvelopeIntersectsFilter filter) throws GeometryReadingException {
        try {
            ShapeRecordHeader recordHeader = ShapeRecordHeader.read(m_fileChannel, offset);
            int contentLength = recordHeader.getContentLength();
            // A zero content length marks an empty record, so null is returned and no geometry
            // bytes are read.
            if (contentLength == 0) {
                return null;
            }
            IFeatureGeometry geometry = m_geometryReader.read(m_fileChannel, recordHeader, filter);
            return new ShapeGeometry(recordHeader.getRecordNumber(), geometry);
        }
        catch (IOException exception) {
            // I/O failures are rethrown with the channel's file, so callers see which file failed.
            throw new GeometryReadingException(m_fileChannel.getFile(), exception);
        }
    }

    @Override
    public Iterator<ShapeGeometry> iterator() {
        return new GeometryIterator(null);
    }

    public Iterator<ShapeGeometry> iterator(ShapeEnvelopeIntersectsFilter filter) {
        return new GeometryIterator(filter);
    }

    private class GeometryIterator implements Iterator<ShapeGeometry> {

        private final ShapeEnvelopeIntersectsFilter m_filter;
        /**
         * Starts just past the file header, where the first record header sits.
         */
        private long m_offset = ShapeHeader.SIZE;
        private ShapeGeometry m_next;
        private File m_shxFile;
        /**
         * Counts the records visited, starting at 1, and is compared with each stored record
         * number to detect gaps.
         */
        private int m_recordNumber = 0;

        public GeometryIterator(ShapeEnvelopeIntersectsFilter filter) {
            m_filter = filter;
            // Reads one record ahead so that hasNext only checks for null; read errors for the
            // first record therefore surface when the iterator is created.
            m_next = _next();
        }

        @Override
        public boolean hasNext() {
            return m_next != null;
        }

        @Override
        public ShapeGeometry next() {
            ShapeGeometry result = m_next;
            m_next = _next();
            return result;
        }

        private ShapeGeometry _next() {

            ShapeGeometry result = null;

            // Loops until it finds a record to return or passes the file length from the header;
            // null means the iteration is over.
            while (m_offset < m_header.getFileLength() && result == null) {

                try {

                    ShapeRecordHeader recordHeader = ShapeRecordHeader.read(m_fileChannel, m_offset);

                    // Steps past the record header before the content; the content length is added
                    // only on the normal path.
                    m_offset += ShapeRecordHeader.SIZE;
                    ++m_recordNumber;

                    if (recordHeader.getContentLength() == 0 || recordHeader.getRecordNumber() != m_recordNumber) {
                        //Missing record
                        try (SHXReader reader = this.openSHXReader()) {
                            if (m_filter == null) {
                                // Long.MAX_VALUE means the index has no entry for this number;
                                // only a listed record is reported as empty, and only when no
                                // filter is set.
                                if (this.getOffset(reader, m_recordNumber) != Long.MAX_VALUE) {
                                    // If we have no filter, then we need to return the fact there was an empty record found
                                    result = new ShapeGeometry(m_recordNumber, null);
                                }
                            }
                            // Jumps to the index's offset for the following record. If that entry
                            // is missing, Long.MAX_VALUE ends the loop, because it can never be
                            // below the file length.
                            m_offset = this.getOffset(reader, m_recordNumber + 1);
                        }
                    } else {

                        IFeatureGeometry geometry = m_geometryReader.read(m_fileChannel, recordHeader, m_filter);

                        m_offset += recordHeader.getContentLength();

                        // With a filter, a null geometry means the record was rejected, so
                        // scanning continues; without one, every record is returned.
                        if (m_filter == null || geometry != null) {
                            result = new ShapeGeometry(recordHeader.getRecordNumber(), geometry);
                        }
                    }
                }
                catch (IOException exception) {
                    throw new GeometryReadingException(m_fileChannel.getFile(), exception);
                }
            }

            return result;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        /**
         * Resolves the index file path once and caches it, but opens a new channel on each call;
         * the caller's try-with-resources closes it.
         */
        private SHXReader openSHXReader() {
            if (m_shxFile == null) {
                m_shxFile = IOUtilities.replaceExtension(m_fileChannel.getFile(), "shx");
                m_shxFile = FileUtilities.getActualFile(m_shxFile);
            }
            return new SHXReader(NonCachingFileChannelProvider.getInstance().get(m_shxFile));
        }

        /**
         * Turns a null reader or an unknown ID into Long.MAX_VALUE, which callers treat as "no
         * offset".
         */
        private long getOffset(SHXReader shxReader, int recordNumber) {
            if (shxReader == null) {
                return Long.MAX_VALUE;
            }
            try {
                return shxReader.getOffset(recordNumber);
            }
            catch (InvalidIDException exception) {
                return Long.MAX_VALUE;
            }
        }
    }

}
