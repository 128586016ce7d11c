/*
 * Opens a table through the shared ShapeDataProvider when the table's file has a .shp extension,
 * and returns null for any other file.
 */
package com.zalberio.midev.dp.shape;

import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.file.FileDataSourceDefinition;
import com.zalberio.midev.dp.file.IFileTableDefinition;
import com.zalberio.midev.dp.file.IFileTableDefinitionHandler;

public final class ShapeTableDefinitionHandler implements IFileTableDefinitionHandler
{
    private static final String SHAPE_FILE_EXTENSION = ".shp";

    @Override
    public IDataSourceTable openTable(FileDataSourceDefinition dataSourceDefinition, IFileTableDefinition tableDefinition)
    {

        // The test ignores case, so DATA.SHP is accepted, but x.shp.bak is not because the name
        // must end in .shp.
        if(!tableDefinition.getFile().getName().toLowerCase().endsWith(SHAPE_FILE_EXTENSION))
        {
            return null;
        }
        ShapeDataSource dataSource = ShapeDataProvider.getInstance().openDataSource(dataSourceDefinition);
        return dataSource.openTable(tableDefinition);

    }
}
