package com.zalberio.midev.tabledepot;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.ICursor;

import java.util.List;
import java.util.Map;

/**
 * Executes a list of table searches.
 */
public interface ITableSearchExecutor {

    /**
     * Do not confuse this with a 'batch' of search strings
     * this is a batch of individual independently executing queries.
     *
     * @param searches The searches to perform.
     * @param cursorProperties The cursor properties for each of the cursors.
     *
     * @return A list of cursors, one per search. The order of the cursors has the same index mapping as the input
     * searches list.
     */
    List<ICursor> executeSearches(List<TableSearch> searches, Map<CursorProperties, Object> cursorProperties);
}
