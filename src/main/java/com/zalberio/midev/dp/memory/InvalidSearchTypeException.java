package com.zalberio.midev.dp.memory;

/**
 * Exception that indicates specified ISearch type not supported by the
 * data source.  This exception is used in the case where a supplied ISearch
 * is not recognised by the data source.
 */
public final class InvalidSearchTypeException extends RuntimeException {

    public InvalidSearchTypeException(String type) {
        // The message includes the supplied type so the rejected search class can be identified.
        super("Specified ISearch must be of type FilterSearch: " + type);
    }
}
