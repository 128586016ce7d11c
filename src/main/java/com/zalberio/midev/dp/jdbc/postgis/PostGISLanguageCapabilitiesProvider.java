/*
 * Declares which aggregation and filter features PostGIS tables support. create takes the generic
 * capability map from LanguageCapabilitiesProvider and replaces its aggregation entry with one
 * that adds MBR and scale aggregation. It replaces the filter entry with one that adds key, limit,
 * offset, mixed and spatial filters, with the spatial filters chosen by the type of the default
 * geometry attribute. The map is then returned wrapped as unmodifiable.
 */
package com.zalberio.midev.dp.jdbc.postgis;

import com.zalberio.midev.coordsys.util.CoordSysUtilities;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.ILanguageCapabilitiesProvider;
import com.zalberio.midev.dp.jdbc.LanguageCapabilitiesProvider;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.language.aggregation.AggregationCapabilities;
import com.zalberio.midev.language.aggregation.AggregationCapabilitiesBuilder;
import com.zalberio.midev.language.aggregation.AggregationLanguage;
import com.zalberio.midev.language.aggregation.MbrAggregationCapability;
import com.zalberio.midev.language.aggregation.ScaleAggregationCapability;
import com.zalberio.midev.language.filter.DistanceFilterCapability;
import com.zalberio.midev.language.filter.DistanceFilterType;
import com.zalberio.midev.language.filter.EnvelopeFilterCapability;
import com.zalberio.midev.language.filter.FilterCapabilities;
import com.zalberio.midev.language.filter.FilterLanguage;
import com.zalberio.midev.language.filter.GeometryFilterCapability;
import com.zalberio.midev.language.filter.GeometryOperator;
import com.zalberio.midev.language.filter.KeyFilterCapability;
import com.zalberio.midev.language.filter.LimitFilterCapability;
import com.zalberio.midev.language.filter.MixedSpatialAndNonSpatialFilterCapability;
import com.zalberio.midev.language.filter.NearestFilterCapability;
import com.zalberio.midev.language.filter.OffsetFilterCapability;

import java.sql.Connection;
import java.util.Collections;
import java.util.Map;

final class PostGISLanguageCapabilitiesProvider implements ILanguageCapabilitiesProvider {
   private static final PostGISLanguageCapabilitiesProvider INSTANCE = new PostGISLanguageCapabilitiesProvider();

   private PostGISLanguageCapabilitiesProvider() {
   }

   public static PostGISLanguageCapabilitiesProvider getInstance() {
      return INSTANCE;
   }

   public Map<ILanguage, ILanguageCapabilities> create(Connection connection, IJDBCTableDefinition tableDefinition, AttributeDefinitionCollection attributeDefinitions, boolean isReadOnly) {
      // The base map is updated in place with put and is wrapped only at the end, so callers of
      // create cannot change it.
      Map<ILanguage, ILanguageCapabilities> supportedLanguages = LanguageCapabilitiesProvider.getInstance().create(connection, tableDefinition, attributeDefinitions, isReadOnly);
      // Each helper reads its own base entry from the map, so the aggregation and filter
      // replacements do not depend on each other.
      supportedLanguages.put(AggregationLanguage.getInstance(), createAggregationCapabilities(supportedLanguages));

      supportedLanguages.put(FilterLanguage.getInstance(), createFilterCapabilities(supportedLanguages, attributeDefinitions));
      return Collections.unmodifiableMap(supportedLanguages);
   }

   /**
    * The base aggregation capabilities seed the builder, so whatever they already declare is kept
    * and only MBR and scale aggregation are set on top.
    */
   private AggregationCapabilities createAggregationCapabilities(Map<ILanguage, ILanguageCapabilities> supportedLanguages) {
      AggregationCapabilities aggregationCapabilities = (AggregationCapabilities)supportedLanguages.get(AggregationLanguage.getInstance());
      AggregationCapabilitiesBuilder aggregationCapabilitiesBuilder = new AggregationCapabilitiesBuilder(aggregationCapabilities);
      aggregationCapabilitiesBuilder.setMbrAggregationCapability(MbrAggregationCapability.getInstance());
      aggregationCapabilitiesBuilder.setScaleAggregationCapability(ScaleAggregationCapability.getInstance());
      return aggregationCapabilitiesBuilder.build();
   }

   private FilterCapabilities createFilterCapabilities(Map<ILanguage, ILanguageCapabilities> supportedLanguages, AttributeDefinitionCollection attributeDefinitionCollection) {
      FilterCapabilities filterCapabilities = (FilterCapabilities)supportedLanguages.get(FilterLanguage.getInstance());
      // Key, limit, offset and mixed spatial and non-spatial filtering are added before the
      // geometry type is examined, so both branches below keep them.
      FilterCapabilities.Builder filterCapabilitiesBuilder = (new FilterCapabilities.Builder(filterCapabilities)).setKeyFilterCapability(new KeyFilterCapability()).setLimitFilterCapability(LimitFilterCapability.getInstance()).setOffsetFilterCapability(OffsetFilterCapability.getInstance()).setMixedSpatialAndNonSpatialFilterCapability(new MixedSpatialAndNonSpatialFilterCapability());
      // Only the default geometry attribute decides which spatial filters are offered.
      IGeometryAttributeDefinition geomAttDef = FeatureUtilities.getDefaultGeometryAttributeDefinition(attributeDefinitionCollection);
      boolean isGeography = PostGISUtilities.isGeography(geomAttDef);
      // For geography, INTERSECTS is the only geometry operator, and no envelope, distance or
      // nearest filter is declared.
      if (isGeography) {
         filterCapabilitiesBuilder.setGeometryFilterCapability(GeometryFilterCapability.build(new GeometryOperator[]{GeometryOperator.INTERSECTS}));
      } else {
         // Plain geometry gets envelope filtering, eleven geometry operators and four distance
         // filter types.
         filterCapabilitiesBuilder.setEnvelopeFilterCapability(new EnvelopeFilterCapability()).setGeometryFilterCapability(GeometryFilterCapability.build(new GeometryOperator[]{GeometryOperator.CONTAINS, GeometryOperator.CONTAINS_CENTROID, GeometryOperator.CROSSES, GeometryOperator.DISJOINT, GeometryOperator.EQUALS, GeometryOperator.INTERSECTS, GeometryOperator.INTERSECTS_ENVELOPE, GeometryOperator.ENVELOPES_INTERSECT, GeometryOperator.OVERLAPS, GeometryOperator.TOUCHES, GeometryOperator.WITHIN})).setDistanceFilterCapability(DistanceFilterCapability.build(new DistanceFilterType[]{DistanceFilterType.ENTIRELY_BEYOND, DistanceFilterType.ENTIRELY_WITHIN, DistanceFilterType.ENVELOPES_INTERSECT, DistanceFilterType.INTERSECTS}));
         // The nearest filter is added only when a default geometry attribute exists and its
         // coordinate system is projected. For example, a geometry column in a non-projected
         // coordinate system gets every spatial filter above except nearest.
         if (geomAttDef != null && CoordSysUtilities.isProjected(geomAttDef.getSpatialInfo().getCoordSys())) {
            filterCapabilitiesBuilder.setNearestFilterCapability(new NearestFilterCapability());
         }
      }

      // The built capabilities replace the base FilterLanguage entry in create.
      return filterCapabilitiesBuilder.build();
   }
}
