package com.zalberio.midev.dp.shape;

import com.zalberio.midev.io.channels.FileChannelPool;
import com.zalberio.midev.io.channels.FileChannelPoolConfig;
import com.zalberio.midev.io.channels.FileChannelPoolStatistics;
import com.zalberio.midev.io.channels.IFileChannelProvider;
import com.zalberio.midev.io.channels.NonCachingFileChannelProvider;

import java.io.File;

/**
 * A manager of file handles for shape table files.
 */
public final class ShapeFileChannelPool {
    /**
     * One pool shared by every shape table in the JVM, built once when the class loads.
     */
    private static final FileChannelPool POOL;

    static {
        FileChannelPoolConfig config = FileChannelPoolConfig.fromClasspath("/shape-file-handle-pool.properties");
        // A null result means the classpath properties gave no config, so the default settings are
        // used.
        if (config == null) {
            config = FileChannelPoolConfig.getDefaultInstance();
        }
        POOL = new FileChannelPool(config);
    }

    private ShapeFileChannelPool() {
    }

    /** Is this pool enabled? */
    public static boolean isEnabled() {
        return POOL.isEnabled();
    }

    /** Enables or disables this pool. */
    public static void setEnabled(boolean enabled) {
        POOL.setEnabled(enabled);
    }

    /** Re-initialize the tuning parameters of this manager. */
    public static void setConfiguration(File propertiesFile) {
        POOL.setConfiguration(propertiesFile);
    }

    /** Re-initialize the tuning parameters of this manager. */
    public static void setConfiguration(FileChannelPoolConfig config) {
        POOL.setConfiguration(config);
    }

    /**
     * Returns a FileChannelProvider configured to manage shape table files.
     *
     * @param isVolatile True if the caller wants volatile (non-caching), false for normal.
     */
    public static IFileChannelProvider getProvider(boolean isVolatile) {
        // Volatile tables get the non-caching provider, so this pool's settings, clear() and
        // statistics never cover their files.
        return isVolatile ? NonCachingFileChannelProvider.getInstance() : POOL;
    }

    /** Clears this file handle manager. */
    public static void clear() {
        POOL.clear();
    }

    /** Get a snapshot of the statistics for this pool. */
    public static FileChannelPoolStatistics getStatistics() {
        return POOL.getStatistics();
    }
}
