package com.zalberio.midev.dp.shape;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.file.FileConnectionDefinition;
import com.zalberio.midev.dp.file.IFileDataProvider;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.language.filter.EnvelopeFilterCapability;
import com.zalberio.midev.language.filter.FilterCapabilities;
import com.zalberio.midev.language.filter.FilterLanguage;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.PublicAPI;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Capable of opening and creating shape data sources.
 */
@PublicAPI
public final class ShapeDataProvider implements IFileDataProvider
{
    /**
     * Default feature geometry column name.
     */
    public static final String DEFAULT_FEATURE_GEOMETRY_COLUMN_NAME = "the_geom";

    /**
     * Primary key column name.
     */
    public static final String PRIMARY_KEY_COLUMN_NAME = "MapInfo_ID";

    /**
     * The singleton instance of this data provider.
     */
    private static final ShapeDataProvider SINGLETON = new ShapeDataProvider();

    /**
     * Shared default definition. openDataSource(null) uses it, and every openTable call uses it,
     * so all tables opened through openTable live in one cached data source.
     */
    private static final ShapeDataSourceDefinition DATA_SOURCE_DEFINITION = new ShapeDataSourceDefinition();

    /**
     * Only the filter language is advertised, with envelope filtering. The map is unmodifiable
     * because getLanguages hands the same instance to every caller.
     */
    private static final Map<ILanguage, ILanguageCapabilities> DEFAULT_LANGUAGE_CAPABILITIES;

    static {
        FilterCapabilities filterCapabilities = new FilterCapabilities.Builder().setEnvelopeFilterCapability( new EnvelopeFilterCapability() ).build();
        Map<ILanguage, ILanguageCapabilities> caps = new HashMap<>( 1 );
        caps.put( FilterLanguage.getInstance(), filterCapabilities );
        DEFAULT_LANGUAGE_CAPABILITIES = Collections.unmodifiableMap( caps );
    }

    /**
     * Cache of the shape data sources, keyed by their data source definition.
     */
    private static final Map<IDataSourceDefinition, ShapeDataSource> DATA_SOURCE_CACHE = new HashMap<>( 3 );


    /**
     * Obtain an instance of the Shape Data Provider.
     *
     * @return an instance of the Shape Data Provider.
     */
    public static ShapeDataProvider getInstance()
    {
        return SINGLETON;
    }


    /**
     * Construct a singleton instance of ShapeDataProvider.
     */
    private ShapeDataProvider()
    {
        // hidden constructor.
    }


    /**
     * {@inheritDoc}
     *
     * @param connectionDefinition {@inheritDoc}
     * @return {@inheritDoc}
     */
    @Override
    public ShapeDataSourceDefinition createDataSourceDefinition( FileConnectionDefinition connectionDefinition )
    {
        return new ShapeDataSourceDefinition( connectionDefinition );
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public ShapeDataSource openDataSource( IDataSourceDefinition dataSourceDefinition )
    {
        // A null definition is replaced by the shared default, so it reaches the same cached
        // ShapeDataSource as openTable.
        if ( dataSourceDefinition == null ) {
            dataSourceDefinition = DATA_SOURCE_DEFINITION;
        }
        ShapeDataSource dataSource;
        // Lookup and insert run under one lock, so concurrent callers with equal definitions get
        // one instance. Entries are matched by the definition's equals and hashCode.
        synchronized ( DATA_SOURCE_CACHE ) {
            dataSource = DATA_SOURCE_CACHE.get( dataSourceDefinition );
            if ( dataSource == null ) {
                dataSource = new ShapeDataSource( dataSourceDefinition );
                DATA_SOURCE_CACHE.put( dataSourceDefinition, dataSource );
            }
        }
        return dataSource;
    }


    /**
     * Open or create the shape files associated with the given file.
     * <p>
     * Equivalent to invoking IShapeDataProvider#openTable(java.io.File, com.zalberio.midev.coordsys.CoordSys,
     * java.nio.charset.Charset) with coordSys and charset set to <code>null</code>.
     *
     * @param file the given file to read data from or write data to.
     * @return IDataSourceTable related to the given file.
     */
    public IDataSourceTable openTable( File file )
    {
        return openTable( file, /*coordSys*/null, /*charset*/null );
    }


    /**
     * Open or create the shape files associated with the given file.
     * <p>
     * Equivalent to invoking openTable(java.io.File, com.zalberio.midev.coordsys.CoordSys,
     * java.nio.charset.Charset, boolean, boolean, java.util.List) with generateSpatialIndex set to <code>true</code>,
     * isVolatile set to <code>true</code> and hints set to <code>null</code>.
     *
     * @param file      the given file to read data from or write data to.
     * @param coordSys  the given Coordinate System to assign to the data in the file.
     * @param charset   the given Char Set that the text fields in the file have been encoded
     * @return IDataSourceTable related to the given file.
     */
    public IDataSourceTable openTable( File file, CoordSys coordSys, Charset charset )
    {
        // The defaults are a spatial index on, volatile on, and no column hints.
        return openTable( file, coordSys, charset, true, true, null );
    }


    /**
     * Open or create the shape files associated with the given file.
     *
     * @param file                  the given file to read data from or write data to.
     * @param coordSys              the given Coordinate System to assign to the data in the file.
     * @param charset               the given Char Set that the text fields in the file have been encoded
     * @param generateSpatialIndex  declares a spatial index to be generated for this dataset
     * @param isVolatile            declares the dataset may change over time (dynamically) or be temporary.
     * @param hints                 information describing the on disk structure of the data,
     *                              for example the format of date time columns.
     * @return IDataSourceTable related to the given file.
     */
    public IDataSourceTable openTable( File file, CoordSys coordSys, Charset charset, boolean generateSpatialIndex,
            boolean isVolatile, List<ColumnHint> hints )
    {
        // Only the file must be non-null. A null coordSys, charset or hints is passed unchanged to
        // ShapeTableDefinition.
        ArgumentValidator.assertNotNullReference( "file", file );
        // This always uses the shared default definition, whatever other data sources
        // openDataSource has created.
        ShapeDataSource dataSource = openDataSource( DATA_SOURCE_DEFINITION );
        ShapeTableDefinition tableDefinition = new ShapeTableDefinition( file, coordSys, charset, generateSpatialIndex, isVolatile, hints );
        // An equal table definition returns the table already cached by the data source.
        return dataSource.openTable( tableDefinition );
    }


    /**
     * Expunge the shape data source.
     */
    void clearDataSource()
    {
        synchronized ( DATA_SOURCE_CACHE ) {
            // Removes every cached data source, not only a closed one. The next openDataSource
            // builds a new instance even for definitions whose source is still open.
            DATA_SOURCE_CACHE.clear();
        }
    }

    /**
     * Returns the supported languages and their capabilities.
     *
     * @return the supported languages and their capabilities.
     */
    Map<ILanguage, ILanguageCapabilities> getLanguages()
    {
        return DEFAULT_LANGUAGE_CAPABILITIES;
    }
}
