/*
 * Holds the metadata of a view table: attribute definitions, language capabilities, primary key
 * and envelopes are handed in by the factory. Queries the view cannot answer return fixed values,
 * such as an unknown count, no indexes, unknown point, line and area content and no text
 * geometries, or throw UnsupportedOperationException. Every lookup by geometry attribute name
 * first checks that the name is a geometry attribute.
 */
package com.zalberio.midev.dp.viewdatasource;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.dp.common.AbstractTableMetadata;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.type.MVL;

import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;

final class ViewTableMetadata extends AbstractTableMetadata {
    private final Map<ILanguage, ILanguageCapabilities> m_languageCapabilities;
    private final AttributeDefinitionCollection m_attributeDefinitions;
    /**
     * Separate from the envelope map so that setDefaultView can change the view without changing
     * the reported envelope.
     */
    private final Map<String, Envelope> m_mapAttributeName2DefaultView;
    private final Map<String, Envelope> m_mapAttributeName2Envelope;
    private final PrimaryKeyMetadata m_primaryKeyMetadata;

    ViewTableMetadata(AttributeDefinitionCollection attributeDefinitions,
                      Map<ILanguage, ILanguageCapabilities> languageCapabilities,
                      PrimaryKeyMetadata primaryKeyMetadata,
                      Map<CursorProperties, Object> cursorProperties,
                      Map<String, Envelope> envelopes) {
        super(true, null, cursorProperties);
        m_languageCapabilities = languageCapabilities;
        m_attributeDefinitions = attributeDefinitions;

        // When the factory supplied any envelopes they are used as given, and a geometry column
        // missing from them has no entry, so lookups for it return null.
        if (MapUtils.isNotEmpty(envelopes)) {
            m_mapAttributeName2DefaultView = new CaseInsensitiveMap(envelopes);
            m_mapAttributeName2Envelope = new CaseInsensitiveMap(envelopes);
        } else {
            // Initialise the default view and envelope maps with a default envelope
            // for each geometry attribute definition.
            m_mapAttributeName2DefaultView = new CaseInsensitiveMap();
            m_mapAttributeName2Envelope = new CaseInsensitiveMap();

            for (IAttributeDefinition ad : attributeDefinitions) {
                if (ad.getDataType() == AttributeType.FEATURE_GEOMETRY) {
                    // Falls back to an envelope built from the attribute's spatial info. The same
                    // object goes in both maps, which is safe here because setDefaultView replaces
                    // entries rather than changing them.
                    Envelope envelope = new Envelope(((IGeometryAttributeDefinition) ad).getSpatialInfo());
                    m_mapAttributeName2DefaultView.put(ad.getName(), envelope);
                    m_mapAttributeName2Envelope.put(ad.getName(), envelope);
                }
            }
        }
        m_primaryKeyMetadata = primaryKeyMetadata;
    }

    /**
     * The row count of a view is never known here, so callers must check this before getCount,
     * which always throws.
     */
    public boolean isCountKnown() {
        return false;
    }

    public long getCount() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Envelope getEnvelope(String geometryAttributeName) {
        // Throws IllegalArgumentException for a name that is not a geometry attribute, and
        // otherwise returns null when no envelope was stored; the map ignores case.
        validateGeometryAttribute(geometryAttributeName);
        return m_mapAttributeName2Envelope.get(geometryAttributeName);
    }

    public Envelope getDefaultView(String geometryAttributeName) {
        validateGeometryAttribute(geometryAttributeName);
        return m_mapAttributeName2DefaultView.get(geometryAttributeName);
    }

    public boolean isPredominantGeometryTypeKnown(String geometryAttributeName) {
        return false;
    }

    public GeometryType getPredominantGeometryType(String geometryAttributeName) {
        throw new UnsupportedOperationException();
    }

    public MVL hasPointGeometries(String geometryAttributeName) {
        return MVL.UNKNOWN;
    }

    public MVL hasLineGeometries(String geometryAttributeName) {
        return MVL.UNKNOWN;
    }

    public MVL hasAreaGeometries(String geometryAttributeName) {
        return MVL.UNKNOWN;
    }

    /**
     * Text geometries are reported as absent, while the other geometry kinds stay unknown.
     */
    public MVL hasTextGeometries(String geometryAttributeName) {
        return MVL.FALSE;
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions() {
        return m_attributeDefinitions;
    }

    @Override
    public PrimaryKeyMetadata getPrimaryKeyMetadata() {
        return m_primaryKeyMetadata;
    }

    public Map<ILanguage, ILanguageCapabilities> getSupportedLanguages() {
        return m_languageCapabilities;
    }

    public boolean isIndexed(String attributeName) {
        return false;
    }

    public CharSet getCharSet(String attributeName) {
        throw new UnsupportedOperationException();
    }

    /**
     * Only the default view changes; getEnvelope keeps returning the original extent.
     */
    public void setDefaultView(String geometryAttributeName, Envelope view) {
        validateGeometryAttribute(geometryAttributeName);
        m_mapAttributeName2DefaultView.put(geometryAttributeName, view);
    }

    /**
     * A name that is not in the collection, or one that is not a geometry attribute, fails the
     * instanceof test and raises IllegalArgumentException without a message.
     */
    private void validateGeometryAttribute(String attributeName) {
        IAttributeDefinition attribute = m_attributeDefinitions.get(attributeName);
        if (!(attribute instanceof IGeometryAttributeDefinition)) {
            throw new IllegalArgumentException();
        }
    }
}
