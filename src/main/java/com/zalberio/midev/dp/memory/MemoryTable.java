/*
 * Keeps a table's features in memory and answers filtered searches over them. The constructor
 * copies the definition's initial features into a private collection whose schema appends an
 * integer key column, and gives each copy a sequential key. Each stored feature is also registered
 * in per-attribute R-trees, per-index B-trees, a key-to-feature map and per-geometry-attribute
 * type counts, and these structures must stay in step. The search method chooses a lookup path by
 * filter type, optionally sorts the result, maps columns to the select list (except for nearest
 * searches) and wraps the cursor in a FailFastCursor. Features enter only through the constructor,
 * because the public add and insert methods end in UnsupportedOperationException.
 */
package com.zalberio.midev.dp.memory;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.DataAccessException;
import com.zalberio.midev.data.DataSourceTableSupport;
import com.zalberio.midev.data.FailFastCursor;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.IDataSourceTableListener;
import com.zalberio.midev.data.LegendMetadata;
import com.zalberio.midev.dp.index.btree.BTree;
import com.zalberio.midev.dp.index.btree.BTreeCursor;
import com.zalberio.midev.dp.index.btree.FeatureComparator;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.CompositeAttributeDefinitionFilter;
import com.zalberio.midev.feature.FeatureIteratorSupport;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeDefinitionFilter;
import com.zalberio.midev.feature.IAttributeDefinitionFilterDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureCollectionMetadata;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.IntegerKey;
import com.zalberio.midev.feature.KeyType;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.RemoveAttributeDefinitionFilterDefinition;
import com.zalberio.midev.feature.RenameAttributeDefinitionFilterDefinition;
import com.zalberio.midev.feature.ReorderAttributeDefinitionFilterDefinition;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureCollection;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.index.rtree.IEnvelopeDecorator;
import com.zalberio.midev.index.rtree.IRTreeHelper;
import com.zalberio.midev.index.rtree.RTree;
import com.zalberio.midev.index.rtree.RTreeCursor;
import com.zalberio.midev.index.rtree.RTreeEnvelopeSearch;
import com.zalberio.midev.index.rtree.RTreeKey;
import com.zalberio.midev.index.rtree.RTreeKeyDecorator;
import com.zalberio.midev.index.rtree.RamBasedHelper;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.filter.AttributeFilter;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.IFilter;
import com.zalberio.midev.language.filter.KeyFilter;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.language.filter.SelectListUtilities;
import com.zalberio.midev.util.AttributeDefinitionFilterUtilities;
import com.zalberio.midev.util.MappedCursor;
import com.zalberio.midev.util.NearestFeatureCursor;
import com.zalberio.midev.util.OrderByDirection;
import com.zalberio.midev.util.SortingCursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * In-Memory Table
 */
public final class MemoryTable implements IDataSourceTable {

    
    /**
     * Passed to DataSourceTableSupport as well, so the support object and this table log to the
     * same logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(MemoryTable.class);

    /**
     * Holds the data source, definition, metadata, closed state and listeners; assertNotClosed on
     * it guards most operations.
     */
    private final DataSourceTableSupport m_tableSupport;
    /**
     * Stored features use the private schema, so each one carries the appended key column after
     * the caller's columns.
     */
    private final FeatureCollection m_featureCollection;
    private final MemoryTableMetadata m_tableMetadata;

    /**
     * Keyed by lowercased attribute name, with one tree per geometry or raster attribute; filled
     * by initRtree and set to null by close.
     */
    private Map<String, RTree<RTreeKey<IFeature>>> m_rtrees = new HashMap<>(1);
    /**
     * Same keys as m_rtrees; each decorator reads the envelope from the attribute position
     * recorded in initRtree.
     */
    private Map<String, IEnvelopeDecorator<IFeature>> m_decorators = new HashMap<>(1);
    /**
     * Filled only for geometry attributes, so a nearest search on a raster or non-spatial
     * attribute finds no helper and fails.
     */
    private Map<String, IRTreeHelper> m_helpers = new HashMap<>(1);
    /**
     * Keyed by attribute position in the private definitions plus direction; the constructor and
     * getIndex both create ascending trees.
     */
    private Map<IndexDefinition, BTree<IFeature>> m_btrees = new HashMap<>();

    /**
     * For each geometry attribute, how many stored non-empty geometries have each GeometryType,
     * with AllType used as a mutable counter.
     */
    private Map<String, Map<GeometryType, AllType>> m_dominantGeom = new HashMap<>();

    /**
     * Maps each assigned key to its stored feature so KeyFilter searches avoid a scan.
     */
    private final Map<Integer, IFeature> m_keyIndex = new ConcurrentHashMap<>();
    
    /**
     * Next key to hand out; starts at 1, rises by one per stored feature and is not reset by
     * clear.
     */
    private int m_keyCounter = 1;

    /**
     * Constructor
     *
     * @param dataSource the data source containing this table
     * @param definition the table definition for this table
     */
    MemoryTable(final MemoryDataSource dataSource,
                final MemoryTableDefinition definition) {
        // Passes the definition's indices as they are, which may be null.
        this(dataSource, definition, definition.getIndices());
    }

    /**
     * Constructor
     */
    MemoryTable(final MemoryDataSource dataSource,
                final MemoryTableDefinition definition,
                Collection<String> indices) {

        // Only a null collection takes this default; an empty collection is kept and creates no
        // B-trees at all.
        if (indices == null) {
            // this is the default for the metadata.
            indices = Collections.singletonList(MemoryDataProvider.PRIMARY_KEY_COLUMN_NAME);
        }

        final IFeatureCollection featureCollection = definition.getFeatureCollection();
        final IFeatureCollectionMetadata featureCollectionMetadata = featureCollection.getMetadata();
        final AttributeDefinitionCollection attributeDefinitions = featureCollectionMetadata.getAttributeDefinitions();

        // need an actual feature collection for storage so we have to append our own primary key
        final List<IAttributeDefinition> list = attributeDefinitions.toList();
        // Appended last, so each caller column keeps its position: with three caller columns, the
        // key column sits at position 3.
        list.add(AttributeDefinitionFactory.createIntegerAttributeDefinition(MemoryDataProvider.PRIMARY_KEY_COLUMN_NAME, false, true, true));
        final AttributeDefinitionCollection privateAttributeDefinitions = new AttributeDefinitionCollection(list);

        // Public metadata exposes only the caller's columns, while the private list with the key
        // column is handed over separately.
        m_tableMetadata = new MemoryTableMetadata(this,
                                                  attributeDefinitions,
                                                  MemoryDataProvider.PRIMARY_KEY_METADATA,
                                                  indices,
                                                  false,
                                                  privateAttributeDefinitions,
                                                  null);
        m_tableSupport = new DataSourceTableSupport(dataSource, definition, m_tableMetadata, LOG);

        // stored features carry the private attributes, including MapInfo_ID
        final IFeatureMetadata featureMetadata = new FeatureMetadata(privateAttributeDefinitions, MemoryDataProvider.PRIMARY_KEY_METADATA);
        // Storage uses the private schema so that copied features can hold the key column.
        m_featureCollection = new FeatureCollection(null, featureMetadata, null, null);

        // Positions taken from the caller's list also hold in the private list because the key
        // column comes after them.
        initRtree(attributeDefinitions);

        // create a b-tree for each indexed attribute
        for(String attributeName: indices) {
                // The name is resolved against the private list, which lets the default index
                // cover the key column itself.
                final IndexDefinition idxDef = new IndexDefinition(privateAttributeDefinitions.indexOf(attributeName), OrderByDirection.ASCENDING);
                final BTree<IFeature> bt = new BTree<>(new FeatureComparator(idxDef.getIndex(), idxDef.getSortOrder()));
                m_btrees.put(idxDef, bt);
        }

        // Runs after every R-tree and B-tree exists, so addFeature registers each initial feature
        // in all of them.
        insertFeatures(featureCollection);
    }

    // ----------------------------------------------------------------
    // IDataSourceTable methods
    // ----------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public MemoryTableDefinition getDefinition() {
        return (MemoryTableDefinition)m_tableSupport.getTableDefinition();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MemoryDataSource getDataSource() {
        return (MemoryDataSource) m_tableSupport.getDataSource();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MemoryTableMetadata getMetadata() {
        return (MemoryTableMetadata)m_tableSupport.getTableMetadata();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isTransient() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ICursor search(final ISearch search) {
        return search(search, null);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public ICursor search(final ISearch search, final Map<CursorProperties, Object> cursorProperties) {
        // A closed table rejects searches before any index is touched.
        m_tableSupport.assertNotClosed();

        // A null search also reaches this branch, and search.getClass() then throws
        // NullPointerException.
        if (!(search instanceof FilterSearch)) {
            throw new InvalidSearchTypeException(search.getClass().getName());
        }

        final FilterSearch filterSearch = (FilterSearch)search;
        final IFilter filter = filterSearch.getFilter();

        ICursor cursor; // cursor to filter and return
        String orderBy = filterSearch.getOrderBy(); // orderby
        // A missing direction means ascending, both for sorting and for B-tree traversal.
        OrderByDirection orderByDirection = filterSearch.getOrderByDirection() == null ? OrderByDirection.ASCENDING : filterSearch.getOrderByDirection();

        // resolve the selectalias for the actual attribute
        orderBy = SelectListUtilities.getRawAttributeName(orderBy, filterSearch.getSelectList());
        // SortingCursor takes parallel arrays, so the single order-by attribute and its direction
        // are wrapped in one-element arrays.
        String[] orderByAttributes = {orderBy};
        OrderByDirection[] direction = {orderByDirection};

        if (filter instanceof EnvelopeFilter) {
            // The lowercased name matches how initRtree registered the tree, so the attribute must
            // be a geometry or raster attribute.
            final RTree<RTreeKey<IFeature>> rtree = m_rtrees.get(((EnvelopeFilter)filter).getGeometryAttributeName().toLowerCase());
            Envelope env = ((EnvelopeFilter)filter).getSearchEnvelope();
            // The search envelope is converted to the tree's spatial info so that both are
            // compared in the same coordinate system.
            env = GeometryUtilities.convertIfNecessary(env, rtree.getEnvelope().getSpatialInfo());

            final RTreeCursor<RTreeKey<IFeature>> rc = rtree.search(new RTreeEnvelopeSearch(env));
            final List<IFeature> featureList = new ArrayList<>();

            // All hits are collected into a list before the cursor is built.
            while(rc.hasNext()) {
                featureList.add(rc.next().getData());
            }

            // The cursor works on the private definitions, which include the key column; the
            // mapping step below removes the columns that were not selected.
            cursor = new MemoryCursor(this, featureList, m_tableMetadata.getPrivateAttributeDefinitions());

            // sort it.
            if (orderBy != null) {
                // The R-tree yields features in spatial order, so an explicit sort is needed to
                // honour the order-by.
                cursor = new SortingCursor(cursor,
                                           orderByAttributes,
                                           direction
                );
            }
        } else if (filter instanceof NearestFilter) {
                final NearestFilter nearestFilter = (NearestFilter)filter;
                // Looked up with the same lowercasing as initRtree.
                IRTreeHelper rtreeHelper = m_helpers.get(nearestFilter.getGeometryAttributeName().toLowerCase());

                if (rtreeHelper == null) {
                    throw new DataAccessException("No index found for attribute '" + nearestFilter.getGeometryAttributeName() + "'.");
                }

                FeatureDecorator featureDecorator = new FeatureDecorator(nearestFilter.getGeometryAttributeName());
                IFeatureMetadata featureMetadata = new FeatureMetadata(m_tableMetadata.getPrivateAttributeDefinitions());

                // Reads candidates straight from the helper shared with the R-tree, using the
                // private schema.
                cursor = new NearestFeatureCursor(rtreeHelper, featureDecorator, featureMetadata, filterSearch, null);

                if (orderBy != null) {
                    cursor = new SortingCursor(cursor,
                                               orderByAttributes,
                                               direction
                    );
                }

            } else if (filter instanceof AttributeFilter) {
                // The attribute name and the filter value are read from the same filter.
                final String attributeName = ((AttributeFilter<IAttributeValue>)filter).getAttributeName();
                final IAttributeValue value = ((AttributeFilter<IAttributeValue>)filter).getFilterArgument();
                // The position comes from the private list, which is also the list the B-tree
                // comparators were built against.
                final int index = m_tableMetadata.getPrivateAttributeDefinitions().indexOf(attributeName);

                // Builds a probe feature holding only the filter value at that position, for use
                // with the comparator.
                final IFeature matchingFeature = new Feature(m_featureCollection.getMetadata());
                FeatureUtilities.copyAttribute(value, matchingFeature, index, false);
        
                // The key carries the requested direction, so it matches only a tree created with
                // that direction.
                final IndexDefinition idxDef = new IndexDefinition(index, orderByDirection);
                final BTree<IFeature> bt = m_btrees.get(idxDef);
                List<IFeature> featureList = new ArrayList<>();
                if (bt != null) {
                        // The probe serves as both lower and upper bound, so the range search
                        // returns only features whose value compares equal.
                        Iterable<IFeature> selectCursor = bt.search(matchingFeature, matchingFeature, orderByDirection);
                        selectCursor.forEach(featureList::add);
                } else {
                        // no index: scan all features for equal values
                        final Comparator<IFeature> c = new FeatureComparator(idxDef.getIndex(), idxDef.getSortOrder());
                        FeatureIteratorSupport.toStream(m_featureCollection.iterator()).filter(feature -> c.compare(feature, matchingFeature) == 0).forEach(featureList::add);
                }

                cursor = new MemoryCursor(this, featureList, m_tableMetadata.getPrivateAttributeDefinitions());

                // sort it.
                if (orderBy != null) {
                    cursor = new SortingCursor(cursor,
                                               orderByAttributes,
                                               direction
                    );
                }

            } else if (filter instanceof KeyFilter) {
                final KeyFilter keyFilter = (KeyFilter)filter;
                List<IFeature> featureList = new ArrayList<>();
                // Results follow the order of the key list, and a key listed twice yields the same
                // feature twice.
                for(String key: keyFilter.getKeyList()) {
                        // Keys must be decimal integers; Integer.parseInt throws
                        // NumberFormatException on any other text.
                        IFeature f = m_keyIndex.get(Integer.parseInt(key));

                        if (f != null) {
                            featureList.add(f);
                        } else {
                            // Unknown keys are logged and skipped instead of failing the search.
                            LOG.info("No feature for key: " + key);
                        }
                }

                cursor = new MemoryCursor(this, featureList, m_tableMetadata.getPrivateAttributeDefinitions());

                // sort it.
                if (orderBy != null) {
                    cursor = new SortingCursor(cursor,
                                               orderByAttributes,
                                               direction
                    );
                }
            } else {
                // empty search.

                // simple memcurs
                if (orderBy == null) {
                    // With no order-by, the cursor walks the whole stored collection without
                    // copying it into a list.
                    cursor = new MemoryCursor(this, m_tableMetadata.getPrivateAttributeDefinitions());
                } else {
                    // collect all features in index order of the orderby attribute
                    final List<IFeature> sortedFeatures = new ArrayList<>();

                    // May build and cache a new B-tree on first use, which later insertions keep
                    // up to date.
                    final BTree<IFeature> bt = getIndex(orderBy, filterSearch.getSelectList());
                    // Walks the ascending tree in the requested direction, so descending order
                    // needs no separate tree.
                    final BTreeCursor<IFeature> btreeCursor = bt.search(orderByDirection);
                    while(btreeCursor.hasNext()) {
                        sortedFeatures.add(btreeCursor.next());
                    }

                    // The list is already in order, so no SortingCursor is added on this path.
                    cursor = new MemoryCursor(this,
                                              sortedFeatures,
                                              m_tableMetadata.getPrivateAttributeDefinitions());
                   }
            }

            // A wildcard is expanded against the public definitions, so a "*" never selects the
            // private key column.
            SelectList selectList = filterSearch.getSelectList();
            if (SelectListUtilities.hasWildcards(selectList)) {
                 selectList = SelectListUtilities.expandWildcardAttributes(selectList,
                                                                           m_tableMetadata.getAttributeDefinitions());
            }
    
            // the nearest cursor is returned without attribute mapping
            if (!(filter instanceof NearestFilter)) {
                // The composite applies remove, then reorder, then rename over the private
                // definitions, leaving only the selected columns in select-list order and under
                // their aliases.
                final RemoveAttributeDefinitionFilterDefinition removeAttributeDefinitionFilterDefinition =
                    AttributeDefinitionFilterUtilities.createRemoveAttributeDefinitionFilterDefinition(selectList,
                                                                                                       m_tableMetadata.getPrivateAttributeDefinitions());
                final ReorderAttributeDefinitionFilterDefinition reorderAttributeDefinitionFilterDefinition =
                    AttributeDefinitionFilterUtilities.createReorderAttributeDefinitionFilterDefinition(selectList);
                final RenameAttributeDefinitionFilterDefinition renameAttributeDefinitionFilterDefinition =
                    AttributeDefinitionFilterUtilities.createRenameAttributeDefinitionFilterDefinition(selectList);
        
                final IAttributeDefinitionFilter attributeDefinitionFilter = new CompositeAttributeDefinitionFilter(Arrays.<IAttributeDefinitionFilterDefinition>asList(removeAttributeDefinitionFilterDefinition, reorderAttributeDefinitionFilterDefinition, renameAttributeDefinitionFilterDefinition), m_tableMetadata.getPrivateAttributeDefinitions());
                cursor = new MappedCursor(cursor, attributeDefinitionFilter);
            }

            // Every returned cursor is bound to this table through FailFastCursor.
            return new FailFastCursor(this, cursor);
    }

    /**
     * Finds or builds the ascending B-tree for an attribute, falling back to select-list aliases
     * when the name is not a stored column; with several matching aliases, the last one wins.
     */
    private BTree<IFeature> getIndex(final String attributeName, final SelectList selectList) {
        int attributeIdx = m_tableMetadata.getPrivateAttributeDefinitions().indexOf(attributeName);
        if (attributeIdx == -1) {
                // check selectlist
                for (final QueryAttribute queryAttribute : selectList) {
                    if (attributeName.equals(queryAttribute.getAlias())) {
                        attributeIdx = m_tableMetadata.getPrivateAttributeDefinitions().indexOf(queryAttribute.getAttributeName());
                    }
                }
        }

        final IndexDefinition idxDef = new IndexDefinition(attributeIdx, OrderByDirection.ASCENDING);
        BTree<IFeature> bt = m_btrees.get(idxDef);
        if (bt == null) {
                bt = new BTree<>(new FeatureComparator(idxDef.getIndex(), idxDef.getSortOrder()));
                // A new tree is filled with every feature stored so far, for example all 500
                // existing rows on the first sort by that column.
                m_featureCollection.iterator().forEachRemaining(bt::add);

                // Once cached, the tree is reused by later sorts, and insertBtreeKey adds each
                // newly stored feature to it.
                m_btrees.put(idxDef, bt);
        }

        return bt;
    }

    private void insertFeatures(final IFeatureCollection features) {
        m_tableSupport.assertNotClosed();

        // copy the features into our private ones and get the new keys

        // ensure the feature contains values for all table's primary key
        // attributes
        checkPrimaryKey(m_tableMetadata,
                        features.getMetadata().getAttributeDefinitions());

        checkOpeningCursor();

        // Maps each public column to its position in the input, so input columns can come in any
        // order or be missing.
        final int[] columnMaps = getAttrIdxMaps(m_tableMetadata.getAttributeDefinitions(),
                                             features.getMetadata().getAttributeDefinitions());

        // Features are stored in iteration order and therefore receive ascending keys in that
        // order.
        features.iterator().forEachRemaining(feature -> addFeature(feature, columnMaps));
    }

    // ----------------------------------------------------------------
    // IFeatureTable methods
    // ----------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() {
        // The support object records the closed state first; after that, methods that call
        // assertNotClosed reject further use.
        m_tableSupport.close(this);
        // discard to clear
        m_btrees = null;
        m_rtrees = null;
        m_decorators = null;
        m_dominantGeom = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isClosed() {
        return m_tableSupport.isClosed();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isReadOnly() {
        // Even this read-only query fails on a closed table.
        m_tableSupport.assertNotClosed();
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IFeatureIterator iterator() {
        // Goes through the full search path, so iteration returns only public columns and a
        // fail-fast cursor.
        return search(FilterSearch.searchALL());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void add(final IFeature feature) {
        // insert(IFeature) throws UnsupportedOperationException, so adding a single feature always
        // fails.
        insert(feature);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addAll(final IFeatureCollection features) {
        // Fails for the same reason, because insert(IFeatureCollection) throws.
        insert(features);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void remove(final IFeature feature) {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeAll(final IFeatureCollection features) {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear() {
        // Empties every structure but keeps the trees and maps, so the table stays open and
        // searchable with no rows.
        m_tableSupport.assertNotClosed();
        checkOpeningCursor();
        m_featureCollection.clear();

        for (RTree<RTreeKey<IFeature>> rt: m_rtrees.values()) {
            rt.clear();
        }

        for (BTree<IFeature> bt: m_btrees.values()) {
            bt.clear();
        }

        // Only the counts are cleared; the per-attribute maps stay registered for
        // increaseGeomTypeCount.
        for (Map<GeometryType, AllType> typeMap: m_dominantGeom.values()) {
            typeMap.clear();
        }       
        // m_keyCounter is left as it is, so keys handed out before a clear are never reused.
        m_keyIndex.clear();
    }

    /**
     * Walks the public definitions and registers spatial indexes by lowercased name, using each
     * attribute's position as the decorator index. Geometry attributes get a helper, an R-tree
     * built on it and a type-count map. Raster attributes get an R-tree without a helper and no
     * type counts.
     */
    private void initRtree(final AttributeDefinitionCollection attributeDefinitions) {
        for (int i = 0; i < attributeDefinitions.size(); i++ ) {
            final IAttributeDefinition attributeDefinition = attributeDefinitions.get(i);

            if (attributeDefinition.getDataType() == AttributeType.FEATURE_GEOMETRY) {
                final String geom = attributeDefinition.getName().toLowerCase();
                final IRTreeHelper helper = new RamBasedHelper(10, 5);
                m_helpers.put(geom, helper);
                m_rtrees.put(geom, new RTree<>(RTreeKeyDecorator.getInstance(), helper));
                // Position i is valid in the private schema too, because the key column is
                // appended after all public columns.
                m_decorators.put(geom, new FeatureEnvelopeDecorator(i));
                m_dominantGeom.put(geom, new EnumMap<>(GeometryType.class));
            } else if (attributeDefinition.getDataType() == AttributeType.RASTER) {

                final String attributeName = attributeDefinition.getName().toLowerCase();

                // No helper and no type-count map are created, so nearest searches and
                // getGeomTypeCount do not apply to raster columns.
                m_rtrees.put(attributeName, new RTree<>(RTreeKeyDecorator.getInstance()));
                m_decorators.put(attributeName, new RasterEnvelopeDecorator(i));
            }
        }
    }

    /**
     * Called when a cursor closes; nothing to release.
     */
    void disposeIteratorNotified(final MemoryCursor iter) {

    }

    /**
     * Exposes the live storage collection to other classes in the package, such as the cursors.
     */
    FeatureCollection getFeatureCollection() {
        return m_featureCollection;
    }

    /**
     * Stores one copy of an input feature: it assigns the next key, copies the mapped columns,
     * writes the key column, then updates the collection, the R-trees, the B-trees and the key map
     * in that order.
     */
    private void addFeature(final IFeature feature, final int[] columnMaps) {
        m_tableSupport.assertNotClosed();
        // Post-increment: the first feature gets key 1 and leaves the counter at 2.
        final int key = m_keyCounter++;
        IFeature f = new Feature(m_featureCollection.getMetadata(), IntegerKey.valueOf(key));
        for (int i = 0; i < m_tableMetadata.getAttributeDefinitions().size(); i++) {
            // A column the input lacks (-1) stays unset in the copy.
            if (columnMaps[i] != -1) {
                FeatureUtilities.copyAttribute(feature, f, columnMaps[i], true);
            }
        }

        // The key is also stored as an attribute, so the default index and the select list can use
        // it like any other column.
        f.setInt(MemoryDataProvider.PRIMARY_KEY_COLUMN_NAME, key);
        m_featureCollection.add(f);
        insertRtreeKey(f);
        insertBtreeKey(f);
        
        // Registered last, so a KeyFilter finds the feature only after it is stored and indexed.
        m_keyIndex.put(key, f);
    }

    /**
     * Throws DataAccessException as soon as one required key attribute name is missing from the
     * input's definitions.
     */
    private static void checkPrimaryKey(final IFeatureMetadata metadata, final AttributeDefinitionCollection attrList) {
        PrimaryKeyMetadata keyMetadata = metadata.getPrimaryKeyMetadata();
        if (keyMetadata.getKeyType() == KeyType.EXPLICIT) {
            for (final IAttributeDefinition attrDefinition : keyMetadata.getAttributes()) {
                if (!attrList.contains(attrDefinition.getName())) {
                    throw new DataAccessException("Invalid feature. Missing primary key attributes.");
                }
            }
        }
    }

    /**
     * Get column index mappings from input feature to this table
     */
    private static int[] getAttrIdxMaps(final AttributeDefinitionCollection baseList, final AttributeDefinitionCollection insList) {
        // Example: table columns (name, geom) and input columns (geom, id, name) give [2, 0]; an
        // absent name gives -1, which addFeature skips.
        final int[] colMaps = new int[baseList.size()];
        for (int i = 0; i < colMaps.length; i++) {
            colMaps[i] = insList.indexOf(baseList.get(i).getName());
        }
        return colMaps;
    }

    private void checkOpeningCursor() {

    }

    /**
     * Null values are not indexed. Geometry is indexed and counted only when it is non-empty,
     * while a raster value is indexed whenever it is present.
     */
    private void insertRtreeKey(final IFeature f) {
        for (Map.Entry<String, RTree<RTreeKey<IFeature>>> entry : m_rtrees.entrySet()) {
            if (!f.isNull(entry.getKey())) {
                IAttributeDefinition attr = f.getMetadata().getAttributeDefinitions().get(entry.getKey());
                if(attr.getDataType() == AttributeType.FEATURE_GEOMETRY) {
                    if (!f.getFeatureGeometry(entry.getKey()).isEmpty()) {
                        entry.getValue().add(new RTreeKey<>(f, m_decorators.get(entry.getKey())));

                        increaseGeomTypeCount(entry.getKey(), f.getFeatureGeometry(entry.getKey()).getType());
                    }
                } else if (attr.getDataType() == AttributeType.RASTER) {
                    entry.getValue().add(new RTreeKey<>(f, m_decorators.get(entry.getKey())));
                }
            }
        }
    }

    /**
     * Covers every tree, including those built lazily by getIndex, so all indexes keep the same
     * feature set.
     */
    private void insertBtreeKey(final IFeature f) {
        for (BTree<IFeature> btree: m_btrees.values()) {
            btree.add(f);
        }
    }

    /**
     * Example: storing two POINT geometries and one POLYGON yields {POINT: 2, POLYGON: 1}; the
     * first occurrence of a type creates its counter at 1.
     */
    private void increaseGeomTypeCount(final String col, final GeometryType geoType) {
        Map<GeometryType, AllType> dominantType =  m_dominantGeom.get(col.toLowerCase());
        AllType count = dominantType.get(geoType);
        if (count == null) {
            dominantType.put(geoType, new AllType(1));
        } else {
            count.setInt(count.getInt() + 1);
        }
    }

    Envelope getEnvelope(final String attributeName) {
        // The envelope covers the entries in that attribute's R-tree, so null or empty geometries
        // do not widen it.
        return m_rtrees.get(attributeName.toLowerCase()).getEnvelope();
    }

    Map<GeometryType, AllType> getGeomTypeCount(String attrName) {
        // Returns the live map, so callers see counts change as features are added or cleared.
        return m_dominantGeom.get(attrName.toLowerCase());
    }

    long getFeatureCount() {
        // Read from the storage collection's metadata instead of from any index.
        return m_featureCollection.getMetadata().getCount();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void add(final IDataSourceTableListener listener) {
        // Listener registration and removal are handled by the support object.
        m_tableSupport.add(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void remove(final IDataSourceTableListener listener) {
        m_tableSupport.remove(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LegendMetadata getLegendMetadata(String descriptionColumn, Envelope view) {
        // Legend metadata is not available for this table.
        throw new UnsupportedOperationException();
    }

    @Override
    public IKey insert(final IFeature feature) {
        // Throws UnsupportedOperationException; the public add methods route here too, so new
        // features cannot be added after construction.
        throw new UnsupportedOperationException();
    }

    @Override
    public List<IKey> insert(final IFeatureCollection featureCollection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<IKey> insert(final IFeatureCollection featureCollection, final int commitInterval) {
        throw new UnsupportedOperationException();
    }
}
