/*
 * Destination that writes a TAB file. Beyond the connection reference checked by the base class,
 * it requires a non-empty file name.
 */
package com.zalberio.midev.service.data.upload.json;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * TAB specific params for tab uploads.
 *
 */
public final class TABDataDestination extends AbstractDataDestination {

    private final String fileName;

    public TABDataDestination(@JsonProperty(value="connectionReference", required=true) String connectionReference, @JsonProperty(value="fileName", required=true) String fileName) {
        // Java requires this call to come first, so the connection reference is validated before
        // the file name.
        super(connectionReference);

        ArgumentValidator.assertNotEmptyString("fileName", fileName);

        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
