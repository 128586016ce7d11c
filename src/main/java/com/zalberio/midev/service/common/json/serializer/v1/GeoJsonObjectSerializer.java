package com.zalberio.midev.service.common.json.serializer.v1;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalberio.midev.persistence.json.jackson.ObjectMapperFactory;
import com.zalberio.midev.persistence.json.jackson.feature.FeatureCollection;
import com.zalberio.midev.persistence.json.jackson.geometry.AbstractGeometry;
import com.zalberio.midev.service.common.json.GeoJsonObject;
import com.zalberio.midev.service.common.json.InvalidJsonException;
import com.zalberio.midev.service.common.json.mapping.layer.v1.Layers;
import com.zalberio.midev.service.common.json.mapping.v1.GeoJsonMapFactory;
import com.zalberio.midev.service.common.json.mapping.v1.Map;

/**
 * GeoJson object serializer helper class
 */
public final class GeoJsonObjectSerializer
{
  /**
   * This mapper is separate from GeoJsonObjectDeserializer's and is set up once in the static
   * block, before any method can run.
   */
  private static final ObjectMapper MAPPER = ObjectMapperFactory.create();
  
  static
  {
    // null fields are left out; null values in maps, such as a feature's properties, are kept
    MAPPER.setDefaultPropertyInclusion( JsonInclude.Value.construct( JsonInclude.Include.NON_NULL, JsonInclude.Include.ALWAYS ) );
  }
  private GeoJsonObjectSerializer(){}
  
  /**
   * This method throws InvalidJsonException without declaring it, so that exception must be
   * unchecked. A null argument gives the string "null", not an exception.
   */
  public static String serialize(Object obj)
  {
    try
    {
      return MAPPER.writeValueAsString( obj );
    }
    catch ( final Exception ex )
    {
      throw new InvalidJsonException( ex.getMessage(), ex );
    } 
  }
  
  /**
   * serialize Feature collection object to geoJson string
   * @param geoJsonObject
   * @return
   * @throws InvalidJsonException
   */
  public static String serializeFeatureCollection( final FeatureCollection geoJsonObject )
      throws InvalidJsonException
  {

    try
    {
      return MAPPER.writeValueAsString( geoJsonObject );
    }
    catch ( final Exception ex )
    {
      throw new InvalidJsonException( ex.getMessage(), ex );
    }

  }
  
  /**
   * Reading is not affected by the inclusion setting above, which only shapes output.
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
   * serialize geojson object to geoJson string
   * 
   * @param geoJsonObject
   * @return -- String
   * @throws InvalidJsonException
   */
  public static String serializeGeoJsonObject( final GeoJsonObject geoJsonObject ) throws InvalidJsonException
  {

    try
    {
      return MAPPER.writeValueAsString( geoJsonObject );
    }
    catch ( final Exception ex )
    {
      throw new InvalidJsonException( ex.getMessage(), ex );
    }

  }
  
  /**
   * Which overload runs is decided by the argument's static type. A geometry held as Object goes
   * to serialize instead.
   */
  public static String serializeGeoJsonObject( final AbstractGeometry abstractGeometry ) throws InvalidJsonException
  {

    try
    {
      return MAPPER.writeValueAsString( abstractGeometry );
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
  public static Map deserializeMap( final String geoJson ) throws InvalidJsonException
  {
    try
    {
      final JsonNode tree = MAPPER.readTree( geoJson );
      if( tree != null && tree.has( GeoJsonConstants.MAP_DESCRIPTION ) )
      {
        return MAPPER.readValue( geoJson, Map.class );
      }
      else if( tree != null && tree.has( "layers" ) )
      {
        final Layers layers = MAPPER.readValue( geoJson, Layers.class );
        return GeoJsonMapFactory.buildMap( layers );
      }
      else
      {
        // A failure here arrives as InvalidJsonException and is wrapped again by the catch below.
        return GeoJsonMapFactory.buildMap( GeoJsonObjectDeserializer.deserializeFeatureCollection(geoJson) );
      }
    }
    catch ( final Exception ex )
    {
      throw new InvalidJsonException( ex.getMessage(), ex );
    }
  }
  
  /**
   * serialize Map object to json string
   * @param map
   * @return
   * @throws InvalidJsonException
   */
  public static String serializeMap( final Map map ) throws InvalidJsonException
  {

    try
    {
      return MAPPER.writeValueAsString( map );
    }
    catch ( final Exception ex )
    {
      throw new InvalidJsonException( ex.getMessage(), ex );
    }

  }


  /**
   * convert a Map object (actually a LinkedHashMap) to GeoJsonObject
   * 
   * @param fromValue
   *          -- map of property names to values
   * @return object -- GeoJsonObject
   */
  public static Object serializeFromMap(java.util.Map<String, Object> fromValue )
  {
    // Null input gives null rather than an exception.
    if( fromValue == null )
      return null;
    // A conversion failure comes from convertValue as IllegalArgumentException, not
    // InvalidJsonException. The result is a GeoJsonObject even though the declared return type is
    // Object.
    return MAPPER.convertValue( fromValue, GeoJsonObject.class );
  }

}
