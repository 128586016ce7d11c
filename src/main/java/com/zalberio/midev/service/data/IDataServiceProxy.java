/*
 * Entry points that upload or replace data from a directory; each returns a feature count.
 */
package com.zalberio.midev.service.data;

import com.zalberio.midev.service.data.upload.json.DataUploadRequest;

public interface IDataServiceProxy
{
	long upload(DataUploadRequest request, String uploadDir);
	long replace(DataUploadRequest request, String uploadDir);
}
