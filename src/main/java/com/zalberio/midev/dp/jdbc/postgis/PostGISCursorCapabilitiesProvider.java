/*
 * Reports the cursor capabilities of PostGIS data sources through one shared instance: each call
 * returns the same one-entry map marking cursors as pageable.
 */
package com.zalberio.midev.dp.jdbc.postgis;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.dp.jdbc.ICursorCapabilitiesProvider;

import java.util.Collections;
import java.util.Map;

/**
 * Implementation of {@link ICursorCapabilitiesProvider} that provides cursor capabilities for PostGIS
 */
final class PostGISCursorCapabilitiesProvider implements ICursorCapabilitiesProvider {

    private static final PostGISCursorCapabilitiesProvider INSTANCE = new PostGISCursorCapabilitiesProvider();

    private static final Map<CursorProperties, Object> CURSOR_PROPERTIES_MAP;

    static {
        // singletonMap is immutable, so no caller can change the map the others receive; a put on
        // it throws UnsupportedOperationException.
        CURSOR_PROPERTIES_MAP = Collections.<CursorProperties, Object>singletonMap(CursorProperties.PAGEABLE, Boolean.TRUE);
    }

    private PostGISCursorCapabilitiesProvider() {
    }

    /**
     * @return the singleton instance of {@link PostGISCursorCapabilitiesProvider}
     */
    public static PostGISCursorCapabilitiesProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public Map<CursorProperties, Object> create() {
        return CURSOR_PROPERTIES_MAP;
    }
}
