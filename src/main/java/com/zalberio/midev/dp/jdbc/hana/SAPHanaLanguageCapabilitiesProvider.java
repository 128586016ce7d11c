/*
 * Builds the per-language capability map for a SAP HANA table. create first takes the generic map
 * from LanguageCapabilitiesProvider for the same connection, table definition, attributes and
 * read-only flag, then puts four entries keyed by the filter, aggregation, filter-update and
 * bulk-update language singletons. Only the filter entry varies, through one flag saying whether
 * the attributes hold a long/lat geometry, which shrinks the geometry operator list. The helpers
 * share no state and each writes a distinct key, so their relative order does not matter, but they
 * must run after the generic map is built because Map.put replaces what it holds.
 */
package com.zalberio.midev.dp.jdbc.hana;

import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.ILanguageCapabilitiesProvider;
import com.zalberio.midev.dp.jdbc.LanguageCapabilitiesProvider;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.language.aggregation.AggregationCapabilitiesBuilder;
import com.zalberio.midev.language.aggregation.AggregationLanguage;
import com.zalberio.midev.language.aggregation.AvgAggregationCapability;
import com.zalberio.midev.language.aggregation.CountAllAggregationCapability;
import com.zalberio.midev.language.aggregation.CountDistinctAggregationCapability;
import com.zalberio.midev.language.aggregation.GroupByAggregationCapability;
import com.zalberio.midev.language.aggregation.MaxAggregationCapability;
import com.zalberio.midev.language.aggregation.MbrAggregationCapability;
import com.zalberio.midev.language.aggregation.MinAggregationCapability;
import com.zalberio.midev.language.aggregation.OrderByAggregationCapability;
import com.zalberio.midev.language.aggregation.StdDevAggregationCapability;
import com.zalberio.midev.language.aggregation.SumAggregationCapability;
import com.zalberio.midev.language.filter.AttributeFilterCapability;
import com.zalberio.midev.language.filter.AttributeJoinFilterCapability;
import com.zalberio.midev.language.filter.BetweenFilterCapability;
import com.zalberio.midev.language.filter.ComparisonOperator;
import com.zalberio.midev.language.filter.EnvelopeFilterCapability;
import com.zalberio.midev.language.filter.FilterCapabilities;
import com.zalberio.midev.language.filter.FilterLanguage;
import com.zalberio.midev.language.filter.GeometryFilterCapability;
import com.zalberio.midev.language.filter.GeometryOperator;
import com.zalberio.midev.language.filter.InListFilterCapability;
import com.zalberio.midev.language.filter.IsNullFilterCapability;
import com.zalberio.midev.language.filter.LikeFilterCapability;
import com.zalberio.midev.language.filter.LimitFilterCapability;
import com.zalberio.midev.language.filter.LogicalFilterCapability;
import com.zalberio.midev.language.filter.LogicalOperator;
import com.zalberio.midev.language.filter.MixedSpatialAndNonSpatialFilterCapability;
import com.zalberio.midev.language.filter.OffsetFilterCapability;
import com.zalberio.midev.language.filter.OrderByFilterCapability;
import com.zalberio.midev.language.update.BulkUpdateCapabilities;
import com.zalberio.midev.language.update.BulkUpdateLanguage;
import com.zalberio.midev.language.update.FilterUpdateCapabilities;
import com.zalberio.midev.language.update.FilterUpdateLanguage;
import com.zalberio.midev.util.OrderByDirection;

import java.sql.Connection;
import java.util.Map;

/**
 * Provides {@link ILanguageCapabilities}s for a SAP HANA data source.
 */
public final class SAPHanaLanguageCapabilitiesProvider implements ILanguageCapabilitiesProvider {

    /**
     * Singleton instance.
     */
    private static final SAPHanaLanguageCapabilitiesProvider instance = new SAPHanaLanguageCapabilitiesProvider();

    /**
     * @return instance
     */
    public static SAPHanaLanguageCapabilitiesProvider getInstance() {
        // The single instance is created eagerly in the static initializer and has no fields, so
        // every caller shares it and no call leaves state behind.
        return instance;
    }

    @Override
    public Map<ILanguage, ILanguageCapabilities> create(
            final Connection conn, final IJDBCTableDefinition td,
            final AttributeDefinitionCollection ad, final boolean readOnly) {
        // The returned map is the one mutated below, so it must accept put; entries it holds for
        // the four languages set below are replaced, while entries for any other language pass
        // through unchanged.
        final Map<ILanguage, ILanguageCapabilities> caps = LanguageCapabilitiesProvider
                .getInstance().create(conn, td, ad, readOnly);

        // Computed once and used only by the filter step; for example a table with a long/lat
        // geometry ends up with 5 geometry operators instead of 10.
        final boolean hasLongLatGeom = SAPHanaUtilities.hasLongLatGeom(ad);
        // readOnly reaches only the generic call above; the filter-update and bulk-update entries
        // added next are put whatever its value.
        SAPHanaLanguageCapabilitiesProvider.addFilterCapabilities(caps,
                hasLongLatGeom);
        SAPHanaLanguageCapabilitiesProvider.addAggregationCapabilities(caps);
        SAPHanaLanguageCapabilitiesProvider.addBulkUpdateCapabilities(caps);
        // Returns the same map object the generic provider created, now holding the HANA entries.
        return caps;
    }

    /**
     * Updates the specified capabilities with aggregation capabilities.
     * 
     * @param caps
     *            Capabilities to update.
     */
    private static void addAggregationCapabilities(
            final Map<ILanguage, ILanguageCapabilities> caps) {
        // Ten aggregations are enabled, each through its shared getInstance value rather than a
        // new object, including MbrAggregationCapability alongside the numeric ones.
        final AggregationCapabilitiesBuilder builder = new AggregationCapabilitiesBuilder();
        builder
                .setAvgAggregationCapability(
                        AvgAggregationCapability.getInstance())
                .setCountAllAggregationCapability(
                        CountAllAggregationCapability.getInstance())
                .setCountDistinctAggregationCapability(
                        CountDistinctAggregationCapability.getInstance())
                .setGroupByAggregationCapability(
                        GroupByAggregationCapability.getInstance())
                .setMaxAggregationCapability(
                        MaxAggregationCapability.getInstance())
                .setMinAggregationCapability(
                        MinAggregationCapability.getInstance())
                .setStdDevAggregationCapability(
                        StdDevAggregationCapability.getInstance())
                .setSumAggregationCapability(
                        SumAggregationCapability.getInstance())
                .setOrderByAggregationCapability(
                        OrderByAggregationCapability.getInstance())
                .setMbrAggregationCapability(
                        MbrAggregationCapability.getInstance());
        // Replaces any aggregation entry that came from the generic map.
        caps.put(AggregationLanguage.getInstance(), builder.build());
    }

    /**
     * Updates the specified capabilities with bulk-update capabilities.
     * 
     * @param caps
     *            Capabilities to update.
     */
    private static void addBulkUpdateCapabilities(
            final Map<ILanguage, ILanguageCapabilities> caps) {
        // copy caps from filter caps
        final FilterUpdateCapabilities.Builder fuBuilder = new FilterUpdateCapabilities.Builder();
        // The update filter set is rebuilt from fresh objects rather than read from the filter
        // entry in caps, so a change made in addFilterCapabilities does not carry over and must be
        // repeated in createUpdateCapabilities.
        SAPHanaLanguageCapabilitiesProvider.createUpdateCapabilities(fuBuilder);

        caps.put(FilterUpdateLanguage.getInstance(), fuBuilder.build());
        // The bulk-update entry uses the no-argument BulkUpdateCapabilities, with nothing
        // configured on it here.
        caps.put(BulkUpdateLanguage.getInstance(),
                new BulkUpdateCapabilities());
    }

    /**
     * Updates the specified capabilities with filter capabilities.
     * 
     * @param caps
     *            Capabilities to update.
     * @param hasLongLatGeom
     *            whether the table has a long/lat geometry column, which
     *            limits the supported geometry operators.
     */
    private static void addFilterCapabilities(
            final Map<ILanguage, ILanguageCapabilities> caps,
            final boolean hasLongLatGeom) {

        final FilterCapabilities.Builder builder = new FilterCapabilities.Builder();

        // Declared final and assigned on each branch, so the compiler rejects any path that would
        // leave it unset.
        final GeometryFilterCapability geometryFilterCapability;
        if (hasLongLatGeom) {
            // Long/lat case: 5 operators, leaving out INTERSECTS_ENVELOPE, TOUCHES, CROSSES,
            // OVERLAPS and DISJOINT from the full list below.
            geometryFilterCapability = GeometryFilterCapability
                    .build(new GeometryOperator[] {
                            GeometryOperator.ENVELOPES_INTERSECT,
                            GeometryOperator.EQUALS,
                            GeometryOperator.CONTAINS,
                            GeometryOperator.WITHIN,
                            GeometryOperator.INTERSECTS });
        } else {
            // Any other geometry gets all 10 operators listed here.
            geometryFilterCapability = GeometryFilterCapability
                    .build(new GeometryOperator[] {
                            GeometryOperator.ENVELOPES_INTERSECT,
                            GeometryOperator.INTERSECTS_ENVELOPE,
                            GeometryOperator.EQUALS,
                            GeometryOperator.INTERSECTS,
                            GeometryOperator.CONTAINS,
                            GeometryOperator.WITHIN,
                            GeometryOperator.TOUCHES,
                            GeometryOperator.CROSSES,
                            GeometryOperator.OVERLAPS,
                            GeometryOperator.DISJOINT });

        }

        // Comparison, join and logical filters accept every operator through the ALL constants;
        // order-by is built with DESCENDING plus an array holding ASCENDING; limit and offset
        // reuse shared instances while the others are new per call; mixing spatial and non-spatial
        // conditions is enabled.
        builder
                .setAttributeFilterCapability(
                        new AttributeFilterCapability(ComparisonOperator.ALL))
                .setBetweenFilterCapability(new BetweenFilterCapability())
                .setInListFilterCapability(new InListFilterCapability())
                .setIsNullFilterCapability(new IsNullFilterCapability())
                .setAttributeJoinFilterCapability(
                        new AttributeJoinFilterCapability(
                                ComparisonOperator.ALL))
                .setLikeFilterCapability(new LikeFilterCapability())
                .setLogicalFilterCapability(
                        new LogicalFilterCapability(LogicalOperator.ALL))
                .setOrderByFilterCapability(
                        new OrderByFilterCapability(
                                OrderByDirection.DESCENDING,
                                new OrderByDirection[] {
                                        OrderByDirection.ASCENDING }))
                .setEnvelopeFilterCapability(new EnvelopeFilterCapability())
                .setGeometryFilterCapability(geometryFilterCapability)
                .setLimitFilterCapability(LimitFilterCapability.getInstance())
                .setOffsetFilterCapability(OffsetFilterCapability.getInstance())
                .setMixedSpatialAndNonSpatialFilterCapability(new MixedSpatialAndNonSpatialFilterCapability());

        // Replaces any filter entry from the generic map outright, so generic filter settings are
        // discarded rather than merged.
        caps.put(FilterLanguage.getInstance(), builder.build());
    }

    /**
     * Copies the basic filter capabilities to the builder.
     * 
     * @param builder
     *            the builder to receive the capabilities.
     */
    private static void createUpdateCapabilities(
            final FilterUpdateCapabilities.Builder builder) {
        // Only six filter kinds are set, attribute, between, in-list, is-null, like and logical,
        // with the same operator sets as the read filter; attribute joins, ordering, envelope and
        // geometry tests, limit, offset and mixed filters are not offered for update filters.
        builder
                .setAttributeFilterCapability(
                        new AttributeFilterCapability(ComparisonOperator.ALL))
                .setBetweenFilterCapability(new BetweenFilterCapability())
                .setInListFilterCapability(new InListFilterCapability())
                .setIsNullFilterCapability(new IsNullFilterCapability())
                .setLikeFilterCapability(new LikeFilterCapability())
                .setLogicalFilterCapability(new LogicalFilterCapability(
                        LogicalOperator.ALL));
    }
}
