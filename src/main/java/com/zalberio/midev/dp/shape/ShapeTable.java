/*
 * Exposes one shapefile as a read-only table. The constructor resolves the coordinate system and
 * the charset, then opens a ShapeFileGroup through a pooled or non-caching provider chosen by the
 * volatile flag. It builds metadata with one attribute per DBF column plus a geometry column.
 * search accepts only FilterSearch and picks a cursor source: a numbered DBF scan when there is no
 * envelope and no geometry column; otherwise the .qix index when an envelope is given and an index
 * exists or can be built, else a sequential .shp scan. Aliases are then renamed and the cursor is
 * wrapped in FailFastCursor.
 */
package com.zalberio.midev.dp.shape;

import com.zalberio.midev.cache.ICacheable;
import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.wkt.WKTCoordSysProvider;
import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.DataSourceTableSupport;
import com.zalberio.midev.data.FailFastCursor;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSource;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.IDataSourceTableListener;
import com.zalberio.midev.data.LegendMetadata;
import com.zalberio.midev.dbf.DBFColumn;
import com.zalberio.midev.dbf.DBFHeader;
import com.zalberio.midev.dbf.DBFReader;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.shape.shp.ShapeEnvelopeIntersectsFilter;
import com.zalberio.midev.dp.shape.shp.ShapeReader;
import com.zalberio.midev.dp.shape.util.CloseableIterator;
import com.zalberio.midev.dp.shape.util.IntegerRangeIterator;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.io.FileUtilities;
import com.zalberio.midev.io.IOUtilities;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.IFilter;
import com.zalberio.midev.util.AttributeDefinitionFilterUtilities;
import com.zalberio.midev.util.DoubleRect;
import com.zalberio.midev.util.EmptyCursor;
import com.zalberio.midev.util.MappedCursor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ShapeTable implements IDataSourceTable, ICacheable {
    private static final Logger LOG = LoggerFactory.getLogger(ShapeTable.class);

    /**
     * Fallback used when neither the definition nor ShapeCharsetUtilities supplies a charset.
     */
    private static final Charset DEFAULT_CHARSET = StandardCharsets.ISO_8859_1;

    private final ShapeFileGroup m_shapeFileGroup;
    private final DataSourceTableSupport m_tableSupport;

    /**
     * The coordinate system is resolved first because its SpatialInfo is needed to read the .shp
     * header; a missing one throws before any shape file is opened.
     */
    ShapeTable(ShapeTableDefinition tableDefinition, ShapeDataSource shapeDataSource) {
        final SpatialInfo spatialInfo = SpatialInfo.create(getCoordSys(tableDefinition));
        final Charset charSet = getCharset(tableDefinition);
        // Volatile definitions get the non-caching provider, while all others share the pooled
        // channels of ShapeFileChannelPool.
        m_shapeFileGroup = new ShapeFileGroup(tableDefinition.getFile(), spatialInfo, charSet,
                ShapeFileChannelPool.getProvider(tableDefinition.isVolatile()));
        // The DBF record count is passed to the metadata, or -1 when there is no .dbf.
        ShapeTableMetadata metadata = new ShapeTableMetadata(
                tableDefinition.getName(),
                buildAttributeDefinitionCollection(
                        m_shapeFileGroup.getDBFHeader(),
                        spatialInfo,
                        tableDefinition.getHints()),
                CharSet.valueOfNIOName(charSet.name()),
                m_shapeFileGroup.getShapeHeader().getBounds(),
                m_shapeFileGroup.getShapeHeader().getShapeType(),
                m_shapeFileGroup.getDBFHeader() != null ? m_shapeFileGroup.getDBFHeader().getRecordCount() : -1,
                tableDefinition.getHints());
        m_tableSupport = new DataSourceTableSupport(shapeDataSource, tableDefinition, metadata, LOG);
    }

    public Charset getCharset() {
        return m_shapeFileGroup.getCharset();
    }

    @Override
    public ShapeTableDefinition getDefinition() {
        return (ShapeTableDefinition) m_tableSupport.getTableDefinition();
    }

    @Override
    public IDataSource getDataSource() {
        return m_tableSupport.getDataSource();
    }

    @Override
    public ShapeTableMetadata getMetadata() {
        return (ShapeTableMetadata) m_tableSupport.getTableMetadata();
    }

    @Override
    public ICursor search(ISearch search) {
        return search(search, null);
    }

    @Override
    public ICursor search(ISearch search, Map<CursorProperties, Object> cursorProperties) {
        m_tableSupport.assertNotClosed();

        // Only FilterSearch is handled; any other search type reaches the
        // UnsupportedOperationException at the end.
        if (search instanceof FilterSearch) {
            FilterSearch filterSearch = (FilterSearch) search;

            // A DBF reader is opened for every search, so on a table without a .dbf newDBFReader
            // throws IllegalStateException here, before any cursor exists.
            DBFReader dbfReader = m_shapeFileGroup.newDBFReader();
            IFeatureBuilder featureBuilder = new ShapeFeatureBuilder(
                    dbfReader, filterSearch.getSelectList(), getMetadata());
            DoubleRect searchRect = null;
            if (filterSearch.getFilter() != null) {
                IFilter filter = filterSearch.getFilter();
                // Only an EnvelopeFilter yields a search rectangle; other filter types leave
                // searchRect null.
                if (filter instanceof EnvelopeFilter) {
                    EnvelopeFilter envelopeFilter = (EnvelopeFilter) filter;
                    // The envelope is converted into the spatial info of the .shp bounds, so the
                    // rectangle is compared in the same coordinates as the stored shapes.
                    final Envelope env = GeometryUtilities.convertIfNecessary(envelopeFilter.getSearchEnvelope(),
                            m_shapeFileGroup.getShapeHeader().getBounds().getSpatialInfo());
                    searchRect = env.asDoubleRect();
                }
            }

            ICursor featureCursor;

            // If there isn't geometry to consider, just retrieve all the data
            // from the DBF file in its natural ordering.
            // Using the ShapeReader in this case would be pretty silly.
            // ...there isn't any point in using the .qix either.
            // ...even if the table doesn't *have* geometry: just mind the DBF file.
            if ((searchRect == null) && (FeatureUtilities.getDefaultGeometryName(featureBuilder.getAttributeDefinitions()) == null)) {
                // Attribute-only path: records are addressed by number from 1 up to the DBF record
                // count without touching the .shp or .qix. A zero count gets an EmptyCursor that
                // still carries the selected attribute definitions.
                int recordCount = m_shapeFileGroup.getDBFHeader().getRecordCount();
                if (recordCount == 0) {
                    featureCursor = new EmptyCursor(featureBuilder.getAttributeDefinitions());
                } else {
                    featureCursor = new IDFirstCursor(new IntegerRangeIterator(1, recordCount), featureBuilder);
                }
            } else {
                // With no rectangle the filter stays null, and the sequential scan below yields
                // every shape.
                ShapeEnvelopeIntersectsFilter geometryFilter = null;
                if (searchRect != null) {
                    geometryFilter = new ShapeEnvelopeIntersectsFilter(searchRect);
                }

                // useIndex can build the .qix as a side effect and wait on its file lock, so the
                // first envelope search may block while the index is written.
                boolean useIndex = useIndex(searchRect);
                if ((searchRect != null) && useIndex) {
                    featureCursor = new GeometryFirstCursor(
                            new QIXGeometryIterator(m_shapeFileGroup, searchRect), featureBuilder);
                } else {
                    // Sequential scan of the whole .shp, used when there is no rectangle or no
                    // usable index; the reader is handed to CloseableIterator together with its
                    // iterator.
                    ShapeReader shapeReader = m_shapeFileGroup.newShapeReader();
                    featureCursor = new GeometryFirstCursor(
                            new CloseableIterator<>(shapeReader.iterator(geometryFilter), shapeReader),
                            featureBuilder);
                }
            }

            // Alias renaming is applied last, over whichever of the three cursors was chosen,
            // using that cursor's own attribute definitions.
            if (filterSearch.getSelectList().containsAlias()) {
                featureCursor = new MappedCursor(featureCursor,
                        AttributeDefinitionFilterUtilities.createRenameAttributeDefinitionFilter(
                                filterSearch.getSelectList(), featureCursor.getAttributeDefinitions()));
            }

            return new FailFastCursor(this, featureCursor);
        }
        throw new UnsupportedOperationException("Search \"" + search.getClass() + "\" is not supported");
    }

    @Override
    public void close() {
        m_tableSupport.close(this);
    }

    @Override
    public boolean isClosed() {
        return m_tableSupport.isClosed();
    }

    @Override
    public void add(IDataSourceTableListener listener) {
        m_tableSupport.add(listener);
    }

    @Override
    public void remove(IDataSourceTableListener listener) {
        m_tableSupport.remove(listener);
    }

    @Override
    public LegendMetadata getLegendMetadata(String descriptionColumn, Envelope view) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IKey insert(IFeature feature) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<IKey> insert(IFeatureCollection featureCollection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<IKey> insert(IFeatureCollection featureCollection, int commitInterval) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isTransient() {
        // The answer is constant, but each call still fails on a closed table through
        // assertNotClosed.
        m_tableSupport.assertNotClosed();
        return true;
    }

    @Override
    public boolean isReadOnly() {
        m_tableSupport.assertNotClosed();
        return true;
    }

    @Override
    public boolean isModified() {
        // Only volatile tables consult the file timestamps; non-volatile tables always report
        // false.
        if (!getDefinition().isVolatile()){
            return false;
        }
        return m_shapeFileGroup.isModified();
    }

    @Override
    public IFeatureIterator iterator() {
        // Goes through search with a search-all FilterSearch, so the same path choice and
        // FailFastCursor wrapping apply.
        return search(FilterSearch.searchALL(), null);
    }

    /**
     * Precedence is the definition's coordinate system, then a readable .prj beside the .shp. An
     * unreadable .prj is only logged, after which the method throws
     * MissingCoordinateSystemException.
     */
    private static CoordSys getCoordSys(ShapeTableDefinition tableDefinition) {
        CoordSys coordSys = tableDefinition.getCoordSys();
        if (coordSys == null) {
            File prjFile = IOUtilities.replaceExtension(tableDefinition.getFile(), "prj");
            prjFile = FileUtilities.getActualFile(prjFile);
            if (prjFile != null) {
                try {
                    coordSys = WKTCoordSysProvider.getCoordSys(prjFile);
                } catch (IOException e) {
                    LOG.warn("Error reading PRJ file: " + prjFile.getPath(), e);
                }
            }
        }

        // Coordinate system required
        if (coordSys == null) {
            throw new MissingCoordinateSystemException(tableDefinition.getFile());
        }

        return coordSys;
    }

    /**
     * Precedence is the definition's charset, then ShapeCharsetUtilities.checkForCharsetInfo on
     * the .shp file, then ISO-8859-1.
     */
    private static Charset getCharset(ShapeTableDefinition tableDefinition) {
        Charset charSet = tableDefinition.getCharset();
        if (charSet == null) {
            charSet = ShapeCharsetUtilities.checkForCharsetInfo(tableDefinition.getFile());
            if (charSet == null) {
                charSet = DEFAULT_CHARSET;
            }
        }
        return charSet;
    }

    /**
     * Produces one definition per DBF column in header order and appends the geometry column last;
     * with no header the collection holds only the geometry column.
     */
    private static AttributeDefinitionCollection buildAttributeDefinitionCollection(
            DBFHeader header, SpatialInfo spatialInfo, List<ColumnHint> columnHints) {
        List<IAttributeDefinition> result = new ArrayList<>();
        if (header != null) {
            List<DBFColumn> columnList = header.getColumnList();
            for (DBFColumn column : columnList) {
                String columnName = column.getName();
                // A column hint matched by the DBF column name replaces only the output name; the
                // type still comes from the DBF column.
                ColumnHint columnHint = ColumnHint.getColumnHint(columnHints, columnName);
                if (columnHint != null) {
                    columnName = columnHint.getName();
                }

                IAttributeDefinition def;
                switch (column.getType()) {
                    case CHAR:
                        def = AttributeDefinitionFactory.createStringAttributeDefinition(columnName, column.getLength());
                        break;
                    case DATE:
                        def = AttributeDefinitionFactory.createDateAttributeDefinition(columnName);
                        break;
                    case FLOAT:
                        def = AttributeDefinitionFactory.createDoubleAttributeDefinition(columnName);
                        break;
                    case NUMERIC:
                        // NUMERIC with no decimals becomes a long, otherwise a dBase decimal that
                        // keeps length and scale. For example, N(10,0) maps to long and N(10,2) to
                        // a decimal of length 10 with 2 decimals.
                        if (column.getDecimalCount() == 0) {
                            def = AttributeDefinitionFactory.createLongAttributeDefinition(columnName);
                        } else {
                            def = AttributeDefinitionFactory.createDBaseDecimalAttributeDefinition(
                                    columnName, column.getLength(), column.getDecimalCount());
                        }
                        break;
                    case LOGICAL:
                        def = AttributeDefinitionFactory.createBooleanAttributeDefinition(columnName);
                        break;
                    default:
                        // Any DBF column type outside these five aborts table construction.
                        throw new IllegalStateException();
                }

                result.add(def);
            }
        }
        result.add(buildGeometryColumnDefinition(spatialInfo, columnHints));
        return new AttributeDefinitionCollection(result);
    }

    private static IGeometryAttributeDefinition buildGeometryColumnDefinition(SpatialInfo spatialInfo, List<ColumnHint> columnHints) {
        // The first hint typed FEATURE_GEOMETRY sets the geometry column's name, style and style
        // column; without one the provider's default column name is used.
        if (CollectionUtils.isNotEmpty(columnHints)) {
            for (ColumnHint columnHint : columnHints) {
                if (columnHint.getAttributeType() == AttributeType.FEATURE_GEOMETRY) {
                    return AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition(
                            columnHint.getName(), spatialInfo, true, true,
                            columnHint.getStyle(), columnHint.getStyleColumn());
                }
            }
        }

        return AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition(
                ShapeDataProvider.DEFAULT_FEATURE_GEOMETRY_COLUMN_NAME, spatialInfo);
    }

    /**
     * Order matters. With no rectangle the index is never used, and an up-to-date .qix is used as
     * is. Otherwise the index is built only when the definition asks for it, and a failed build
     * returns false, so search falls back to scanning the .shp.
     */
    private boolean useIndex(DoubleRect searchRect) {
        if (searchRect == null) {
            return false;
        }

        if (m_shapeFileGroup.hasQIX()) {
            return true;
        }

        if (!getDefinition().generateSpatialIndex()) {
            return false;
        }

        return m_shapeFileGroup.generateQIX();
    }
}
