/*
 * Base of every upload destination: Jackson reads the JSON "type" property and builds
 * TABDataDestination for "tab" or SQLServerDataDestination for "sqlserver". Every destination must
 * carry a non-empty connection reference, which this constructor checks before any subclass field
 * is set.
 */
package com.zalberio.midev.service.data.upload.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zalberio.midev.util.ArgumentValidator;

import java.io.Serializable;

/**
 * Target of a data upload, identified by a connection reference.
 * The "type" property selects the concrete destination.
 *
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property="type")
@JsonSubTypes({
        // A new destination needs its own Type entry here, and with default Jackson settings an
        // unlisted "type" value fails deserialization.
        @JsonSubTypes.Type(value=TABDataDestination.class, name="tab"),
        @JsonSubTypes.Type(value=SQLServerDataDestination.class, name="sqlserver")
      })
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class AbstractDataDestination implements Serializable {

    private final String connectionReference;

    @JsonCreator
    public AbstractDataDestination(@JsonProperty(value="connectionReference", required=true) String connectionReference) {
        // This runs from each subclass's super call, so the check also applies when a destination
        // is built directly in code rather than from JSON.
        ArgumentValidator.assertNotEmptyString("connectionReference", connectionReference);

        this.connectionReference = connectionReference;
    }

    public String getConnectionReference() {
        return connectionReference;
    }
}
