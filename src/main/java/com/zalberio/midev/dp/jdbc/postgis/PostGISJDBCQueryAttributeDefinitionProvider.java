/*
 * Supplies attribute definitions for tables defined by a named SQL query, built only from the
 * column hints passed in; any other kind of table definition is rejected.
 */
package com.zalberio.midev.dp.jdbc.postgis;

import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.jdbc.IAttributeDefinitionProvider;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCNamedQueryTableDefinition;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;
import com.zalberio.midev.dp.jdbc.core.JDBCIndex;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.sql.Connection;
import java.util.List;

class PostGISJDBCQueryAttributeDefinitionProvider implements IAttributeDefinitionProvider {

    /**
     * The single instance is created eagerly, and the private constructor keeps it the only one.
     */
    public static final PostGISJDBCQueryAttributeDefinitionProvider INSTANCE = new PostGISJDBCQueryAttributeDefinitionProvider();

    private PostGISJDBCQueryAttributeDefinitionProvider() {
    }

    public static PostGISJDBCQueryAttributeDefinitionProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public AttributeDefinitionCollection create(
            IJDBCTableDefinition tableDefinition,
            Connection connection, List<ColumnHint> columnHints, List<JDBCIndex> indices,
            IAttributeValueHandlerFactory attributeValueHandlerFactory, boolean isReadOnly) {

        // Only a JDBCNamedQueryTableDefinition passes. Any other type, and also null, fails the
        // instanceof check and raises IllegalStateException.
        if (!(tableDefinition instanceof JDBCNamedQueryTableDefinition)) {
            throw new IllegalStateException();
        }
        return JDBCUtilities.createAttributeDefinitions(columnHints);
    }

}
