/*
 * Contract the shape cursors use to turn a shape id and optional geometry into a feature; both
 * cursors close it on dispose.
 */
package com.zalberio.midev.dp.shape;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.IFeatureGeometry;

import java.io.Closeable;

public interface IFeatureBuilder extends Closeable
{
	AttributeDefinitionCollection getAttributeDefinitions(); 
	/**
	 * A null return makes either cursor skip ahead to the next id or geometry.
	 */
	IFeature build(final int shapeId, final IFeatureGeometry geometry); //geometry may be null
}
