package com.zalberio.midev.dp.shape;

import com.zalberio.midev.data.IDataProvider;
import com.zalberio.midev.dp.file.FileConnectionDefinition;
import com.zalberio.midev.dp.file.FileDataSourceDefinition;
import com.zalberio.midev.util.PublicAPI;

/**
 * Data source definition for a file containing ESRI Shape data.
 */
@PublicAPI
public final class ShapeDataSourceDefinition extends FileDataSourceDefinition
{
    /**
     * Construct an empty data source definition.
     */
    public ShapeDataSourceDefinition()
    {
        // do nothing.
    }


    /**
     * Construct a data source definition in terms of a connection definition.
     *
     * @param connectionDefinition the given generic file connection definition.
     */
    public ShapeDataSourceDefinition( FileConnectionDefinition connectionDefinition )
    {
        super( connectionDefinition );
    }


    /*
     * (non-Javadoc)
     * @see "com.zalberio.midev.data.IDataSourceDefinition#getDataProvider()"
     */
    public IDataProvider getDataProvider()
    {
        // Every definition, whether empty or built from a connection, resolves to the single
        // provider instance.
        return ShapeDataProvider.getInstance();
    }
}
