/*
 * Hands out one shared PostGISGeometryHandler per geometry attribute definition through a
 * process-wide singleton. Up to 50 handlers are cached, keyed by definition equality.
 */
package com.zalberio.midev.dp.jdbc.postgis;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;

final class PostGISGeometryHandlerFactory
{
	private static final Cache<IGeometryAttributeDefinition, PostGISGeometryHandler> HANDLER_CACHE =
		CacheBuilder.newBuilder().maximumSize(50).build();
	private static final PostGISGeometryHandlerFactory INSTANCE = new PostGISGeometryHandlerFactory();

	private PostGISGeometryHandlerFactory()
	{
		// Hide the constructor...
	}

	static PostGISGeometryHandlerFactory getInstance()
	{
		return INSTANCE;
	}

	PostGISGeometryHandler createHandler(final IGeometryAttributeDefinition attributeDefinition)
	{
		// This is a double-checked lookup: the lock is taken only on a miss, and the second check
		// stops two threads building handlers for the same definition. Once evicted, a definition
		// gets a new handler.
		PostGISGeometryHandler geometryHandler = HANDLER_CACHE.getIfPresent(attributeDefinition);
		if (geometryHandler == null)
		{
			synchronized (HANDLER_CACHE)
			{
				geometryHandler = HANDLER_CACHE.getIfPresent(attributeDefinition);
				if (geometryHandler == null)
				{
					geometryHandler = new PostGISGeometryHandler(attributeDefinition);
					HANDLER_CACHE.put(attributeDefinition, geometryHandler);
				}
			}
		}
		return geometryHandler;
	}
}
