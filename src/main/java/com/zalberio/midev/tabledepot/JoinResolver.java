/*
 * Resolves identifiers in a query over joined tables into attribute or key expressions tied to one
 * table. A name with a dot is mapped to a single table through its prefix. A bare name is tried
 * against every table in the specification list and may match in at most one. For each table the
 * lookup tries the attribute definitions first, then the primary key, then pseudocolumns, and
 * stops at the first hit. Key and pseudocolumn resolvers are created on first use and cached in
 * the instance's maps, so repeated lookups against one table share them.
 */
package com.zalberio.midev.tabledepot;

import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.InvalidExpressionException;
import com.zalberio.midev.language.misql.ExpressionFactory;
import com.zalberio.midev.language.misql.FeatureAttributeExpression;
import com.zalberio.midev.language.misql.FeatureKeyExpression;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.IResolver;
import com.zalberio.midev.language.misql.IdentifierExpression;
import com.zalberio.midev.language.misql.PrimaryKeyColumnResolver;
import com.zalberio.midev.language.misql.PseudocolumnResolver;
import com.zalberio.midev.language.misql.TableSpecification;
import com.zalberio.midev.language.misql.TableSpecificationList;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * IResolver for join operation which uses the table metadata map and
 * TableSpecificationList to resolve identifiers.
 */
public final class JoinResolver implements IResolver {

    /**
     * Every split on this separator uses its last occurrence, so a prefix may itself contain dots:
     * 's.t.Name' has prefix 's.t' and attribute 'Name'.
     */
    private static final String ALIAS_SEPARATOR = ".";
    /**
     * Keyed by real table name, not by alias; aliases are mapped to names through the
     * specification list first.
     */
    private final Map<String, ITableMetadata> m_tableMetadata;
    private final TableSpecificationList m_tableSpecifications;
    /**
     * One pseudocolumn resolver per table metadata object, filled lazily by resolvePseudoColumn.
     */
    private final Map<ITableMetadata, PseudocolumnResolver> m_pseudoColumnResolverMap;
    /**
     * One key column resolver per primary key metadata, filled lazily by resolvePrimaryKeyColumn.
     */
    private final Map<PrimaryKeyMetadata, PrimaryKeyColumnResolver> m_primaryKeyColumnResolvers;

    /**
     * Construct a {@link JoinResolver}.
     *
     * @param tableMetadata the map of table names to metadata for the tables in the join.
     * @param tableSpecifications the list of specifications for the tables in the join.
     */
    public JoinResolver(Map<String, ITableMetadata> tableMetadata,
                        TableSpecificationList tableSpecifications) {
        m_tableMetadata = tableMetadata;
        m_tableSpecifications = tableSpecifications;
        m_pseudoColumnResolverMap = new HashMap<ITableMetadata, PseudocolumnResolver>();
        m_primaryKeyColumnResolvers = new HashMap<PrimaryKeyMetadata, PrimaryKeyColumnResolver>();
    }

    /**
     * Only leaf identifier expressions are handled; anything else yields null.
     */
    public IExpression resolve(IExpression identifier) {
        if (identifier.getChildren().isEmpty()
                && identifier instanceof IdentifierExpression) {

            IdentifierExpression identifierExpression = (IdentifierExpression) identifier;
            String tableSpecifiedAttributeName = identifierExpression.getIdentifier();
            IExpression resolvedExpression = null;

            int indexOf = tableSpecifiedAttributeName.lastIndexOf(ALIAS_SEPARATOR);

            if (indexOf != -1) {  // attribute name is alias or table-qualified
                String alias = tableSpecifiedAttributeName.substring(0, indexOf);
                // An unknown prefix throws, whereas a known table with no metadata in the map
                // returns null just below.
                String tableName = getTableName(alias);
                if (tableName == null) {
                    throw new InvalidExpressionException("Identifier = ''" +
                            identifierExpression.getIdentifier() + "''");
                }
                ITableMetadata tableMetadata = m_tableMetadata.get(tableName);
                if (tableMetadata == null) { return null; }

                AttributeDefinitionCollection attributeDefinitionCollection = tableMetadata.getAttributeDefinitions();
                String attributeName = tableSpecifiedAttributeName.substring(indexOf + 1);

                // Only the part after the dot is looked up, but the qualified name is kept for the
                // result. For 'a.Name' over table 't', 'Name' is resolved in t and the expression
                // is named 'a.Name'.
                resolvedExpression = resolve(attributeDefinitionCollection, tableSpecifiedAttributeName, attributeName);

                // attribute is primary key or pseudo column
                PrimaryKeyMetadata primaryKeyMetadata = tableMetadata.getPrimaryKeyMetadata();

                // The primary key is consulted only if no ordinary attribute matched and the table
                // has key metadata other than NONE; pseudocolumns come last.
                if (resolvedExpression == null && primaryKeyMetadata != null
                        && primaryKeyMetadata != PrimaryKeyMetadata.NONE) {
                    resolvedExpression = resolvePrimaryKeyColumn(tableMetadata.getPrimaryKeyMetadata(), tableSpecifiedAttributeName);
                }

                if (resolvedExpression == null) {
                   resolvedExpression = resolvePseudoColumn(tableMetadata, tableSpecifiedAttributeName);
                }
            } else {   // resolve using syntax that elides alias

                // A bare name is qualified with each table's alias, or with its table name when
                // the alias is empty, before the attribute lookup. With specs 't AS a' and 'u',
                // 'Name' is tried as 'a.Name' and as 'u.Name'.
                for (TableSpecification tableSpec : m_tableSpecifications) {


                    ITableMetadata tableMetadata = m_tableMetadata.get(tableSpec.getTable());
                    String tableName = (StringUtils.isEmpty(tableSpec.getAlias()) ? tableSpec.getTable() : tableSpec.getAlias());

                    IExpression candidateExpression = resolve(tableMetadata.getAttributeDefinitions(),
                            tableName
                                    + ALIAS_SEPARATOR
                                    + tableSpecifiedAttributeName,
                            tableSpecifiedAttributeName);

                    PrimaryKeyMetadata primaryKeyMetadata = tableMetadata.getPrimaryKeyMetadata();

                    if (primaryKeyMetadata != null
                            && primaryKeyMetadata != PrimaryKeyMetadata.NONE
                            && candidateExpression == null){
                        // Key and pseudocolumn lookups here receive the bare name, so their
                        // results carry no table qualifier.
                        candidateExpression = resolvePrimaryKeyColumn(primaryKeyMetadata, tableSpecifiedAttributeName);
                    }

                    if (candidateExpression == null) {
                        candidateExpression = resolvePseudoColumn(tableMetadata, tableSpecifiedAttributeName);
                    }

                    // The loop keeps going after a match, so a second table matching the same name
                    // is reported as ambiguous instead of being shadowed.
                    if (candidateExpression != null) {
                        if (resolvedExpression == null) {
                            resolvedExpression = candidateExpression;
                        } else {
                            throw new InvalidExpressionException(
                                    "Ambiguous expression. Identifier = ''"
                                            + identifierExpression
                                                    .getIdentifier() + "''");
                        }
                    }
                }
            }

            return resolvedExpression;

        }
        return null;
    }

    /**
     * Resolve an attribute name using attribute definitions.
     *
     * @param tableAttributeDefinitions the AttributeDefinitionCollection to use to resolve the attribute.
     * @param tableSpecifiedAttributeName the table-qualified attribute name.
     * @param attributeName the attribute name.
     * @return an expression if the attribute exists, null otherwise.
     */
    public IExpression resolve(AttributeDefinitionCollection tableAttributeDefinitions,
                                  String tableSpecifiedAttributeName,
                                      String attributeName) {

        // Lookup uses only the bare attribute name, and the qualified name just supplies the
        // prefix for the result. Null means the table has no such attribute.
        IAttributeDefinition attributeDefinition = tableAttributeDefinitions.get(attributeName);
        if (attributeDefinition == null) { return null; }
        // When the name is qualified, the attribute part is replaced by the definition's own name,
        // so the result carries the name as the collection stores it. An unqualified name is used
        // as given.
        int indexOf = tableSpecifiedAttributeName.lastIndexOf(ALIAS_SEPARATOR);
        if (indexOf != -1) {
            tableSpecifiedAttributeName =
                tableSpecifiedAttributeName.substring(0,
                        indexOf + 1)
                        + attributeDefinition.getName();
        }
        // The returned expression wraps a definition built from the found one under the qualified
        // name.
        attributeDefinition =
                AttributeDefinitionFactory.createAttributeDefinition(attributeDefinition,
                        tableSpecifiedAttributeName);
        return new FeatureAttributeExpression(attributeDefinition);
    }

    /**
     * Resolve the primary key attribute name in a table specified scope.
     *
     * @param primaryKeyMetadata the key metadata.
     * @param tableSpecifiedAttributeName the (potentially) table specified attribute name.
     * @return an expression if the name resolves, null otherwise.
     */
    private IExpression resolvePrimaryKeyColumn(PrimaryKeyMetadata primaryKeyMetadata,
                                                    String tableSpecifiedAttributeName) {
        // Resolvers are cached by key metadata, so tables with equal key metadata share one
        // resolver.
        PrimaryKeyColumnResolver primaryKeyColumnResolver = m_primaryKeyColumnResolvers.get(primaryKeyMetadata);

        if (primaryKeyColumnResolver == null) {
            primaryKeyColumnResolver = new PrimaryKeyColumnResolver(primaryKeyMetadata);
            m_primaryKeyColumnResolvers.put(primaryKeyMetadata, primaryKeyColumnResolver);
        }
        // Only the part after the last dot goes to the key resolver; the prefix, without the dot,
        // is kept for requalifying.
        int indexOf = tableSpecifiedAttributeName.lastIndexOf(ALIAS_SEPARATOR);
        String alias = null;
        if (indexOf != -1) {
            alias = tableSpecifiedAttributeName.substring(0, indexOf);
            tableSpecifiedAttributeName = tableSpecifiedAttributeName.substring(indexOf+1, tableSpecifiedAttributeName.length());
        }
        IExpression resolvedExpression = primaryKeyColumnResolver.resolve(ExpressionFactory.createIdentifierExpression(tableSpecifiedAttributeName));
        // A match is renamed with the prefix and keeps its value type, so 'a.ID' resolves 'ID' and
        // returns a key expression named 'a.ID'. The cast relies on the key resolver returning key
        // expressions.
        if (alias != null && resolvedExpression != null) {
            FeatureKeyExpression featureKeyExpression = (FeatureKeyExpression)resolvedExpression;
            resolvedExpression = new FeatureKeyExpression(featureKeyExpression.getValueType(), alias + '.' + tableSpecifiedAttributeName);

        }
        return resolvedExpression;
    }

    /**
     * Resolve the pseudo attribute name in a table specified scope.
     *
     * @param tableMetadata the table metadata.
     * @param tableSpecifiedAttributeName the (potentially) table specified attribute name.
     * @return an expression if the name resolves, null otherwise.
     */
    private IExpression resolvePseudoColumn(ITableMetadata tableMetadata,
                                                String tableSpecifiedAttributeName) {
        IExpression attributeExpression = null;
        // The resolver is cached per table metadata and built from that table's attribute
        // definitions and key metadata.
        PseudocolumnResolver pseudocolumnResolver = m_pseudoColumnResolverMap.get(tableMetadata);

        if (pseudocolumnResolver == null) {
            pseudocolumnResolver =
                new PseudocolumnResolver(tableMetadata.getAttributeDefinitions(),
                        tableMetadata.getPrimaryKeyMetadata());
            m_pseudoColumnResolverMap.put(tableMetadata, pseudocolumnResolver);
        }

        int indexOf = tableSpecifiedAttributeName.lastIndexOf(ALIAS_SEPARATOR);
        String alias = null;
        if (indexOf != -1) {
            // Unlike in resolvePrimaryKeyColumn, the kept prefix includes the dot ('a.X' keeps
            // 'a.'), so it is concatenated below without adding a separator.
            alias = tableSpecifiedAttributeName.substring(0, indexOf+1);
            tableSpecifiedAttributeName = tableSpecifiedAttributeName.substring(indexOf+1, tableSpecifiedAttributeName.length());
        }

        attributeExpression = pseudocolumnResolver.resolve(new IdentifierExpression(tableSpecifiedAttributeName));

        // Requalifying uses the result's toString for attributes and getName for keys; any other
        // result type, and null, is returned unchanged.
        if (alias != null) {
            if (attributeExpression instanceof FeatureAttributeExpression) {
                IAttributeDefinition attributeDefinition = ((FeatureAttributeExpression)attributeExpression).getAttributeDefinition();

                attributeDefinition = AttributeDefinitionFactory.createAttributeDefinition(attributeDefinition, alias
                        + attributeExpression.toString());
                attributeExpression = new FeatureAttributeExpression(attributeDefinition);
            } else if (attributeExpression instanceof FeatureKeyExpression) {
                FeatureKeyExpression keyExpression = (FeatureKeyExpression)attributeExpression;
                attributeExpression = new FeatureKeyExpression(keyExpression.getValueType(), alias + keyExpression.getName());
            }

        }
        return attributeExpression;
    }

    /**
     * Return the table name that corresponds to the specified column prefix, or
     * <code>null</code> if the column prefix does not refer to a table.
     *
     * @param columnPrefix  a column prefix scoped with an alias
     * @return  the table name corresponding to the specified column prefix, or
     *          <code>null</code> if the column prefix does not refer to a
     *          table.
     */
    private String getTableName(String columnPrefix) {
        // The specification list first maps the prefix as an alias. Failing that, the prefix
        // counts as a table name only when the list holds a specification for it whose alias is
        // null. Otherwise null is returned, which resolve turns into an
        // InvalidExpressionException.
        String tableName = m_tableSpecifications.getTableName(columnPrefix);
        if (tableName == null) {
            TableSpecification spec = m_tableSpecifications.get(columnPrefix);
            if (spec != null) {
                if (spec.getAlias() == null) {
                    tableName = columnPrefix;
                }
            }
        }
        return tableName;
    }
}
