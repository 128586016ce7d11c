/*
 * A browser node for one shapefile. When details are requested, it opens the file two or three
 * times to settle the coordinate system and charset, then keeps the last opened table as its
 * potential data source table. If the coordinate system is missing, or has no codes, the node
 * falls back to WGS84 longitude/latitude and lists srsName as an unknown property. collectDetails
 * reports volatility support, whether a coordinate system was found, and the charset name.
 */
package com.zalberio.midev.dp.shape.browser;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.data.IConnectionBrowserNodeWithDataSource;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.PotentialDataSourceTable;
import com.zalberio.midev.data.SimpleConnectionBrowserNode;
import com.zalberio.midev.dp.shape.MissingCoordinateSystemException;
import com.zalberio.midev.dp.shape.ShapeDataProvider;
import com.zalberio.midev.dp.shape.ShapeDataSource;
import com.zalberio.midev.dp.shape.ShapeTable;
import com.zalberio.midev.dp.shape.ShapeTableDefinition;
import com.zalberio.midev.feature.util.FeatureUtilities;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;

public class FileConnectionBrowserShapeFileNode extends SimpleConnectionBrowserNode implements IConnectionBrowserNodeWithDataSource
{
    private boolean supportsVolatility = true;
    private String m_charSet = null;
    private PotentialDataSourceTable m_potentialDataSourceTable = null;

    private boolean hasKnownCoordSys = false;

    public FileConnectionBrowserShapeFileNode(String path, File file, boolean includeDetails)
    {
        super(path, "shape", true);
        if(includeDetails)
        {
            ShapeDataSource dataSource = ShapeDataProvider.getInstance().openDataSource(null);
            ArrayList<String> unknownProperties = new ArrayList<>();
            IDataSourceTable dataSourceTable;

            CoordSys coordsys;
            ShapeTableDefinition def;
            try
            {
                // The first attempt passes no coordinate system or charset. The coordinate system
                // is then read from the default geometry attribute of the opened table.
                def = new ShapeTableDefinition(file, null, null);
                dataSourceTable = dataSource.openTable(def);
                coordsys = FeatureUtilities.getDefaultGeometryAttributeDefinition(dataSourceTable.getMetadata().getAttributeDefinitions()).getSpatialInfo().getCoordSys();
                // A coordinate system with no codes is treated like a missing one and sends
                // control to the fallback below.
                if(coordsys.getCodes().isEmpty())
                {
                    throw new MissingCoordinateSystemException(file);
                }
                hasKnownCoordSys = true;
            }
            catch (MissingCoordinateSystemException ex)
            {
                // The fallback reopens the file with WGS84 long/lat supplied and marks srsName as
                // unknown. hasKnownCoordSys stays false.
                coordsys = CoordSysConstants.longLatWGS84;
                def = new ShapeTableDefinition(file, coordsys, null);
                dataSourceTable = dataSource.openTable(def);
                unknownProperties.add("srsName");
            }

            // The charset is read from whichever table opened last, cast to ShapeTable.
            Charset charset = ((ShapeTable)dataSourceTable).getCharset();
            m_charSet = charset.name();
            // The final open fixes both the coordinate system and the charset, so the kept table
            // matches the values reported by collectDetails.
            def = new ShapeTableDefinition(file, coordsys, charset);
            dataSourceTable = dataSource.openTable(def);
            m_potentialDataSourceTable = new PotentialDataSourceTable(dataSourceTable, unknownProperties);
        }
    }

    public void collectDetails(Map<String, Object> container) {
        container.put("supportsVolatility", supportsVolatility);
        // The coordinate system flag and the charset are added only when set, so a node built
        // without details reports only supportsVolatility.
        if (hasKnownCoordSys) {
            container.put("hasKnownCoordSys", hasKnownCoordSys);
        }
        if (m_charSet != null) {
            container.put("charSet", m_charSet);
        }
    }

    @Override
    public PotentialDataSourceTable getPotentialDataSourceTable()
    {
        return m_potentialDataSourceTable;
    }
}
