/*
 * Describes a shapefile table's metadata: attribute definitions, record count, extents, charset
 * and geometry kinds. The constructor builds a TableMetadataDelegate that holds the attributes, an
 * implicit integer primary key, and the envelope and default view of each geometry column. Most
 * getters simply forward to that delegate. The geometry questions are answered from the file's
 * single ShapeGeometryType and never by reading records, so the predominant type is always
 * reported as known.
 */
package com.zalberio.midev.dp.shape;

import com.zalberio.midev.dp.common.AbstractTableMetadata;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.shape.shp.ShapeGeometryType;
import com.zalberio.midev.feature.KeyType;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.type.MVL;
import com.zalberio.midev.util.TableMetadataDelegate;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

public final class ShapeTableMetadata extends AbstractTableMetadata
{

    private final TableMetadataDelegate m_delegate;

    private final CharSet m_charset;

    private final ShapeGeometryType m_geometryType;

    public ShapeTableMetadata(String description, AttributeDefinitionCollection attributeDefinitions, CharSet charset,
                              Envelope bounds, ShapeGeometryType geometryType, int recordCount, List<ColumnHint> columnHints)
    {
        super(true, description, Collections.emptyMap());
        // The key is implicit: an integer column named ShapeDataProvider.PRIMARY_KEY_COLUMN_NAME,
        // not one of the file's own attributes.
        PrimaryKeyMetadata pkMetadata = PrimaryKeyMetadata.create(KeyType.IMPLICIT, AttributeDefinitionFactory.createIntegerAttributeDefinition(ShapeDataProvider.PRIMARY_KEY_COLUMN_NAME, false, true, true));
        String geometryColumnName = FeatureUtilities.getDefaultGeometryName(attributeDefinitions);
        // Both maps match keys without regard to case.
        Map<String, Envelope> mapAttributeName2DefaultView = new CaseInsensitiveMap<>();
        Map<String, Envelope> mapAttributeName2Envelope = new CaseInsensitiveMap<>();
        // A hint for the geometry column can replace the envelope and add a default view. Without
        // a hint, the file's bounds become the envelope and no default view is stored.
        ColumnHint geometryColumnHint = ColumnHint.getColumnHint(columnHints, geometryColumnName);
        if(geometryColumnHint != null) {
            Envelope defaultView = geometryColumnHint.getDefaultView();
            Envelope envelope = geometryColumnHint.getExtents();
            // A hint that has no extents still falls back to the file bounds, so the geometry
            // column always gets an envelope entry.
            mapAttributeName2Envelope.put(geometryColumnName, envelope != null ? envelope : bounds);
            if(defaultView != null) {
                mapAttributeName2DefaultView.put(geometryColumnName, defaultView);
            }
        } else {
            mapAttributeName2Envelope.put(geometryColumnName, bounds);
        }
        m_delegate = new TableMetadataDelegate(
                description,
                attributeDefinitions,
                pkMetadata,
                null,
                Collections.emptySet(),
                Collections.emptyMap(),
                mapAttributeName2Envelope,
                mapAttributeName2DefaultView,
                recordCount);
        m_charset = charset;
        m_geometryType = geometryType;
    }

    @Override
    public Map<ILanguage, ILanguageCapabilities> getSupportedLanguages()
    {
        return ShapeDataProvider.getInstance().getLanguages();
    }

    @Override
    public boolean isIndexed(String attributeName)
    {
        return m_delegate.isIndexed(attributeName);
    }

    @Override
    public CharSet getCharSet(String attributeName)
    {
        // One charset covers the whole file, so the attribute name is ignored.
        return m_charset;
    }

    @Override
    public void setDefaultView(String geometryAttributeName, Envelope view)
    {
        // The default view is set only from column hints at construction and cannot be changed
        // afterwards.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isCountKnown()
    {
        return m_delegate.isCountKnown();
    }

    @Override
    public long getCount()
    {
        return m_delegate.getCount();
    }

    @Override
    public Envelope getEnvelope(String geometryAttributeName)
    {
        return m_delegate.getEnvelope(geometryAttributeName);
    }

    @Override
    public Envelope getDefaultView(String geometryAttributeName)
    {
        return m_delegate.getDefaultView(geometryAttributeName);
    }

    @Override
    public boolean isPredominantGeometryTypeKnown(String geometryAttributeName)
    {
        // Every shape in a shapefile shares the file's one geometry type, so the answer never
        // needs the data.
        return true;
    }

    @Override
    public GeometryType getPredominantGeometryType(String geometryAttributeName)
    {
        GeometryType result = null;
        // The Z and M variants fall into the same family as their plain type. A point maps to
        // POINT and a multipoint to MULTI_POINT. Polylines map to MULTI_CURVE and polygons to
        // MULTI_POLYGON, because one shape record may hold several parts. Any other constant gives
        // null.
        switch(m_geometryType) {
            case POINT:
            case POINT_Z:
            case POINT_M:
                result = GeometryType.POINT;
                break;
            case MULTIPOINT:
            case MULTIPOINT_Z:
            case MULTIPOINT_M:
                result = GeometryType.MULTI_POINT;
                break;
            case POLYLINE:
            case POLYLINE_Z:
            case POLYLINE_M:
                result = GeometryType.MULTI_CURVE;
                break;
            case POLYGON:
            case POLYGON_Z:
            case POLYGON_M:
                result = GeometryType.MULTI_POLYGON;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public MVL hasPointGeometries(String geometryAttributeName)
    {
        // Multipoints count as point geometries. Every other type returns FALSE rather than
        // unknown, including types that getPredominantGeometryType leaves unmapped.
        switch(m_geometryType) {
            case POINT:
            case POINT_Z:
            case POINT_M:
            case MULTIPOINT:
            case MULTIPOINT_Z:
            case MULTIPOINT_M:
                return MVL.TRUE;
            default:
                return MVL.FALSE;
        }
    }

    @Override
    public MVL hasLineGeometries(String geometryAttributeName)
    {
        switch(m_geometryType) {
            case POLYLINE:
            case POLYLINE_Z:
            case POLYLINE_M:
                return MVL.TRUE;
            default:
                return MVL.FALSE;
        }
    }

    @Override
    public MVL hasAreaGeometries(String geometryAttributeName)
    {
        switch(m_geometryType) {
            case POLYGON:
            case POLYGON_Z:
            case POLYGON_M:
                return MVL.TRUE;
            default:
                return MVL.FALSE;
        }
    }

    @Override
    public MVL hasTextGeometries(String geometryAttributeName)
    {
        // The shapefile format has no text shape type, so this is always FALSE.
        return MVL.FALSE;
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions()
    {
        return m_delegate.getAttributeDefinitions();
    }

    @Override
    public PrimaryKeyMetadata getPrimaryKeyMetadata()
    {
        return m_delegate.getPrimaryKeyMetadata();
    }

}
