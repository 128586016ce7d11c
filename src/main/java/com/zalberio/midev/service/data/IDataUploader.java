/*
 * upload returns the feature count and opened table, replace refills a named table's table, and
 * delete removes upload's table, as DataService does when creating the named table fails.
 */
package com.zalberio.midev.service.data;

import com.zalberio.midev.connection.resource.NamedConnection;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.table.resource.NamedTable;

import org.apache.commons.lang3.tuple.ImmutablePair;

public interface IDataUploader
{
	ImmutablePair<Long, IDataSourceTable> upload(NamedConnection namedConnection, String dataDir);

	long replace(NamedTable namedTable, String dataDir);

	void delete(NamedConnection namedConnection);
}
