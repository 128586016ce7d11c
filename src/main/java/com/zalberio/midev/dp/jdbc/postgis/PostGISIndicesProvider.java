/*
 * Reads the indexes of one PostGIS table from the PostgreSQL system catalogs and turns them into
 * JDBCIndex objects. create takes the entity description from the table definition, and
 * getTableIndices runs the catalog query built by getIndexesQuery. Each result row describes one
 * indexed column, so rows are grouped into one IndexInfo per index name before
 * JdbcDataAccessUtilities builds the final list.
 */
package com.zalberio.midev.dp.jdbc.postgis;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.DataSourceNamespace;
import com.zalberio.midev.dp.jdbc.IIndicesProvider;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.core.JDBCIndex;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.jdbc.postgis.exception.PostGISDataAccessRuntimeException;
import com.zalberio.midev.dp.jdbc.utils.ColumnInfo;
import com.zalberio.midev.dp.jdbc.utils.IndexInfo;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.lang3.StringUtils;

final class PostGISIndicesProvider implements IIndicesProvider {
    private static final PostGISIndicesProvider INSTANCE = new PostGISIndicesProvider();

    public static PostGISIndicesProvider getInstance() {
        return INSTANCE;
    }

    private PostGISIndicesProvider() {
    }

    @Override
    public List<JDBCIndex> create(Connection connection, JDBCNamedTableDefinition tableDefinition) {
        DataSourceEntityDescription tableRef = tableDefinition.getEntityDescription();
        return getTableIndices(connection, tableRef);
    }


    private static List<JDBCIndex> getTableIndices(Connection connection, DataSourceEntityDescription entity) {
        Map<String, IndexInfo> indexInfoMap = new HashMap<>();
        String schema = null;
        DataSourceNamespace namespace = entity.getNamespace();
        if (namespace != null) {
            schema = namespace.getSchema();
        }
        ResultSet rs = null;

        try {
            // Columns are read below by position: 1 index name, 2 uniqueness flag, 3 ordinal
            // position, 4 column name, matching the select list in getIndexesQuery.
            rs = JDBCUtilities.executeSelect(connection, getIndexesQuery(schema, entity.getEntityName()), null, false);

            while (rs.next()) {
                String indexName = rs.getString(1);
                boolean unique = rs.getBoolean(2);
                int ordinalPosition = rs.getInt(3);
                String columnName = rs.getString(4);
                // Rows that share an index name are merged. The first row creates the IndexInfo
                // and later rows only add a ColumnInfo, so an index on (a, b) gives two rows but
                // one IndexInfo with two columns.
                IndexInfo indexInfo = indexInfoMap.get(indexName);
                if (indexInfo == null) {
                    indexInfo = new IndexInfo(indexName, unique);
                    indexInfoMap.put(indexName, indexInfo);
                }
                indexInfo.getColumnInfoList().add(new ColumnInfo(columnName, ordinalPosition));
            }
        } catch (SQLException ex) {
            // The SQLException is wrapped in an unchecked exception, and the finally block still
            // closes the result set.
            throw new PostGISDataAccessRuntimeException(ex.getMessage(), ex);
        } finally {
            DbUtils.closeQuietly(rs);
        }
        return JdbcDataAccessUtilities.createJDBCIndexList(indexInfoMap);
    }


    private static String getIndexesQuery(String schema, String tableName) {
        StringBuilder schemaPhrase = new StringBuilder();
        // isEmpty is true for both null and "". In either case schemaname is compared with the
        // result of the parenthesised schema subquery rather than a quoted name.
        if (StringUtils.isEmpty(schema)) {
            schemaPhrase.append('(');
            schemaPhrase.append(PostGISQueries.getSchemaQuery());
            schemaPhrase.append(')');
        } else {
            schemaPhrase.append('\'');
            // single quotes are doubled so the name stays inside the SQL string literal
            schemaPhrase.append(schema.replace("'", "''"));
            schemaPhrase.append('\'');
        }
        // In MessageFormat a doubled quote prints one quote, so ''r'' becomes 'r', and ''{1}''
        // puts SQL quotes around the table name while {1} is still substituted. relkind 'r' keeps
        // only ordinary tables.
        String pattern = "select i.relname as index_name, ix.indisunique as is_unique, array_position(ix.indkey::int2[], a.attnum) + 1 as ordinal_position, a.attname as column_name from pg_class t, pg_class i, pg_index ix, pg_attribute a, pg_indexes ids where t.oid = ix.indrelid and i.oid = ix.indexrelid and a.attrelid = t.oid and a.attnum = ANY(ix.indkey) and t.relname = ids.tablename and i.relname = ids.indexname and t.relkind = ''r'' and ids.schemaname = {0} and t.relname = ''{1}''";
        // Inserted arguments are not re-parsed for quotes, so the doubling done here survives: a
        // table named O'Neil ends up as 'O''Neil' in the SQL.
        return MessageFormat.format(pattern, schemaPhrase.toString(), StringUtils.replace(tableName, "'", "''"));
    }

}
