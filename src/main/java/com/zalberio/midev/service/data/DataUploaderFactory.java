/*
 * Chooses the uploader. The first create serves new uploads and looks at the request's destination
 * type, while the second serves replacement and looks at the data provider behind an existing
 * named table. Each call returns a fresh uploader bound to the request, and an unhandled type
 * raises UnsupportedOperationException naming its class.
 */
package com.zalberio.midev.service.data;

import com.zalberio.midev.data.IDataProvider;
import com.zalberio.midev.dp.jdbc.sqlserver.SQLServerDataProvider;
import com.zalberio.midev.dp.tab.NativeDataProvider;
import com.zalberio.midev.service.data.upload.json.AbstractDataDestination;
import com.zalberio.midev.service.data.upload.json.DataUploadRequest;
import com.zalberio.midev.service.data.upload.json.SQLServerDataDestination;
import com.zalberio.midev.service.data.upload.json.TABDataDestination;
import com.zalberio.midev.table.resource.NamedTable;

final class DataUploaderFactory
{
	private DataUploaderFactory()
	{
		throw new UnsupportedOperationException();
	}

	static IDataUploader create(DataUploadRequest dataUploadRequest)
	{
		AbstractDataDestination dataDestination = dataUploadRequest.getDestination();
		if (dataDestination instanceof TABDataDestination)
		{
			return new TabUploader(dataUploadRequest);
		}
		if (dataDestination instanceof SQLServerDataDestination)
		{
			return new SQLServerUploader(dataUploadRequest);
		}
		throw new UnsupportedOperationException(dataDestination.getClass().getName());
	}

	static IDataUploader create(NamedTable namedTable, DataUploadRequest dataUploadRequest)
	{
		IDataProvider dataProvider = namedTable.getDefinition().getDataProvider();
		// The native provider maps to TabUploader, so replacement follows the stored table's
		// provider rather than the destination in the request.
		if (dataProvider instanceof NativeDataProvider)
		{
			return new TabUploader(dataUploadRequest);
		}
		else if (dataProvider instanceof SQLServerDataProvider)
		{
			return new SQLServerUploader(dataUploadRequest);
		}
		else
			throw new UnsupportedOperationException(dataProvider.getClass().getName());
	}
}
