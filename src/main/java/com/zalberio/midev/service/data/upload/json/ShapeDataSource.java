/*
 * Shapefile upload options, made up of one required coordinate system name that must be non-empty.
 */
package com.zalberio.midev.service.data.upload.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * Shape specific params for shape uploads.
 *
 */
public final class ShapeDataSource extends AbstractDataSource {

    private final String srsName;

    @JsonCreator
    public ShapeDataSource(@JsonProperty(value="srsName", required=true) String srsName) {
        // This is also enforced for direct construction, where Jackson's required flag does not
        // apply.
        ArgumentValidator.assertNotEmptyString("srsName", srsName);
        this.srsName = srsName;
    }

    public String getSrsName() {
        return srsName;
    }
}
