/*
 * Turns DBF rows into features holding only the attributes of a select list, in that list's order.
 * The constructor resolves each selected attribute once: geometry columns take the geometry passed
 * to build, the primary key column takes the row ID, and every other column is mapped to its DBF
 * column index. build then walks that mapping for one row, reading DBF values through a single
 * reused attribute window. close closes the DBFReader the builder was given.
 */
package com.zalberio.midev.dp.shape;

import com.zalberio.midev.dbf.DBFColumn;
import com.zalberio.midev.dbf.DBFHeader;
import com.zalberio.midev.dbf.DBFReader;
import com.zalberio.midev.feature.AttributeNotFoundException;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IntegerKey;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureAttributeValue;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.language.filter.SelectListUtilities;

import java.util.ArrayList;
import java.util.List;

final class ShapeFeatureBuilder implements IFeatureBuilder
{
    private final DBFReader m_dbfReader;

    private final FeatureMetadata m_featureMetadata;

    private final int[] m_columnToDBFColumnMapping;

    private final FeatureAttributeValue m_slidingWindow = new FeatureAttributeValue();


    public ShapeFeatureBuilder( DBFReader dbfReader, SelectList selectList, IFeatureMetadata featureMetadata )
    {
        m_dbfReader = dbfReader;
        // Wildcards are expanded before anything is sized, so the mapping array and the feature
        // metadata cover the expanded list.
        if ( SelectListUtilities.hasWildcards( selectList ) ) {
            selectList = SelectListUtilities.expandWildcardAttributes( selectList, featureMetadata.getAttributeDefinitions() );
        }

        List<IAttributeDefinition> result = new ArrayList<>( selectList.size() );

        m_columnToDBFColumnMapping = new int[selectList.size()];
        int index = 0;

        for ( QueryAttribute queryAttribute : selectList ) {
            IAttributeDefinition def = featureMetadata.getAttributeDefinitions().get( queryAttribute.getAttributeName() );
            if ( def == null ) {
                // The primary key name is matched ignoring case and has no stored definition. It
                // gets a synthesized integer definition and no DBF column, marked -1.
                if ( ShapeDataProvider.PRIMARY_KEY_COLUMN_NAME.equalsIgnoreCase( queryAttribute.getAttributeName() ) ) {
                    def = AttributeDefinitionFactory.createIntegerAttributeDefinition( ShapeDataProvider.PRIMARY_KEY_COLUMN_NAME,
                            /*isPrimaryKey*/false, /*isMandatory*/true, /*isWriteable*/true );
                    m_columnToDBFColumnMapping[index] = -1;
                } else {
                    throw new AttributeNotFoundException( queryAttribute.getAttributeName() );
                }
            } else if ( def.getDataType() != AttributeType.FEATURE_GEOMETRY ) {
                // Geometry definitions skip this branch and keep the array's default 0, which
                // build never reads because it handles geometry before any DBF lookup.
                int columnIndex = getColumnIndex( def.getName(), m_dbfReader.getHeader() );
                if ( columnIndex == -1 ) {
                    // The metadata lists this attribute, but the DBF header has no column of that
                    // name, even ignoring case.
                    throw new IllegalStateException();
                }
                m_columnToDBFColumnMapping[index] = columnIndex;
            }
            index++;
            result.add( def );
        }
        // Index i of these definitions lines up with index i of the mapping, which build relies
        // on. The primary key metadata is carried over unchanged.
        m_featureMetadata = new FeatureMetadata( new AttributeDefinitionCollection( result ), featureMetadata.getPrimaryKeyMetadata() );
    }


    public AttributeDefinitionCollection getAttributeDefinitions()
    {
        return m_featureMetadata.getAttributeDefinitions();
    }


    public IFeature build( int rowID, IFeatureGeometry geometry )
    {
        // Deleted rows give null instead of a feature, so callers must skip nulls.
        if ( m_dbfReader.isDeleted( rowID ) ) {
            return null;
        }

        Feature f = new Feature( m_featureMetadata, IntegerKey.valueOf( rowID ) );
        for ( int i = 0; i < m_columnToDBFColumnMapping.length; i++ ) {
            IAttributeDefinition definition = m_featureMetadata.getAttributeDefinitions().get( i );

            // Checked in this order: geometry first, then any attribute named exactly MapInfo_ID,
            // which is filled from the row ID; only the rest read a DBF column. Example: select
            // list [the_geom, MapInfo_ID, NAME], with NAME as the second DBF column, gives mapping
            // [0, -1, 2].
            if ( definition.getDataType() == AttributeType.FEATURE_GEOMETRY ) {
                if ( geometry == null ) {
                    f.setNull( i );
                } else {
                    f.setFeatureGeometry( i, geometry );
                }
            } else if ( definition.getName().equals( ShapeDataProvider.PRIMARY_KEY_COLUMN_NAME ) ) {
                f.setInt( i, rowID );
            } else {
                // The one window object is re-pointed at this feature and slot before each read,
                // so concurrent build calls on one builder would overwrite each other's target.
                m_slidingWindow.set( f, i );
                m_dbfReader.getValue( rowID, m_columnToDBFColumnMapping[i], m_slidingWindow );
            }
        }

        return f;
    }


    /**
     * Closes the DBF reader this builder was given, so no further rows can be read through it.
     */
    public void close()
    {
        m_dbfReader.close();
    }


    /**
     * Returns a 1-based position: with columns NAME then POP, "pop" gives 2, and no match gives
     * -1.
     */
    private static int getColumnIndex( String name, DBFHeader dbfHeader )
    {
        int index = 1;
        for ( DBFColumn column : dbfHeader.getColumnList() ) {
            if ( column.getName().equalsIgnoreCase( name ) ) {
                return index;
            }
            index++;
        }
        return -1;
    }
}
