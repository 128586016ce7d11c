/*
 * Holds a table name together with a search, both fixed at construction. toString shows both
 * inside braces, with the search in its own string form.
 */
package com.zalberio.midev.tabledepot;

import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * Pairs a table name with the MISqlSearch to run against that table.
 */
public final class TableSearch {
	private final String m_tableName;
	private final MISqlSearch m_search;

	/**
	 * Both arguments are checked for null before they are stored.
	 */
	public TableSearch(final String tableName, final MISqlSearch search) {
		ArgumentValidator.assertNotNullReference("tableName", tableName);
		ArgumentValidator.assertNotNullReference("search", search);
		m_tableName = tableName;
		m_search = search;
	}

	public String getTableName() {
		return m_tableName;
	}

	public MISqlSearch getSearch() {
		return m_search;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Table Search {");
		sb.append("Table Name: " + m_tableName).append(',');
		sb.append(m_search);
		sb.append('}');
		return sb.toString();
	}
}
