/*
 * Builds Map objects from a finished description, from a feature collection, or from a set of
 * layers. The feature-collection path puts the collection in a MemoryTable, places that table in a
 * renderable FeatureLayer, sets the layer as the only entry of a new MapDescription and wraps that
 * description in a Map. Every call creates new Map, description, layer and table objects. None of
 * the builders sets a ViewDescription, so it stays null.
 */
package com.zalberio.midev.service.common.json.mapping.v1;

import com.zalberio.midev.persistence.json.jackson.feature.FeatureCollection;
import com.zalberio.midev.service.common.json.mapping.layer.v1.FeatureLayer;
import com.zalberio.midev.service.common.json.mapping.layer.v1.Layers;
import com.zalberio.midev.service.common.json.table.v1.MemoryTable;
import com.zalberio.midev.service.common.json.table.v1.Table;

public final class GeoJsonMapFactory
{
    /**
     * These fixed values are stamped on descriptions built here. MAP_NAME_PREFIX and
     * TABLE_NAME_PREFIX are used as the whole name, with nothing appended.
     */
    private static final String VERSION = "1.0";
    private static final String MAP_NAME_PREFIX = "MapWithFeatureCollection";
    private static final String TABLE_NAME_PREFIX = "MemoryTableWithFeatureCollection";
    private static final String LAYER_DESCRIPTION = "Feature layer to render feature collection";
    
    /**
     * Wraps the given description unchanged; unlike the other overloads, it sets no name or
     * version.
     */
    public static final Map buildMap(MapDescription mapDescription)
    {
        Map map = new Map();
        map.setMapDescription(mapDescription);
        return map;
    }

    public static final Map buildMap(FeatureCollection featureCollection)
    {
        Map map = new Map();
        map.setMapDescription(buildMapDescription(featureCollection));
        return map;
    }
    
    public static final Map buildMap(Layers layers)
    {
        Map map = new Map();

        MapDescription mapDescription = new MapDescription();
        // Copies the elements of the given Layers into the new description's list, so the map
        // shares the layer objects but not the source list. A null layers argument throws
        // NullPointerException at this call.
        mapDescription.getLayers().addAll(layers.getLayers());
        mapDescription.setName(MAP_NAME_PREFIX);
        mapDescription.setVersion(VERSION);

        map.setMapDescription(mapDescription);

        return map;
    }

    private static MapDescription buildMapDescription(FeatureCollection featureCollection)
    {
        MapDescription mapDescription = new MapDescription();
        FeatureLayer layer = buildFeatureLayer(featureCollection);
        mapDescription.getLayers().add(layer);
        mapDescription.setName(MAP_NAME_PREFIX);
        mapDescription.setVersion(VERSION);
        
        return mapDescription;
    }
       
    private static FeatureLayer buildFeatureLayer(FeatureCollection featureCollection)
    {
        FeatureLayer layer = new FeatureLayer();

        layer.setTable(buildMemoryTable(featureCollection));
        layer.setDescription(LAYER_DESCRIPTION);
        layer.setRenderable(true);

        return layer;
    }
    
    private static Table buildMemoryTable(FeatureCollection featureCollection)
    {
        MemoryTable table = new MemoryTable();
        table.setFeatureCollection(featureCollection);
        table.setName(TABLE_NAME_PREFIX);
        return table;
    }
}
