/*
 * Gathers the JSON keys and type names used when reading and writing feature, table, layer and map
 * JSON, so that serializers and deserializers share one spelling of each. The class holds only
 * constants and cannot be instantiated. For example, GeoJsonObjectDeserializer.deserializeMap
 * checks a parsed tree for the MAP_DESCRIPTION key to decide whether the input is a full map
 * description.
 */
package com.zalberio.midev.service.common.json.serializer.v1;

public final class GeoJsonConstants
{
  private GeoJsonConstants()
  {
  }
  
  public static final String  VERSION = "1.0";
  /**
   * The default coordinate system is written as a lowercase EPSG code; 4326 is the EPSG code for
   * WGS 84 longitude/latitude.
   */
  public static final String  DEFAULT_CORD_SYS = "epsg:4326";

  /**
   * The constant name says box, but the key it holds is "bbox", the GeoJSON bounding-box member
   * name.
   */
  public static final String TYPE_BOX = "bbox";
  /**
   * These two match the GeoJSON type names exactly, including case.
   */
  public static final String TYPE_FEATURECOLLECTION = "FeatureCollection";
  public static final String TYPE_FEATURE = "Feature";
  public static final String TYPE_METADATA = "Metadata";
  public static final String TYPE_TABLE_METADATA = "TableMetadata";
  /**
   * These keys are lowerCamelCase, unlike the capitalized type names above, and that exact case is
   * what appears in the JSON.
   */
  public static final String SUPPORTS_INSERT = "supportsInsert";
  public static final String SUPPORTS_DELETE = "supportsDelete";
  public static final String SUPPORTS_UPDATE = "supportsUpdate";
  public static final String KEY_DEFINITION = "KeyDefinition";
  public static final String ATTRIBUTES = "attributes";
  public static final String TYPE_INTEGER = "Integer";
  public static final String FRACTIONAL_DIGITS = "fractionalDigits";
  public static final String TOTAL_DIGITS = "totalDigits";
  public static final String GEOHASH_INDEX_METADATA="geohashIndexMetadata";
  /**
   * The constant is named for a column, but the key it holds is "attributeName".
   */
  public static final String GEOHASH_INDEX_COLUMN_NAME="attributeName";
  public static final String PRECISION="precision";
  public static final String SCALE="scale";
  public static final String GEOMETRY_PROP = "geometry";
  public static final String FEATURES_PROP = "features";
  public static final String ID_PROP = "id";
  public static final String TYPE = "type";
  public static final String STYLE = "style";
  public static final String STYLE_COLUMN = "styleColumn";
  /**
   * The value is the capitalized "Layers", which differs from the lowercase "layers" key that
   * deserializeMap tests for.
   */
  public static final String LAYERS = "Layers";
  public static final String NAMED_TABLE_REF = "NamedTableRef";
  public static final String NAMED_LAYER = "NamedLayer";
  public static final String LABEL_LAYER = "LabelLayer";
  public static final String FEATURE_LAYER = "FeatureLayer";
  public static final String PIE_LAYER = "PieLayer";
  public static final String LINE_CHART_LAYER = "LineChartLayer";
  public static final String LINE_LINKAGE_LAYER = "LineLinkageLayer";
  public static final String BAR_LAYER = "BarLayer";
  public static final String GRADUATED_SYMBOL_LAYER = "GraduatedSymbolLayer";
  public static final String GEOMETRY_LAYER = "GeometryLayer";
  public static final String GRID_LAYER = "GridLayer";
  /**
   * The name is spelled RENDRABLE while its value is "Renderable", so references must use the
   * constant name as it stands.
   */
  public static final String RENDRABLE = "Renderable";
  public static final String DESCRIPTION = "Description";
  
  public static final String TABLE = "Table";
  public static final String MEMORY_TABLE = "MemoryTable";
  public static final String VIEW_TABLE = "ViewTable";
  public static final String NAMED_TABLE = "NamedTable";
  public static final String SQL = "sql";
  public static final String NAME = "name";
  public static final String GEOMETRY_TABLE = "GeometryTable";
  public static final String LINKAGE_TABLE = "LinkageTable";
  public static final String METRIC_EXPRESSION = "MetricExpression";
  public static final String SOURCE_EXPRESSION = "SourceExpression";
  public static final String DESTINATION_EXPRESSION = "DestinationExpression";
  public static final String RELATIONSHIP_EXPRESSION = "RelationshipExpression";
  public static final String DIRECTION_ARROW_ENABLED = "DirectionArrowEnabled";
  public static final String DESTINATION_POINT_STYLE = "DestinationPointStyle";
  public static final String SOURCE_POINT_STYLE = "SourcePointStyle";
  public static final String MAP_DESCRIPTION = "MapDescription";
  /**
   * These raster keys hold plain lowercase JSON names such as "fields" and "bands".
   */
  public static final String MRR_RASTER_METADATA = "rasterMetadata";
  public static final String MRR_RASTER_FIELDS = "fields";
  public static final String MRR_RASTER_BANDS = "bands";
  public static final String MAP_INFO_UNITS = "mapInfoUnits";
  public static final String BAND_DATA_TYPE = "dataType";
  public static final String WIDTH = "width";
  public static final String HEIGHT = "height";
  public static final String SUPPORTS_GRID_CELL_VALUE = "supportsGridCellValue";
  
  /**
   * These are the keys for bind parameters; the default-value key is the bare word "default".
   */
  public static final String BIND_PARAMETERS = "bindParameters";
  public static final String BIND_PARAMETER_DESCRIPTION = "description";
  public static final String BIND_PARAMETER_DEFAULT_VALUE = "default";

}
