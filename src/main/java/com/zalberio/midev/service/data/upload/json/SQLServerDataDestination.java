/*
 * Names the target of an upload into SQL Server: a connection reference handed to the base class,
 * an optional schema and a required table, all fixed at construction.
 */
package com.zalberio.midev.service.data.upload.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * SQL Server specific params for uploads into a table of a SQL Server database.
 *
 */
public final class SQLServerDataDestination extends AbstractDataDestination {

    private final String schemaName;
    private final String tableName;

    /**
     * Only tableName is checked here; a null or empty value throws IllegalArgumentException before
     * any field is set. schemaName is stored as given and may be null.
     */
    @JsonCreator
    public SQLServerDataDestination(@JsonProperty(value="connectionReference", required=true) String connectionReference,
                                    @JsonProperty(value="schemaName") String schemaName,
                                    @JsonProperty(value="tableName", required=true) String tableName) {
        // The connection reference goes to the base class before the table name is checked, so any
        // check the base makes on it runs first.
        super(connectionReference);
        ArgumentValidator.assertNotEmptyString("tableName", tableName);
        this.schemaName = schemaName;
        this.tableName = tableName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getTableName() {
        return tableName;
    }
}
