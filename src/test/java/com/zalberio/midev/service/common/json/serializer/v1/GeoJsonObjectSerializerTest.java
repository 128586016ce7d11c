/*
 * Round-trips JSON through GeoJsonObjectDeserializer and GeoJsonObjectSerializer. Each sample is
 * read into a model object, written back and compared as a Jackson tree. Samples use single quotes
 * converted by json, and the shared constants AREA_STYLE, NAMED_LAYER and FEATURE_COLLECTION are
 * reused across tests. Further tests cover maps built from a description, from bare layers or from
 * a feature collection, conversion from a property map, Java serialization of a response, and
 * inputs refused with InvalidJsonException.
 */
package com.zalberio.midev.service.common.json.serializer.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalberio.midev.persistence.json.jackson.feature.FeatureCollection;
import com.zalberio.midev.service.common.geojson.v1.Point;
import com.zalberio.midev.service.common.json.GeoJsonObject;
import com.zalberio.midev.service.common.json.InvalidJsonException;
import com.zalberio.midev.service.common.json.mapping.layer.v1.BarLayer;
import com.zalberio.midev.service.common.json.mapping.layer.v1.Category;
import com.zalberio.midev.service.common.json.mapping.layer.v1.FeatureLayer;
import com.zalberio.midev.service.common.json.mapping.layer.v1.NamedLayer;
import com.zalberio.midev.service.common.json.mapping.v1.Map;
import com.zalberio.midev.service.common.json.mapping.v1.MapDescriptions;
import com.zalberio.midev.service.common.json.mapping.v1.MapsResponse;
import com.zalberio.midev.service.common.json.table.v1.MemoryTable;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;

import org.junit.Test;

public class GeoJsonObjectSerializerTest
{
    /**
     * Used only to parse both sides into trees for comparison.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    static String json(final String singleQuoted)
    {
        return singleQuoted.replace('\'', '"');
    }

    /**
     * Comparing parsed trees ignores key order and spacing, but values, including the kind of
     * number, must match.
     */
    static void assertSameJson(final String expected, final String actual) throws Exception
    {
        assertEquals(JSON.readTree(expected), JSON.readTree(actual));
    }

    private static final String AREA_STYLE = "{'type':'MapBasicAreaStyle','MapBasicPen':{'width':1,'pattern':2,"
            + "'color':'#000000'},'MapBasicBrush':{'pattern':2,'foreColor':'#ff0000','backColor':'#ffffff'}}";

    /**
     * Includes a nested parameter list whose value carries its own IntValue type, so layer
     * parameters round-trip too.
     */
    private static final String NAMED_LAYER = "{'type':'NamedLayer','description':'world','renderable':true,"
            + "'namedTableRef':'/Samples/World','name':'World','parameters':{'parameters':[{'name':'p',"
            + "'value':{'type':'IntValue','value':3}}]}}";

    /**
     * A single feature whose point carries an explicit epsg:4326 crs; it serves as a table's
     * contents, a map source and a plain collection in different tests.
     */
    private static final String FEATURE_COLLECTION = "{'type':'FeatureCollection','features':[{'type':'Feature',"
            + "'id':1,'geometry':{'type':'Point','coordinates':[1.5,2.5],'crs':{'type':'name',"
            + "'properties':{'name':'epsg:4326'}}},'properties':{'name':'A'}}]}";

    @Test
    public void readsAndWritesEachKindOfObject() throws Exception
    {
        // One sample per kind of object: layers, theme, table, styles, geometry, column, value,
        // shapes, feature and zoom constraint.
        final String[] objects = {
            NAMED_LAYER,
            "{'type':'FeatureLayer','renderable':false,'table':{'type':'ViewTable','name':'v','sql':'select *',"
                + "'tableList':[{'type':'NamedTable','name':'/t'}]}}",
            "{'type':'GridLayer','renderable':true,'table':{'type':'NamedTable','name':'/t'},"
                + "'interpolator':{'type':'IDWInterpolator','searchRadius':5,'maxPoints':10,'exponent':2,"
                + "'aggregationMethod':'AVERAGE'},'gridStyle':{'type':'GridStyle','inflections':"
                + "[{'color':'#ff0000','value':1.0}]}}",
            "{'type':'LabelLayer','renderable':true,'labelSource':[{'type':'FeatureLabelSource','renderable':true,"
                + "'table':{'type':'NamedTable','name':'/t'}}]}",
            "{'type':'IndividualValueTheme','expression':'Continent','binList':{'bin':[{'value':{'type':"
                + "'StringValue','value':'Asia'},'style':" + AREA_STYLE + "}]},'allOthers':" + AREA_STYLE + ","
                + "'allowEmptyString':false,'applyStylePart':'ALL'}",
            "{'type':'MemoryTable','FeatureCollection':" + FEATURE_COLLECTION + ",'Name':'m'}",
            AREA_STYLE,
            "{'type':'MapBasicPointStyle','MapBasicSymbol':{'type':'MapBasicFontSymbol','shape':35,'color':'#ff0000',"
                + "'size':12,'fontName':'MapInfo Symbols','fontStyle':0,'rotation':45.0}}",
            "{'type':'Geometry','crs':{'type':'name','properties':{'name':'epsg:3857'}},'name':'Obj',"
                + "'style':{'type':'NamedStyle','name':'/Styles/Red'}}",
            "{'type':'Decimal','name':'Area','fractionalDigits':2,'totalDigits':10}",
            "{'type':'DateTimeValue','value':'2017-01-17T15:13:28.250+08:00'}",
            "{'type':'Polygon','crs':{'type':'name','properties':{'name':'epsg:4326'}},"
                + "'coordinates':[[[0.0,0.0],[1.0,0.0],[1.0,1.0],[0.0,0.0]]]}",
            "{'type':'MultiPolygon','coordinates':[[[[0.0,0.0],[1.0,0.0],[0.0,0.0]]]]}",
            "{'type':'Feature','id':'f1','geometry':{'type':'LineString','coordinates':[[0.0,0.0],[1.0,1.0]]},"
                + "'properties':{'a':1}}",
            "{'type':'ZoomVisibilityConstraint','maxZoom':{'value':10.0,'uom':'mi'},"
                + "'minZoom':{'value':1.0,'uom':'mi'}}",
        };
        for (final String object : objects)
        {
            final GeoJsonObject read = GeoJsonObjectDeserializer.deserializeGeoJsonObject(json(object));
            // Both serialize and serializeGeoJsonObject are used: the first must keep the type
            // field, the second must reproduce the whole tree.
            assertEquals(JSON.readTree(json(object)).get("type").asText(),
                    JSON.readTree(GeoJsonObjectSerializer.serialize(read)).get("type").asText());
            assertSameJson(json(object), GeoJsonObjectSerializer.serializeGeoJsonObject(read));
        }
        // The deserializing entry point is also reachable through GeoJsonObjectSerializer and
        // yields the concrete NamedLayer class.
        assertTrue(GeoJsonObjectSerializer.deserializeGeoJsonObject(json(NAMED_LAYER)) instanceof NamedLayer);
        assertEquals(1.5, ((Point) GeoJsonObjectDeserializer.deserializeGeoJsonObject(
                json("{'type':'Point','coordinates':[1.5,2.5]}"))).getCoordinates().getX(), 0);
    }

    @Test
    public void keepsGridTypesNumericIdsNullPropertiesAndBoxes() throws Exception
    {
        // A numeric id, a bbox and a property set to null must all survive the round trip
        // unchanged.
        final String feature = "{'type':'Feature','id':7,'bbox':[1.0,2.0,3.0,4.0],'geometry':{'type':'Point',"
                + "'coordinates':[1.0,2.0]},'properties':{'closed':null,'berth':4}}";
        final String collection = json("{'type':'FeatureCollection','bbox':[1.0,2.0,3.0,4.0],'features':[" + feature + "]}");
        for (final String object : new String[] {json("{'type':'Grid','name':'bathymetry'}"), json(feature), collection})
        {
            assertSameJson(object, GeoJsonObjectSerializer.serializeGeoJsonObject(
                    GeoJsonObjectDeserializer.deserializeGeoJsonObject(object)));
        }
        // The collection must also round-trip through the dedicated collection methods, not only
        // the generic ones.
        assertSameJson(collection, GeoJsonObjectSerializer.serializeFeatureCollection(
                GeoJsonObjectDeserializer.deserializeFeatureCollection(collection)));
    }

    @Test
    public void buildsChartsAndResponses() throws Exception
    {
        final BarLayer bars = new BarLayer();
        // A category added to a bar layer lands in its category list.
        bars.addCategory(new Category());
        assertEquals(1, bars.getCategoryList().size());

        final MapDescriptions failed = new MapDescriptions();
        failed.setName("World");
        failed.setErrorMessage("no such map");
        final MapsResponse response = new MapsResponse();
        response.setMapDescriptions(Collections.singletonList(failed));
        // writeObject throws if anything reachable from the response cannot be Java-serialized,
        // including a description that carries only a name and an error; the bytes themselves are
        // discarded.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(response);
    }

    @Test
    public void refusesWhatItCannotRead()
    {
        // Unknown type, missing type, truncated JSON, empty name and null table must all surface
        // as InvalidJsonException, so parse errors are wrapped too.
        for (final String invalid : new String[] {"{'type':'Unknown'}", "{'name':'no type'}", "[1,",
            "{'type':'NamedLayer','name':''}", "{'type':'FeatureLayer','table':null}"})
        {
            try
            {
                GeoJsonObjectDeserializer.deserializeGeoJsonObject(json(invalid));
                fail("read " + invalid);
            }
            catch (final InvalidJsonException expected)
            {
                // refused
            }
        }
    }

    @Test
    public void readsMapsFromADescriptionLayersOrFeatures() throws Exception
    {
        final String description = json("{'MapDescription':{'name':'World','version':'1.0','layers':["
                + NAMED_LAYER + "]},'ViewDescription':{'zoom':{'value':500.0,'uom':'mi'},'center':{'type':'Point',"
                + "'coordinates':[2.0,48.0]},'bounds':{'minX':-10.0,'minY':40.0,'maxX':10.0,'maxY':55.0},"
                + "'projected':false}}");
        Map map = GeoJsonObjectDeserializer.deserializeMap(description);
        assertEquals("World", map.getMapDescription().getName());
        assertSameJson(description, GeoJsonObjectSerializer.serializeMap(map));
        // The same map can be read through either class and must serialize back to the
        // description.
        assertSameJson(description, GeoJsonObjectSerializer.serializeMap(GeoJsonObjectSerializer.deserializeMap(description)));

        // With only layers given, the map gets the name MapWithFeatureCollection and version
        // "1.0".
        map = GeoJsonObjectDeserializer.deserializeMap(json("{'layers':[" + NAMED_LAYER + "]}"));
        assertEquals("MapWithFeatureCollection", map.getMapDescription().getName());
        assertEquals("1.0", map.getMapDescription().getVersion());
        assertEquals("World", ((NamedLayer) map.getMapDescription().getLayers().get(0)).getName());

        // A bare feature collection becomes a map with one FeatureLayer over a MemoryTable that
        // holds the collection unchanged.
        map = GeoJsonObjectSerializer.deserializeMap(json(FEATURE_COLLECTION));
        final FeatureLayer layer = (FeatureLayer) map.getMapDescription().getLayers().get(0);
        assertEquals("Feature layer to render feature collection", layer.getDescription());
        final MemoryTable table = (MemoryTable) layer.getTable();
        assertEquals("MemoryTableWithFeatureCollection", table.getName());
        assertSameJson(json(FEATURE_COLLECTION), GeoJsonObjectSerializer.serializeFeatureCollection(table.getFeatureCollection()));

        try
        {
            // A lone Feature is none of the three accepted shapes.
            GeoJsonObjectDeserializer.deserializeMap(json("{'type':'Feature'}"));
            fail("read a feature as a map");
        }
        catch (final InvalidJsonException expected)
        {
            // neither a map description, nor layers, nor a feature collection
        }
    }

    @Test
    public void convertsAPropertyMap() throws Exception
    {
        // A null map converts to null rather than throwing.
        assertNull(GeoJsonObjectSerializer.serializeFromMap(null));
        final java.util.Map<String, Object> properties = new LinkedHashMap<String, Object>();
        properties.put("type", "NamedTable");
        properties.put("name", "/Samples/World");
        // The "type" entry picks the class, here NamedTable, and the remaining entries fill its
        // fields.
        final Object table = GeoJsonObjectSerializer.serializeFromMap(properties);
        assertEquals("/Samples/World", ((com.zalberio.midev.service.common.json.table.v1.NamedTable) table).getName());
    }

    @Test
    public void readsAndWritesGeoJsonFeatures() throws Exception
    {
        final FeatureCollection features = GeoJsonObjectDeserializer.deserializeFeatureCollection(json(FEATURE_COLLECTION));
        assertEquals("A", features.getFeatures().get(0).getProperties().get("name"));
        assertSameJson(json(FEATURE_COLLECTION), GeoJsonObjectSerializer.serializeFeatureCollection(features));

        // A feature whose geometry is a GeometryCollection must round-trip through
        // deserializeFeature.
        final String feature = json("{'type':'Feature','geometry':{'type':'GeometryCollection','geometries':"
                + "[{'type':'Point','coordinates':[1,2]}]},'properties':{}}");
        assertSameJson(feature, GeoJsonObjectSerializer.serialize(GeoJsonObjectDeserializer.deserializeFeature(feature)));
        try
        {
            // A FeatureCollection is refused where a single Feature is expected.
            GeoJsonObjectDeserializer.deserializeFeature(json(FEATURE_COLLECTION));
            fail("read a collection as a feature");
        }
        catch (final InvalidJsonException expected)
        {
            // refused
        }
    }
}
