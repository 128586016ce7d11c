/*
 * Implements IDataServiceProxy by forwarding upload and replace unchanged to one DataService made
 * in the constructor, so results and exceptions are those of uploadData and replaceData.
 */
package com.zalberio.midev.service.data;

import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.logging.LoggerFactory;
import com.zalberio.midev.service.data.upload.json.DataUploadRequest;
import com.zalberio.midev.util.LogExceptions;

@LogExceptions
public final class DataServiceProxy implements IDataServiceProxy
{
	private static final Logger LOG = LoggerFactory.getLogger(DataServiceProxy.class);
	/**
	 * DataService has no fields, so one instance serves every call.
	 */
	private final DataService m_service;

	public DataServiceProxy()
	{
		m_service = new DataService();
		LOG.debug("DataService: Data Service is initialized.");
	}

	@Override
	public long upload(DataUploadRequest request, String uploadDir)
	{
		return m_service.uploadData(request, uploadDir);
	}

	@Override
	public long replace(DataUploadRequest request, String uploadDir)
	{
		return m_service.replaceData(request, uploadDir);
	}
}
