/*
 * Top-level upload request that Jackson builds from JSON. The "source" object becomes a concrete
 * data source chosen by its "type" property, "destination" is resolved the same way, and
 * "namedTablePath" stays a plain string. Only the source is mandatory, so destination and path may
 * be null and callers must check them.
 */
package com.zalberio.midev.service.data.upload.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalberio.midev.util.ArgumentValidator;

import java.io.Serializable;

/**
 * The data upload request JSON object, describing the source, the optional destination
 * and the optional named table path of an upload.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class DataUploadRequest implements Serializable {

    private final AbstractDataSource source;
    private final AbstractDataDestination destination;
    private final String namedTablePath;

    @JsonCreator
    public DataUploadRequest(@JsonProperty(value="source", required=true) AbstractDataSource source,
                             @JsonProperty(value="destination") AbstractDataDestination destination,
                             @JsonProperty(value="namedTablePath") String namedTablePath) {

        // The required=true flag only covers JSON that omits the field. This explicit check also
        // catches a JSON null and direct construction.
        ArgumentValidator.assertNotNullReference("source", source);

        this.source = source;
        this.destination = destination;
        this.namedTablePath = namedTablePath;
    }

    public AbstractDataSource getSource() {
        return source;
    }

    public AbstractDataDestination getDestination() {
        return destination;
    }

    public String getNamedTablePath() {
        return namedTablePath;
    }
}
