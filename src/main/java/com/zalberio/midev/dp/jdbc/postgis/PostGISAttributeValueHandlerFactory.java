/*
 * Chooses the value handler for an attribute by its data type: geometry attributes get one from
 * the PostGIS geometry handler factory, style attributes share the MapBasic style handler, and
 * every other type gets null. One shared instance serves all callers.
 */
package com.zalberio.midev.dp.jdbc.postgis;

import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;
import com.zalberio.midev.dp.jdbc.core.MapBasicStyleHandler;
import com.zalberio.midev.dp.sql.support.internal.IAttributeValueHandler;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;

final class PostGISAttributeValueHandlerFactory implements IAttributeValueHandlerFactory {

    private static final PostGISAttributeValueHandlerFactory INSTANCE = new PostGISAttributeValueHandlerFactory();

    private PostGISAttributeValueHandlerFactory() {
    }

    @Override
    public IAttributeValueHandler createHandler(IAttributeDefinition attributeDefinition) {
        switch (attributeDefinition.getDataType()) {
            case FEATURE_GEOMETRY:
                // Relies on definitions typed FEATURE_GEOMETRY implementing
                // IGeometryAttributeDefinition; otherwise the cast throws ClassCastException.
                return PostGISGeometryHandlerFactory.getInstance().createHandler((IGeometryAttributeDefinition) attributeDefinition);
            case STYLE:
                return MapBasicStyleHandler.getInstance();
            default:
        }
        return null;
    }

    public static PostGISAttributeValueHandlerFactory getInstance() {
        return INSTANCE;
    }
}
