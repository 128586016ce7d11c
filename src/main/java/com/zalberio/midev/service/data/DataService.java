package com.zalberio.midev.service.data;

import com.zalberio.midev.connection.resource.NamedConnection;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.repository.JCRUtilities;
import com.zalberio.midev.repository.Session;
import com.zalberio.midev.service.data.upload.json.AbstractDataDestination;
import com.zalberio.midev.service.data.upload.json.DataUploadRequest;
import com.zalberio.midev.table.resource.NamedTable;
import com.zalberio.midev.util.ArgumentValidator;

import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Core implementation of <code>DataService</code>.
 */
public final class DataService
{
	/**
	 * Uploads the user's data file based on the given request.
	 *
	 * @param request
	 *            the data upload request
	 * @param dataDir
	 *            data directory with the source data
	 * @return the number of features uploaded
	 */
	public long uploadData(DataUploadRequest request, String dataDir)
	{
		AbstractDataDestination dataDestination = request.getDestination();

		// The session is closed on every path, including the failure paths below.
		try (Session session = DataServiceUtils.getSession())
		{
			NamedConnection namedConnection = DataServiceUtils.getResource(dataDestination.getConnectionReference(),
					session, NamedConnection.class);
			// The NamedTable path is optional. When it is empty, only the data is uploaded and no
			// repository resource is created.
			boolean createNamedTable = StringUtils.isNotEmpty(request.getNamedTablePath());
			String namedTablePath = request.getNamedTablePath();
			if (createNamedTable)
			{
				namedTablePath = JCRUtilities.getAbsolutePath(namedTablePath);
				// This check runs before any upload, so an existing path fails with CONFLICT
				// without writing data.
				if (session.pathExists(namedTablePath))
					throw new DataServiceRuntimeException("Resource already exists. Invalid path: "
							+ namedTablePath, Response.Status.CONFLICT);
			}

			IDataUploader uploader = DataUploaderFactory.create(request);
			// upload to the destination
			ImmutablePair<Long, IDataSourceTable> returnedPair = uploader.upload(namedConnection, dataDir);
			if (createNamedTable)
			{
				// create NamedTable
				try
				{
					DataServiceUtils.createNamedTable(returnedPair.getRight(), namedConnection, namedTablePath, session);
				}
				catch (Exception ex)
				{
					// Removes the uploaded data so that a failed NamedTable creation leaves no
					// table behind. The error is then rethrown with status INTERNAL_SERVER_ERROR.
					uploader.delete(namedConnection);
					throw new DataServiceRuntimeException(ex.getMessage(), ex);
				}
			}
			return returnedPair.getLeft();
		}
	}

	/**
	 * Replaces the user's data file using the info from the given request.
	 *
	 * @param request
	 *            the data upload request. namedTablePath property must be set.
	 * @param dataDir
	 *            data directory with the source data
	 * @return the number of features replaced
	 */
	public long replaceData(DataUploadRequest request, String dataDir)
	{
		// A replace needs an existing NamedTable. The uploader is chosen from that table's data
		// provider, not from the request's destination.
		ArgumentValidator.assertNotNullReference("request", request);
		String namedTablePath = request.getNamedTablePath();
		ArgumentValidator.assertNotEmpty("namedTablePath", namedTablePath);

		try (Session session = DataServiceUtils.getSession())
		{
			NamedTable namedTable = DataServiceUtils.getResource(namedTablePath, session, NamedTable.class);
			IDataUploader uploader = DataUploaderFactory.create(namedTable, request);
			return uploader.replace(namedTable, dataDir);
		}
	}
}
