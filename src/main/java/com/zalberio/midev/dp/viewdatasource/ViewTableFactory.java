/*
 * Builds a ViewTable from a view definition by parsing its SQL text, resolving the query against
 * the metadata of every table in the definition's table depot, and deriving the view's metadata
 * from the resolved select list. That metadata combines attribute definitions converted from the
 * select list, envelopes for geometry columns read from the source tables, a primary key carried
 * over only from a single source table, and a fixed set of cursor properties. openTable drives the
 * private helpers in that order, and the class keeps no state between calls.
 */
package com.zalberio.midev.dp.viewdatasource;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.data.engine.MISqlUtilities;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.language.misql.ColumnSpecification;
import com.zalberio.midev.language.misql.FeatureAttributeExpression;
import com.zalberio.midev.language.misql.FeatureKeyExpression;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.language.misql.TableSpecification;
import com.zalberio.midev.language.misql.TableSpecificationList;
import com.zalberio.midev.language.misql.parser.MISqlParser;
import com.zalberio.midev.tabledepot.QueryResolver;
import com.zalberio.midev.tabledepot.TableDepot;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

/**
 * ViewTableFactory helps in the creation of ViewTables.
 *
 */
public final class ViewTableFactory {

    /**
     * Blocks instantiation, since every member is static.
     */
    private ViewTableFactory() {
    }

    /**
     * Open a view table from the specified view definition.
     *
     * @param datasource The ViewDataSource
     * @param viewDef    The ViewTableDefinition to use to create the ViewTable
     * @return the ViewTable
     */
    public static ViewTable openTable(ViewDataSource datasource, ViewTableDefinition viewDef) {
        ArgumentValidator.assertNotNullReference("datasource", datasource);
        ArgumentValidator.assertNotNullReference("viewDef", viewDef);
        TableDepot tableDepot = viewDef.getTableDepot();
        String              sql                 = viewDef.getSql();
        // The parser supplies both the search and the FROM clause, and that unresolved FROM clause
        // is reused below to map table aliases to depot tables.
        MISqlParser            parser              = MISqlParser.parseQuery(sql);
        QueryResolver resolver = new QueryResolver(tableDepot.createTableMetadatas());
        // Resolution needs the depot's table metadata and the definition's parameters, and only
        // the resolved select list feeds the view's columns.
        MISqlSearch resolved = resolver.resolve(parser.getSearch(), parser.getFromClause(), viewDef.getParameters());
        ViewTableMetadata             viewTableMetadata   = createViewTableMetadata(resolved.getSelectList(), parser.getFromClause(), tableDepot);
        return new ViewTable(datasource, viewDef, viewTableMetadata);
    }

    /**
     * Attribute definitions are built first because the primary key step looks up view columns in
     * that same collection by name or alias.
     */
    private static ViewTableMetadata createViewTableMetadata(List<ColumnSpecification> selectList, TableSpecificationList tables, TableDepot tableDepot) {
        AttributeDefinitionCollection attributeDefinitions = MISqlUtilities.toAttributeDefinitionCollection(
                selectList);
        Map<String, Envelope>         envelopes            = getEnvelopes(selectList, tables, tableDepot);
        PrimaryKeyMetadata primaryKey = createPrimaryKeyMetadata(
                attributeDefinitions, selectList, tables, tableDepot);
        return new ViewTableMetadata(attributeDefinitions,
                ViewDataProvider.getInstance().getLanguages(),
                primaryKey, createCursorProperties(), envelopes);
    }

    private static PrimaryKeyMetadata createPrimaryKeyMetadata(AttributeDefinitionCollection attributeDefinitions,
                                                               List<ColumnSpecification> selectList,
                                                               TableSpecificationList tables, TableDepot tableDepot) {
        // A query over more than one table, such as a join, never gets a primary key, because key
        // columns cannot be tied to one source table.
        if (tables.size() > 1) {
            return PrimaryKeyMetadata.NONE;
        }        
        TableSpecification tableSpecification = tables.get(0);
        String        tableName          = tableSpecification.getTable();
        ITable tableInfo =tableDepot.get(tableName);
        ITableMetadata tableMetadata =tableInfo.getMetadata();
        PrimaryKeyMetadata primaryKeyMetadata =tableMetadata.getPrimaryKeyMetadata();

        // A null key on the source table is treated the same as no key.
        if ( primaryKeyMetadata ==null || primaryKeyMetadata ==PrimaryKeyMetadata.NONE){
           return PrimaryKeyMetadata.NONE; 
        }
        
        List<IAttributeDefinition> pkAttrDefinitions = new ArrayList<IAttributeDefinition>(primaryKeyMetadata.getAttributes().size());
        
       // Walks the select list in order, so the new key's attributes follow the order of the
       // selected columns, not the order of the source key.
       for (Iterator<ColumnSpecification> iter = selectList.iterator(); iter.hasNext();)
        {
           
        	ColumnSpecification colSpec = iter.next();
        	IExpression expr = colSpec.getExpression();
        	
        	// Only direct key or attribute references can map to a source key column; computed
        	// expressions never contribute.
        	if (expr instanceof FeatureKeyExpression){
            	
        		addPrimaryKeyAttribute(attributeDefinitions, primaryKeyMetadata,
        				pkAttrDefinitions, colSpec, ((FeatureKeyExpression)expr).getName());
        		
        	}
        	else if (expr instanceof FeatureAttributeExpression){
        		addPrimaryKeyAttribute(attributeDefinitions,primaryKeyMetadata, pkAttrDefinitions,colSpec, ((FeatureAttributeExpression)expr).getName());
        		
        	}
        		
        	
        }
        
       // The key is built from whichever columns matched, even when only part of the source key
       // was selected; a source key (A, B) with only A selected yields a one-attribute key.
       if(!pkAttrDefinitions.isEmpty()){
    	   return PrimaryKeyMetadata.create(primaryKeyMetadata.getKeyType(),pkAttrDefinitions);
       }
      
       // Reached when no selected column names a source key attribute.
       return PrimaryKeyMetadata.NONE;  
 
	}
    
    
    
    /**
     * Compares the column's source name, ignoring case, with each source key attribute. On a match
     * it looks up the view's definition under the column alias when there is one, because view
     * columns are named by their alias. A column selected twice is appended twice.
     */
    private static void addPrimaryKeyAttribute(AttributeDefinitionCollection attributeDefinitions,
			PrimaryKeyMetadata primaryKeyMetadata,
			List<IAttributeDefinition> pkAttrDefinitions,
			ColumnSpecification colSpec, String attributeName) {		

    	for(IAttributeDefinition attributeDefinition 
    			: primaryKeyMetadata.getAttributes()){
    		if(attributeName.equalsIgnoreCase(attributeDefinition.getName())){
    			if(colSpec.getAlias()!= null){
    				attributeName = colSpec.getAlias();
    			}
    			pkAttrDefinitions.add(attributeDefinitions.get(attributeName));
    		}
    	}    	
		
	}

	/**
	 * Collects, for each selected geometry column that directly references a table attribute, the
	 * envelope from the source table's metadata, keyed by the view column name in a
	 * case-insensitive map. Other geometry expressions get no entry.
	 */
	private static Map<String, Envelope> getEnvelopes(List<ColumnSpecification> projectionList,
                                                      TableSpecificationList tableSpecifications, TableDepot tableDepot) {
        Map<String, Envelope> envelopes = new CaseInsensitiveMap();
        for (ColumnSpecification columnSpecification : projectionList) {
            IExpression expression = columnSpecification.getExpression();
            if (expression.getValueType() == AttributeType.FEATURE_GEOMETRY) {
                if (expression instanceof FeatureAttributeExpression) {
                    FeatureAttributeExpression  fae                     = (FeatureAttributeExpression) expression;
                    IAttributeDefinition        viewAttributeDefinition = fae.getAttributeDefinition();
                    String                      viewAttributeName       = viewAttributeDefinition.getName();
                    // The last period splits a qualifier from the attribute, so "t.obj" gives
                    // alias "t" and attribute "obj".
                    int                         periodIndex             = viewAttributeName.lastIndexOf('.');
                    String                      attributeName;
                    String                      tableName;
                    // An unqualified name is assumed to belong to the first table in the FROM
                    // clause.
                    if (periodIndex == -1) {
                        // Expression does not refer to a particular table alias
                        tableName = tableSpecifications.get(0).getTable();
                        attributeName = viewAttributeName;
                    }
                    else {
                        // Expression refers to a particular table alias
                        String alias = viewAttributeName.substring(0, periodIndex);
                        // Maps the alias to its real table name through the FROM clause.
                        tableName = tableSpecifications.getTableName(alias);
                        if (tableName == null) {
                            // alias was invalid - try to use as a table name anyway
                            tableName = alias;
                        }
                        attributeName = viewAttributeName.substring(periodIndex + 1);
                    }
                    // A null table means the name resolved to no table in the depot.
                    ITable table = tableDepot.get(tableName);
                    if (table == null) {
                        // Expression does not refer to a particular table alias,
                        // or that alias was invalid so search all the table aliases for a match
                        for (TableSpecification tableSpecification : tableSpecifications) {
                            tableName = tableSpecification.getTable();
                            table = tableDepot.get(tableName);
                            // The fallback searches each table for the full, possibly qualified
                            // view attribute name. If none matches, the loop ends with the last
                            // table, and attributeName keeps its earlier value.
                            IAttributeDefinition ad = table.getMetadata().getAttributeDefinitions().get(viewAttributeName);
                            if (ad != null) {
                                attributeName = viewAttributeName;
                                break;
                            }
                        }
                    }
                    // The envelope comes from the source table's metadata under the attribute name
                    // as it appears in that table.
                    Envelope envelope = table.getMetadata().getEnvelope(attributeName);
                    String   aliasName  = columnSpecification.getAlias();
                    if (aliasName != null) {
                        // An alias replaces the view attribute name as the map key, matching how
                        // the view names its columns.
                        viewAttributeName = aliasName;
                    }
                    // Putting a key that was already stored replaces its earlier envelope.
                    envelopes.put(viewAttributeName, envelope);
                }
            }
        }
        return envelopes;
    }

    private static Map<CursorProperties, Object> createCursorProperties() {
        // All the cursor properties are always true.
        Map<CursorProperties, Object> map = new HashMap<CursorProperties, Object>(3);
        map.put(CursorProperties.PAGEABLE, Boolean.TRUE);
        map.put(CursorProperties.SCROLLABLE, Boolean.TRUE);
        map.put(CursorProperties.REWINDABLE, Boolean.TRUE);
        return map;
    }
}
