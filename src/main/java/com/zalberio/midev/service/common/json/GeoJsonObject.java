package com.zalberio.midev.service.common.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonSubTypes.Type;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id;
import com.zalberio.midev.service.common.geojson.v1.Crs;
import com.zalberio.midev.service.common.geojson.v1.Feature;
import com.zalberio.midev.service.common.geojson.v1.FeatureCollection;
import com.zalberio.midev.service.common.geojson.v1.GeometryCollection;
import com.zalberio.midev.service.common.geojson.v1.GeometryObject;
import com.zalberio.midev.service.common.geojson.v1.LineString;
import com.zalberio.midev.service.common.geojson.v1.MultiLineString;
import com.zalberio.midev.service.common.geojson.v1.MultiPoint;
import com.zalberio.midev.service.common.geojson.v1.MultiPolygon;
import com.zalberio.midev.service.common.geojson.v1.Point;
import com.zalberio.midev.service.common.geojson.v1.Polygon;
import com.zalberio.midev.service.common.json.datatypes.v1.AbstractDataType;
import com.zalberio.midev.service.common.json.datatypes.v1.BinaryType;
import com.zalberio.midev.service.common.json.datatypes.v1.BinaryValue;
import com.zalberio.midev.service.common.json.datatypes.v1.BooleanType;
import com.zalberio.midev.service.common.json.datatypes.v1.BooleanValue;
import com.zalberio.midev.service.common.json.datatypes.v1.ByteType;
import com.zalberio.midev.service.common.json.datatypes.v1.ByteValue;
import com.zalberio.midev.service.common.json.datatypes.v1.DateTimeType;
import com.zalberio.midev.service.common.json.datatypes.v1.DateTimeValue;
import com.zalberio.midev.service.common.json.datatypes.v1.DateType;
import com.zalberio.midev.service.common.json.datatypes.v1.DateValue;
import com.zalberio.midev.service.common.json.datatypes.v1.DecimalType;
import com.zalberio.midev.service.common.json.datatypes.v1.DecimalValue;
import com.zalberio.midev.service.common.json.datatypes.v1.DoubleType;
import com.zalberio.midev.service.common.json.datatypes.v1.DoubleValue;
import com.zalberio.midev.service.common.json.datatypes.v1.FloatType;
import com.zalberio.midev.service.common.json.datatypes.v1.FloatValue;
import com.zalberio.midev.service.common.json.datatypes.v1.GeometryType;
import com.zalberio.midev.service.common.json.datatypes.v1.GeometryValue;
import com.zalberio.midev.service.common.json.datatypes.v1.GridType;
import com.zalberio.midev.service.common.json.datatypes.v1.GridValue;
import com.zalberio.midev.service.common.json.datatypes.v1.IntValue;
import com.zalberio.midev.service.common.json.datatypes.v1.IntegerType;
import com.zalberio.midev.service.common.json.datatypes.v1.ListAttributeValue;
import com.zalberio.midev.service.common.json.datatypes.v1.LongType;
import com.zalberio.midev.service.common.json.datatypes.v1.LongValue;
import com.zalberio.midev.service.common.json.datatypes.v1.RasterType;
import com.zalberio.midev.service.common.json.datatypes.v1.RasterValue;
import com.zalberio.midev.service.common.json.datatypes.v1.ShortType;
import com.zalberio.midev.service.common.json.datatypes.v1.ShortValue;
import com.zalberio.midev.service.common.json.datatypes.v1.StringType;
import com.zalberio.midev.service.common.json.datatypes.v1.StringValue;
import com.zalberio.midev.service.common.json.datatypes.v1.StyleType;
import com.zalberio.midev.service.common.json.datatypes.v1.StyleValue;
import com.zalberio.midev.service.common.json.datatypes.v1.TimeSpanType;
import com.zalberio.midev.service.common.json.datatypes.v1.TimeSpanValue;
import com.zalberio.midev.service.common.json.datatypes.v1.TimeType;
import com.zalberio.midev.service.common.json.datatypes.v1.TimeValue;
import com.zalberio.midev.service.common.json.mapping.layer.v1.Angle;
import com.zalberio.midev.service.common.json.mapping.layer.v1.BarLayer;
import com.zalberio.midev.service.common.json.mapping.layer.v1.BaseSize;
import com.zalberio.midev.service.common.json.mapping.layer.v1.Bin;
import com.zalberio.midev.service.common.json.mapping.layer.v1.BinList;
import com.zalberio.midev.service.common.json.mapping.layer.v1.Category;
import com.zalberio.midev.service.common.json.mapping.layer.v1.CategoryList;
import com.zalberio.midev.service.common.json.mapping.layer.v1.ChartAxis;
import com.zalberio.midev.service.common.json.mapping.layer.v1.ChartPlot;
import com.zalberio.midev.service.common.json.mapping.layer.v1.ComputedInflectionCollection;
import com.zalberio.midev.service.common.json.mapping.layer.v1.CustomInflectionCollection;
import com.zalberio.midev.service.common.json.mapping.layer.v1.CustomRangeTheme;
import com.zalberio.midev.service.common.json.mapping.layer.v1.Distance;
import com.zalberio.midev.service.common.json.mapping.layer.v1.DotDensityTheme;
import com.zalberio.midev.service.common.json.mapping.layer.v1.Envelope;
import com.zalberio.midev.service.common.json.mapping.layer.v1.FeatureLabelSource;
import com.zalberio.midev.service.common.json.mapping.layer.v1.FeatureLayer;
import com.zalberio.midev.service.common.json.mapping.layer.v1.GeometryLayer;
import com.zalberio.midev.service.common.json.mapping.layer.v1.GeometryList;
import com.zalberio.midev.service.common.json.mapping.layer.v1.GraduatedSymbolLayer;
import com.zalberio.midev.service.common.json.mapping.layer.v1.Graduation;
import com.zalberio.midev.service.common.json.mapping.layer.v1.GridLayer;
import com.zalberio.midev.service.common.json.mapping.layer.v1.IDWInterpolator;
import com.zalberio.midev.service.common.json.mapping.layer.v1.IndividualValueTheme;
import com.zalberio.midev.service.common.json.mapping.layer.v1.InflectionColorBin;
import com.zalberio.midev.service.common.json.mapping.layer.v1.InflectionColorBinList;
import com.zalberio.midev.service.common.json.mapping.layer.v1.LabelBin;
import com.zalberio.midev.service.common.json.mapping.layer.v1.LabelBinList;
import com.zalberio.midev.service.common.json.mapping.layer.v1.LabelCustomRangeTheme;
import com.zalberio.midev.service.common.json.mapping.layer.v1.LabelIndividualValueTheme;
import com.zalberio.midev.service.common.json.mapping.layer.v1.LabelLayer;
import com.zalberio.midev.service.common.json.mapping.layer.v1.LabelOverrideTheme;
import com.zalberio.midev.service.common.json.mapping.layer.v1.LabelProperties;
import com.zalberio.midev.service.common.json.mapping.layer.v1.LabelRangeBin;
import com.zalberio.midev.service.common.json.mapping.layer.v1.LabelRangeBinList;
import com.zalberio.midev.service.common.json.mapping.layer.v1.LabelRangeTheme;
import com.zalberio.midev.service.common.json.mapping.layer.v1.LabelSource;
import com.zalberio.midev.service.common.json.mapping.layer.v1.LabelThemeList;
import com.zalberio.midev.service.common.json.mapping.layer.v1.Layer;
import com.zalberio.midev.service.common.json.mapping.layer.v1.Layers;
import com.zalberio.midev.service.common.json.mapping.layer.v1.LineChartLayer;
import com.zalberio.midev.service.common.json.mapping.layer.v1.LineLinkageLayer;
import com.zalberio.midev.service.common.json.mapping.layer.v1.NamedLabelSource;
import com.zalberio.midev.service.common.json.mapping.layer.v1.NamedLayer;
import com.zalberio.midev.service.common.json.mapping.layer.v1.OverrideTheme;
import com.zalberio.midev.service.common.json.mapping.layer.v1.PaperLength;
import com.zalberio.midev.service.common.json.mapping.layer.v1.PieLayer;
import com.zalberio.midev.service.common.json.mapping.layer.v1.RangeBin;
import com.zalberio.midev.service.common.json.mapping.layer.v1.RangeBinList;
import com.zalberio.midev.service.common.json.mapping.layer.v1.RangeTheme;
import com.zalberio.midev.service.common.json.mapping.layer.v1.RangeThemeProperties;
import com.zalberio.midev.service.common.json.mapping.layer.v1.ScaleVisibilityConstraint;
import com.zalberio.midev.service.common.json.mapping.layer.v1.VisibilityConstraintList;
import com.zalberio.midev.service.common.json.mapping.layer.v1.ZoomVisibilityConstraint;
import com.zalberio.midev.service.common.json.mapping.style.v1.GridStyle;
import com.zalberio.midev.service.common.json.mapping.style.v1.MapBasic30Symbol;
import com.zalberio.midev.service.common.json.mapping.style.v1.MapBasicAreaStyle;
import com.zalberio.midev.service.common.json.mapping.style.v1.MapBasicBitmapSymbol;
import com.zalberio.midev.service.common.json.mapping.style.v1.MapBasicBrush;
import com.zalberio.midev.service.common.json.mapping.style.v1.MapBasicCompositeStyle;
import com.zalberio.midev.service.common.json.mapping.style.v1.MapBasicFontStyle;
import com.zalberio.midev.service.common.json.mapping.style.v1.MapBasicFontSymbol;
import com.zalberio.midev.service.common.json.mapping.style.v1.MapBasicLineStyle;
import com.zalberio.midev.service.common.json.mapping.style.v1.MapBasicPen;
import com.zalberio.midev.service.common.json.mapping.style.v1.MapBasicPointStyle;
import com.zalberio.midev.service.common.json.mapping.style.v1.MapBasicSymbol;
import com.zalberio.midev.service.common.json.mapping.style.v1.MapBasicTextStyle;
import com.zalberio.midev.service.common.json.mapping.style.v1.NamedStyle;
import com.zalberio.midev.service.common.json.mapping.style.v1.Style;
import com.zalberio.midev.service.common.json.mapping.v1.Map;
import com.zalberio.midev.service.common.json.mapping.v1.MapDescription;
import com.zalberio.midev.service.common.json.table.v1.MemoryTable;
import com.zalberio.midev.service.common.json.table.v1.NamedTable;
import com.zalberio.midev.service.common.json.table.v1.Table;
import com.zalberio.midev.service.common.json.table.v1.ViewTable;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * An abstract representation of a GeoJSON object. It is the base class for all
 * geometries and layers. It is a concrete definition of the abstract JSON
 * schema type geojson_object.
 * 
 */
@JsonTypeInfo(use = Id.NAME, property = "type")
@JsonSubTypes({ @Type(value = Feature.class), @Type(value = Polygon.class), 
	@Type(value = MultiPolygon.class), @Type(value = FeatureCollection.class),
        @Type(value = Point.class), @Type(value = MultiPoint.class), @Type(value = MultiLineString.class),
    @Type(value = LineString.class), @Type(value = GeometryCollection.class), @Type(value = Table.class),
    @Type(value = NamedLayer.class), @Type(value = PieLayer.class), @Type(value = LineChartLayer.class),
    @Type(value = LabelLayer.class), @Type(value = LineLinkageLayer.class), @Type(value = BarLayer.class),
    @Type(value = GraduatedSymbolLayer.class), @Type(value = GeometryLayer.class), @Type(value = GridLayer.class),
    @Type(value = FeatureLayer.class), @Type(value = VisibilityConstraintList.class),
    @Type(value = ScaleVisibilityConstraint.class), @Type(value = ZoomVisibilityConstraint.class),
    @Type(value = CategoryList.class), @Type(value = Category.class), @Type(value = IDWInterpolator.class),
    @Type(value = CustomInflectionCollection.class), @Type(value = ComputedInflectionCollection.class),
    @Type(value = Distance.class), @Type(value = LabelIndividualValueTheme.class),
    @Type(value = LabelCustomRangeTheme.class), @Type(value = LabelOverrideTheme.class),
    @Type(value = LabelRangeTheme.class), @Type(value = CustomRangeTheme.class),
    @Type(value = OverrideTheme.class), @Type(value = IndividualValueTheme.class),
    @Type(value = DotDensityTheme.class), @Type(value = RangeTheme.class),
 @Type(value = MapBasicFontStyle.class), @Type(value = MapBasicTextStyle.class), 
    @Type(value = MemoryTable.class), @Type(value = NamedTable.class),
    @Type(value = ViewTable.class), @Type(value = MapDescription.class),
    @Type(value = Map.class),@Type(value=Layers.class),
    @Type(value = Crs.class),
    @Type(value = BooleanType.class), @Type(value = ByteType.class),
    @Type(value = IntegerType.class), @Type(value = DecimalType.class),
    @Type(value = DoubleType.class), @Type(value = FloatType.class),
    @Type(value = DateType.class), @Type(value = DateTimeType.class),
    @Type(value = TimeSpanType.class), @Type(value = TimeType.class),
    @Type(value = ShortType.class), @Type(value = LongType.class),
    @Type(value = StringType.class), @Type(value = BinaryType.class),
    @Type(value = GeometryType.class), @Type(value = StyleType.class),
    @Type(value = RasterType.class), @Type(value = GridType.class),
        @Type(value = DateTimeValue.class), @Type(value = DecimalValue.class),
    @Type(value = TimeSpanValue.class), @Type(value = BinaryValue.class),
    @Type(value = RasterValue.class), @Type(value = BooleanValue.class),
    @Type(value = DoubleValue.class), @Type(value = TimeValue.class),
    @Type(value = DateValue.class), @Type(value = GeometryValue.class),
    @Type(value = IntValue.class), @Type(value = ByteValue.class),
    @Type(value = StringValue.class), @Type(value = FloatValue.class),
    @Type(value = ShortValue.class), @Type(value = GridValue.class),
    @Type(value = LongValue.class), @Type(value = ListAttributeValue.class), @Type(value = StyleValue.class),
    
    @Type(value=MapBasic30Symbol.class),
    @Type(value = MapBasicAreaStyle.class),
    @Type(value = MapBasicBitmapSymbol.class),
    @Type(value = MapBasicBrush.class),
    @Type(value = MapBasicCompositeStyle.class),
    @Type(value = MapBasicFontStyle.class),
    @Type(value = MapBasicFontSymbol.class),
    @Type(value = MapBasicLineStyle.class),
    @Type(value = MapBasicPen.class),
    @Type(value = MapBasicPointStyle.class),
    @Type(value = MapBasicTextStyle.class),
    @Type(value = NamedStyle.class),
    @Type(value = GridStyle.class),
    
    @Type(value=LabelSource.class),
    @Type(value=NamedLabelSource.class),
    @Type(value=FeatureLabelSource.class),
    @Type(value=Angle.class),
    @Type(value=BaseSize.class),
    @Type(value=Bin.class),
    @Type(value=BinList.class),
    @Type(value=ChartAxis.class),
    @Type(value=ChartPlot.class),
    @Type(value=Envelope.class),
    @Type(value=GeometryList.class),
    @Type(value=Graduation.class),
    @Type(value=InflectionColorBin.class),
    @Type(value=InflectionColorBinList.class),
    @Type(value=LabelBin.class),
    @Type(value=LabelBinList.class),
    @Type(value=LabelProperties.class),
    @Type(value=LabelRangeBin.class),
    @Type(value=LabelRangeBinList.class),
    @Type(value=LabelThemeList.class),
    @Type(value=PaperLength.class),
    @Type(value=RangeBin.class),
    @Type(value=RangeBinList.class),
    @Type(value=RangeThemeProperties.class),
    })

@JsonInclude(value = Include.NON_NULL)
@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlSeeAlso({ AbstractDataType.class, Feature.class, FeatureCollection.class, GeometryObject.class, Layer.class,
    MapBasicBrush.class, MapBasicPen.class, MapBasicSymbol.class, Style.class, Table.class})
@XmlType(name="GeoJsonObject")
public abstract class GeoJsonObject implements Serializable {
}
