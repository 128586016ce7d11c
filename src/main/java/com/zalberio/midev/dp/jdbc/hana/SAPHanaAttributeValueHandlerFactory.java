/*
 * Maps an attribute's data type to a value handler. Geometry columns get a new handler built from
 * that column's spatial info. Style columns share one MapBasicStyleHandler instance, and every
 * other type yields null.
 */
package com.zalberio.midev.dp.jdbc.hana;

import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;
import com.zalberio.midev.dp.jdbc.core.MapBasicStyleHandler;
import com.zalberio.midev.dp.sql.support.internal.IAttributeValueHandler;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;

/**
 * Creates attribute value handlers for geometry and style columns.
 * 
 */
public final class SAPHanaAttributeValueHandlerFactory implements IAttributeValueHandlerFactory {

    @Override
    public IAttributeValueHandler createHandler(IAttributeDefinition attributeDefinition) {
	switch (attributeDefinition.getDataType()) {
	case FEATURE_GEOMETRY:
	    // The cast assumes FEATURE_GEOMETRY definitions implement IGeometryAttributeDefinition;
	    // otherwise it throws ClassCastException.
	    return new SAPHanaGeometryHandler(((IGeometryAttributeDefinition) attributeDefinition).getSpatialInfo());
	case STYLE:
	    return MapBasicStyleHandler.getInstance();
	default:
	    return null;
	}
    }
}
