/*
 * Holds one uploaded column's name and type as an immutable value built by Jackson through its
 * constructor. Any JSON properties other than these two are ignored.
 */
package com.zalberio.midev.service.data.upload.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A column of the uploaded data: its name and its type.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class Attribute implements Serializable {

    private final String name;
    private final String type;

    /**
     * Jackson builds instances only through this constructor. Name is marked required, while type
     * is optional and is null when the JSON leaves it out.
     */
    @JsonCreator
    public Attribute(@JsonProperty(value="name", required=true) String name,
                     @JsonProperty(value="type") String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
