/*
 * Unchecked exception that keeps the missing table's name and formats it into its message on
 * demand.
 */
package com.zalberio.midev.tabledepot;

public final class TableNotFoundException extends RuntimeException {
	private final String m_tableName;
	
	public TableNotFoundException(final String tableName) {
		m_tableName = tableName;
	}
	
	public String getTableName() {
		return m_tableName;
	}
	
	@Override
	public String getMessage() {
		return String.format("Table %s not found", m_tableName);
	}
}
