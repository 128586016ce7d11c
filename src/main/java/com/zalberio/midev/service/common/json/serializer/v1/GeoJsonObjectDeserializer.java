/*
 * Turns JSON text into features, feature collections, generic GeoJSON objects, bind-parameter
 * lists and maps. Features and collections are read through dedicated reader classes, and
 * everything else goes through one shared static ObjectMapper that is set up when the class loads.
 * deserializeMap parses the input once as a tree to choose among three shapes, then parses the
 * text again into the chosen type, falling back to deserializeFeatureCollection. Every public
 * method turns any failure into an InvalidJsonException that carries the original message and
 * cause.
 */
package com.zalberio.midev.service.common.json.serializer.v1;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalberio.midev.persistence.json.jackson.ObjectMapperFactory;
import com.zalberio.midev.persistence.json.jackson.feature.Feature;
import com.zalberio.midev.persistence.json.jackson.feature.FeatureCollection;
import com.zalberio.midev.persistence.json.jackson.feature.FeatureCollectionReader;
import com.zalberio.midev.persistence.json.jackson.feature.FeatureReader;
import com.zalberio.midev.service.common.json.GeoJsonObject;
import com.zalberio.midev.service.common.json.InvalidJsonException;
import com.zalberio.midev.service.common.json.feature.v1.BoundParameterList;
import com.zalberio.midev.service.common.json.mapping.layer.v1.Layers;
import com.zalberio.midev.service.common.json.mapping.v1.GeoJsonMapFactory;
import com.zalberio.midev.service.common.json.mapping.v1.Map;

/**
 * GeoJson object deserializer
 * 
 */
public final class GeoJsonObjectDeserializer
{
  /**
   * Shared by all calls, and configured only in the static block below, which runs before any
   * method can use it.
   */
  private static final ObjectMapper MAPPER = ObjectMapperFactory.create();
  
  static
  {
    // NON_NULL controls what this mapper writes, not what it reads, so it does not change the
    // results of the read methods here.
    MAPPER.setSerializationInclusion( JsonInclude.Include.NON_NULL );
  }  
  
  private GeoJsonObjectDeserializer(){}
  
  /**
   * deserialize GeoJson object to FeatureCollection
   * 
   * @param geoJson
   * @return FeatureCollection
   * @throws InvalidJsonException
   */
  public static FeatureCollection deserializeFeatureCollection(final String geoJson) throws InvalidJsonException
  {
    try
    {
      final FeatureCollectionReader reader = new FeatureCollectionReader();
      return reader.read( geoJson );
    }
    catch ( final Exception ex )
    {
      throw new InvalidJsonException( ex.getMessage(), ex );
    }
  }
  
  /**
   * deserialize GeoJson object to Feature
   * 
   * @param geoJson
   * @return Feature
   * @throws InvalidJsonException
   */
  public static Feature deserializeFeature( final String geoJson ) throws InvalidJsonException
  {
    try
    {
      final FeatureReader reader = new FeatureReader();
      return reader.read( geoJson );
    }
    catch ( final Exception ex )
    {
      throw new InvalidJsonException( ex.getMessage(), ex );
    }
  }
  
  /**
   * deserialize geojson string to GeoJsonObject
   * 
   * @param geoJson
   * @return GeoJsonObject
   * @throws InvalidJsonException
   */
  public static GeoJsonObject deserializeGeoJsonObject(final String geoJson) throws InvalidJsonException
  {
    try
    {
      return MAPPER.readValue( geoJson, GeoJsonObject.class );
    }
    catch ( final Exception ex )
    {
      throw new InvalidJsonException( ex.getMessage(), ex );
    }
  }
  
  /**
   * deserialize json to bindparameters
   * 
   * @param json
   * @return Bindparameters
   * @throws InvalidJsonException
   */
  public static BoundParameterList deserializeBindParameters(final String json) throws InvalidJsonException
  {
    try
    {
      return MAPPER.readValue(json, BoundParameterList.class);
    }
    catch ( final Exception ex )
    {
      throw new InvalidJsonException( ex.getMessage(), ex );
    }
  }

  /**
   * deserialize geojson string to Map or Layers
   * 
   * @param geoJson
   *          string
   * @return Map
   * @throws InvalidJsonException
   */
  public static Map deserializeMap(final String geoJson) throws InvalidJsonException
  {
    try
    {
      // The input is parsed as a tree only to inspect its top-level keys; the chosen branch then
      // parses the original string again.
      final JsonNode tree = MAPPER.readTree( geoJson );
      
      // A MapDescription key takes precedence, so input holding both MapDescription and layers is
      // read directly as a Map.
      if( tree != null && tree.has( GeoJsonConstants.MAP_DESCRIPTION ) )
      {
        return MAPPER.readValue( geoJson, Map.class );
      }
      else if( tree != null && tree.has( "layers" ) )
      {
        // A layers list without a MapDescription is read as Layers and then wrapped into a new Map
        // by GeoJsonMapFactory.
        final Layers layers = MAPPER.readValue( geoJson, Layers.class );
        return GeoJsonMapFactory.buildMap( layers );
      }
      else
      {
        // Anything else, including a null tree, is treated as a feature collection; its
        // InvalidJsonException is caught below and wrapped once more.
        return GeoJsonMapFactory.buildMap( deserializeFeatureCollection( geoJson ) );
      }
    }
    catch ( final Exception ex )
    {
      throw new InvalidJsonException( ex.getMessage(), ex );
    }
  }
}
