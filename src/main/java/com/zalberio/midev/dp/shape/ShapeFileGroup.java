/*
 * Opens a shapefile's .shp together with the sibling .dbf and .shx, reads the SHP and DBF headers
 * once at construction, and hands out readers that each take a fresh channel from the supplied
 * provider along with the cached header. The .qix spatial index is tracked lazily. hasQIX resolves
 * it on disk and treats it as stale when it is older than the .shp. generateQIX builds it while
 * holding an exclusive lock on a sibling .lock file, writing to a .temp file and then renaming it.
 * Modification checks cover only the .shp and .dbf.
 */
package com.zalberio.midev.dp.shape;

import com.zalberio.midev.dbf.DBFHeader;
import com.zalberio.midev.dbf.DBFReader;
import com.zalberio.midev.dp.index.quadtree.QuadTree;
import com.zalberio.midev.dp.qix.QIXFile;
import com.zalberio.midev.dp.qix.QIXFileBuilder;
import com.zalberio.midev.dp.shape.shp.ShapeHeader;
import com.zalberio.midev.dp.shape.shp.ShapeReader;
import com.zalberio.midev.dp.shape.shx.SHXReader;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.io.FileUtilities;
import com.zalberio.midev.io.IOUtilities;
import com.zalberio.midev.io.IsModifiedFileHelper;
import com.zalberio.midev.io.channels.IFileChannel;
import com.zalberio.midev.io.channels.IFileChannelProvider;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Container for a group of three shape table files: SHP, DBF and SHX.
 */
final class ShapeFileGroup {
    private static final Logger LOG = LoggerFactory.getLogger(ShapeFileGroup.class);

    /**
     * Every reader below opens its own channel from this provider, so pooling or non-caching
     * behaviour follows whichever provider the caller passed in.
     */
    private final IFileChannelProvider m_fileChannelProvider;
    private final File m_shapeFile;
    private final File m_dbfFile;
    private final File m_shxFile;
    /**
     * Not final, because hasQIX and generateQIX fill it lazily; it may still name a file that has
     * since been deleted, which hasQIX detects with exists().
     */
    private File m_qixFile;
    private final IsModifiedFileHelper m_isModifiedFileHelper;

    private final ShapeHeader m_shpHeader;
    private final DBFHeader m_dbfHeader;
    private final Charset m_charset;

    public ShapeFileGroup(File shapeFile, SpatialInfo spatialInfo,
                          Charset charset, IFileChannelProvider fileChannelProvider) {
        m_charset = charset;
        m_fileChannelProvider = fileChannelProvider;
        m_shapeFile = FileUtilities.getRequiredActualFile(shapeFile);
        m_dbfFile = FileUtilities.getRequiredActualFile(IOUtilities.replaceExtension(m_shapeFile, "dbf"));
        m_shxFile = FileUtilities.getRequiredActualFile(IOUtilities.replaceExtension(m_shapeFile, "shx"));

        // The DBF is optional here: with no resolved .dbf the header stays null, hasDBF is false
        // and newDBFReader throws.
        if (m_dbfFile != null) {
            // The header channels are closed right after reading; later readers open new channels
            // and reuse these parsed headers.
            try (IFileChannel dbfFileChannel = fileChannelProvider.get(m_dbfFile)) {
                m_dbfHeader = DBFHeader.read(dbfFileChannel, m_charset);
            }
        } else {
            m_dbfHeader = null;
        }
        try (IFileChannel shpFileChannel = fileChannelProvider.get(m_shapeFile)) {
            m_shpHeader = ShapeHeader.read(shpFileChannel, spatialInfo);
        }

        // Only the .shp and .dbf are watched, so a change to the .shx or .qix alone leaves
        // isModified false.
        m_isModifiedFileHelper = new IsModifiedFileHelper();
        m_isModifiedFileHelper.register(m_shapeFile);
        m_isModifiedFileHelper.register(m_dbfFile);
    }

    public Charset getCharset() {
        return m_charset;
    }

    public boolean hasDBF() {
        return m_dbfFile != null;
    }

    /** True if a .qix file exists that is not older than the .shp file. */
    public boolean hasQIX() {
        boolean exists = (m_qixFile != null);
        if (exists) {
            exists = m_qixFile.exists();
        }

        if (!exists) {
            m_qixFile = FileUtilities.getActualFile(IOUtilities.replaceExtension(m_shapeFile, "qix"));
            exists = m_qixFile != null;
        }

        // Staleness is judged by timestamp: a .shp modified at 5000 ms with a .qix at 4000 ms
        // gives false, while equal times count as fresh.
        if (exists) {
            exists = m_shapeFile.lastModified() <= m_qixFile.lastModified();
        }

        return exists;
    }

    /** DB isModified helper. */
    public boolean isModified() {
        return m_isModifiedFileHelper.isModified();
    }

    /** Get the shape file header. */
    public ShapeHeader getShapeHeader() {
        return m_shpHeader;
    }

    /** Get the DBF file header; null if there is no DBF file. */
    public DBFHeader getDBFHeader() {
        return m_dbfHeader;
    }

    /** Get a new ShapeReader. */
    public ShapeReader newShapeReader() {
        // The returned reader holds the channel, so the caller must close it, as generateQIX does
        // with try-with-resources.
        IFileChannel fileChannel = m_fileChannelProvider.get(m_shapeFile);
        return new ShapeReader(fileChannel, m_shpHeader);
    }

    /** Get a new DBFReader. */
    public DBFReader newDBFReader() {
        if (m_dbfFile == null) {
            throw new IllegalStateException("Missing .dbf file.");
        }
        IFileChannel fileChannel = m_fileChannelProvider.get(m_dbfFile);
        return new DBFReader(fileChannel, m_dbfHeader, m_charset);
    }

    /** Get a new SHXReader. */
    public SHXReader newSHXReader() {
        if (m_shxFile == null) {
            throw new IllegalStateException("Missing .shx file.");
        }
        IFileChannel fileChannel = m_fileChannelProvider.get(m_shxFile);
        return new SHXReader(fileChannel);
    }

    /** Get a new QIXFile; throws if there is no .qix file. */
    public QIXFile newQIXFile() {
        // m_qixFile is set only by hasQIX or generateQIX, so one of them must run first even when
        // a .qix already exists on disk.
        if (m_qixFile == null) {
            throw new IllegalStateException("Missing .qix file.");
        }
        IFileChannel fileChannel = m_fileChannelProvider.get(m_qixFile);
        return new QIXFile(fileChannel);
    }

    /** Builds the .qix file under a file lock; returns false on failure. */
    public boolean generateQIX() {
        // The .lock sibling serialises index builds across instances and processes. hasQIX is
        // checked again once the lock is held, so a caller that waited does not rebuild an index
        // another builder just finished.
        File lockFile = IOUtilities.replaceExtension(m_shapeFile, "lock");
        try (RandomAccessFile ram = new RandomAccessFile(lockFile, "rw")) {
            try (FileLock ignore = lock(ram)) {
                if (!hasQIX()) {
                    try (ShapeReader shapeReader = newShapeReader()) {
                        // For example, with no DBF header a 900-byte .shx gives (900 - 100) / 8 =
                        // 100 records.
                        QuadTree<Integer> quadTree;
                        // without a .dbf, the .shx has an 8-byte entry for each record after its 100-byte header
                        quadTree = QuadTreeUtilities.buildTree(shapeReader, m_dbfHeader != null ? m_dbfHeader.getRecordCount()
                                : (int) ((m_shxFile.length() - 100) / 8));
                        // Building into .temp and renaming keeps a half-written tree from
                        // appearing under the .qix name. The old .qix is deleted first because
                        // File.renameTo can fail when the target exists.
                        File tempQIX = IOUtilities.replaceExtension(m_shapeFile, "temp");
                        QIXFileBuilder.build(tempQIX, quadTree);
                        m_qixFile = IOUtilities.replaceExtension(m_shapeFile, "qix");
                        FileUtils.deleteQuietly(m_qixFile);
                        if (!tempQIX.renameTo(m_qixFile)) {
                            throw new IOException("Could not rename " + tempQIX + " to " + m_qixFile);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure, including a lock timeout wrapped in RuntimeException, is logged and
            // reported as false; the .lock file is deleted only on the success path below.
            LOG.warn("Error creating .qix file.", t);
            return false;
        }

        FileUtils.deleteQuietly(lockFile);
        return true;
    }

    /** Polls for an exclusive lock on the given file every 100 ms until acquired or timed out. */
    private FileLock lock(RandomAccessFile ram) {
        // Calls tryLock and sleeps 100 ms after every attempt. OverlappingFileLockException,
        // thrown when this JVM already holds an overlapping lock, is treated like a busy lock and
        // retried.
        boolean acquiredLock = false;

        try {
            FileChannel channel = ram.getChannel();
            FileLock lock = null;
            int count = 0;
            do {
                try {
                    lock = channel.tryLock();
                } catch (OverlappingFileLockException e) {
                    // ignored
                } catch (IOException e) {
                    throw new InterruptedException("Cannot get the lock - " + e.getMessage());
                }

                // count is tested before it is incremented, so the timeout fires on the attempt
                // where count is 3001, after 3001 sleeps of 100 ms, about 300 seconds.
                if (count > 30 * 100) {
                    throw new InterruptedException("Cannot get the lock - timeout");
                }

                acquiredLock = (lock != null);
                ++count;
                Thread.sleep(100);
            } while (!acquiredLock);
            return lock;
        } catch (InterruptedException e) {
            throw new RuntimeException("Failed to acquire lock", e);
        }
    }
}
