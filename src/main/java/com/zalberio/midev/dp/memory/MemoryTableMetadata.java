package com.zalberio.midev.dp.memory;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.dp.common.AbstractTableMetadata;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.language.filter.AttributeFilterCapability;
import com.zalberio.midev.language.filter.ComparisonOperator;
import com.zalberio.midev.language.filter.EnvelopeFilterCapability;
import com.zalberio.midev.language.filter.FilterCapabilities;
import com.zalberio.midev.language.filter.FilterLanguage;
import com.zalberio.midev.language.filter.KeyFilterCapability;
import com.zalberio.midev.language.filter.NearestFilterCapability;
import com.zalberio.midev.language.filter.OrderByFilterCapability;
import com.zalberio.midev.type.MVL;
import com.zalberio.midev.util.TableMetadataDelegate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of {@link ITableMetadata} for the {@link MemoryDataProvider}.
 */
final class MemoryTableMetadata extends AbstractTableMetadata {

	/**
	 * The supported SQL implementation.
	 */
	private final static Map<ILanguage, ILanguageCapabilities> LANGUAGE_CAPABILITIES;
	static {
		// The in-memory provider accepts envelope, nearest, key and ascending order-by filters,
		// but attribute filters only with equality comparisons.
		FilterCapabilities.Builder builder = new FilterCapabilities.Builder();
		builder.setEnvelopeFilterCapability(new EnvelopeFilterCapability());
		builder.setNearestFilterCapability(new NearestFilterCapability());
		builder.setOrderByFilterCapability(OrderByFilterCapability.ASCENDING);
		builder.setKeyFilterCapability(new KeyFilterCapability());
		builder.setAttributeFilterCapability(new AttributeFilterCapability(Collections.singleton(ComparisonOperator.EQUAL)));
		FilterCapabilities filterCapabilities = builder.build();
		// FilterLanguage is the only language offered, so the map holds exactly one entry and is
		// unmodifiable.
		Map<ILanguage, ILanguageCapabilities> capabilities = new HashMap<ILanguage, ILanguageCapabilities>(1);
		capabilities.put(FilterLanguage.getInstance(), filterCapabilities);
		LANGUAGE_CAPABILITIES = Collections.unmodifiableMap(capabilities);
	}
	
	private final MemoryTable m_table;

	private final AttributeDefinitionCollection m_publicAttributeDefinitions;

	private final AttributeDefinitionCollection m_privateAttributeDefinitions;

	private final Map<String, Envelope> m_defaultViews = new HashMap<String, Envelope>(
			1);

	private final Map<CursorProperties, Object> m_cursorProperties;

	private final List<String> m_indices = new ArrayList<String>();

	private final PrimaryKeyMetadata m_primaryKeyMetadata;

	private final TableMetadataDelegate m_delegate;
	private final String m_name;

	/**
	 * Creates a new <code>MemoryTableMetadata</code> instance.
	 * 
	 * @param table
	 *            an instance of <code>MemoryTable</code>
	 * @param publicAttributeDefinitions
	 *            a <code>List</code> of feature table columns
	 * @param primaryKeyMetadata
	 *            the primary key metadata. Can be <code>null</code>
	 * @param indices
	 *            the indexed columns. Can be <code>null</code>
	 * @param isReadOnly
	 *            whether the table is read-only
	 * @param privateAttributeDefinitions
	 *            a <code>List</code> of feature table columns including the 'hidden'
	 *            attributes
	 * @param name
	 *            the table name
	 */
	MemoryTableMetadata(
			final MemoryTable table,
			final AttributeDefinitionCollection publicAttributeDefinitions, 
			final PrimaryKeyMetadata primaryKeyMetadata,
			final Collection<String> indices, 
			final boolean isReadOnly,
			final AttributeDefinitionCollection privateAttributeDefinitions,
			final String name) {
		
		super(isReadOnly, null);

		m_table = table;
		m_publicAttributeDefinitions = publicAttributeDefinitions;
		m_privateAttributeDefinitions = privateAttributeDefinitions;
		m_primaryKeyMetadata = primaryKeyMetadata;

		// the Memory Data Provider can always do cursors which are rewindable and scrollable !
		Map<CursorProperties, Object> cursorProperties = new HashMap<CursorProperties, Object>(2); // initial capacity can be 2!
		// Every cursor on this table can be scrolled and rewound; the map is wrapped read-only so
		// callers cannot change these capabilities.
		cursorProperties.put(CursorProperties.SCROLLABLE, Boolean.TRUE);
		cursorProperties.put(CursorProperties.REWINDABLE, Boolean.TRUE);
		// By default we don't allow update
		m_cursorProperties = Collections.unmodifiableMap(cursorProperties);
		
		// The delegate is used only to validate attribute names against the public definitions; it
		// gets no envelopes, default views or geometry types of its own.
		m_delegate = new TableMetadataDelegate(null, m_publicAttributeDefinitions, primaryKeyMetadata, null, m_indices, 
				Collections.<String, Envelope> emptyMap(), Collections.<String, Envelope> emptyMap(), Collections.<String, GeometryType> emptyMap(), -1L);

		// Index names are looked up in the private definitions, so hidden attributes can be
		// indexed too. One whose type is in NOT_INDEXABLE aborts construction with
		// UnsupportedOperationException.
		if (indices != null) {
			for (String index : indices) {
				AttributeType type = m_privateAttributeDefinitions.get(index).getDataType();
				if (MemoryDataProvider.NOT_INDEXABLE.contains(type)) {
					throw new UnsupportedOperationException();
				}
				m_indices.add(index);
			}
		}
		m_name = name;
	}

	public Map<ILanguage, ILanguageCapabilities> getSupportedLanguages() {
		return LANGUAGE_CAPABILITIES;
	}

	public boolean isIndexed(final String attributeName) {
		m_delegate.assertValidAttributeName(attributeName);
		return m_indices.contains(attributeName);
	}

	public CharSet getCharSet(final String attributeName) {
		m_delegate.assertValidAttributeName(attributeName);
		// Memory DataProvider only supports UTF-8
		return CharSet.UTF_8;
	}

	public void setDefaultView(final String attributeName, final Envelope view) {

		m_delegate.assertValidAttributeName(attributeName);

		// Keys are stored lower-cased, so default views match attribute names case-insensitively.
		// A second call for the same attribute widens the stored view to include the new one
		// rather than replacing it.
		Envelope env = m_defaultViews.get(attributeName.toLowerCase()); 
		
		if (env != null) {
			env.extend(view);
		} else {
			// never save the passed-in Envelope as this Envelope is very likely to be modified. 
			env = view.getCopy(); 
			m_defaultViews.put(attributeName.toLowerCase(), env);
		}
	}

	public Collection<String> getNames() {
		return Collections.singleton(m_name);
	}

	public boolean isCountKnown() {
		return true;
	}

	/**
	 * Returns the number of Features in the <code>ITable</code>.
	 * 
	 * @return a <code>long</code>
	 */
	@Override
	public long getCount() {
		return m_table.getFeatureCount();
	}

	/**
	 * Returns the envelope of the given attribute. If the table has no envelope
	 * for it, an envelope built from the attribute's spatial info is returned.
	 */
	public Envelope getEnvelope(final String attributeName) {

		m_delegate.assertValidAttributeName(attributeName);
		
		Envelope envelope = m_table.getEnvelope(attributeName);

		// With no table envelope, the envelope comes from the definition's spatial info; this cast
		// requires attributeName to be a geometry attribute.
		if (envelope == null) {
			
			IGeometryAttributeDefinition def = (IGeometryAttributeDefinition) getAttributeDefinitions().get(attributeName);
			envelope = new Envelope(def.getSpatialInfo());
		}
		
		return envelope;
	}

	public Envelope getDefaultView(final String attributeName) {
		
		m_delegate.assertValidGeometryAttributeName(attributeName);
		
		Envelope env = m_defaultViews.get(attributeName.toLowerCase());
		
		if (env == null) {
			env = getEnvelope(attributeName);
		}

		// A copy is returned so callers cannot alter the stored default view.
		return (env != null) ? env.getCopy() : null;
	}

	public boolean isPredominantGeometryTypeKnown(final String geometryAttributeName) {
		m_delegate.assertValidGeometryAttributeName(geometryAttributeName);
		return true;
	}

	/**
	 * Returns the predominant GeometryType of the table. The predominant
	 * GeometryType is the GeometryType of the Geometries for which contain the
	 * largest number of Features in the table.
	 * 
	 * @return a <code>GeometryType</code>
	 */
	public GeometryType getPredominantGeometryType(final String geometryAttributeName) {
		m_delegate.assertValidGeometryAttributeName(geometryAttributeName);

		// When the table reports no type counts for this attribute, the predominant type is
		// unknown and null is returned.
		Map<GeometryType, AllType> typeCounts = m_table.getGeomTypeCount(geometryAttributeName);
		if (typeCounts == null)
			return null;
		GeometryType dominantType = null;
		// The comparison is strict, so counts of zero never win and ties keep whichever type the
		// map yields first. For example, {POINT=3, MULTI_CURVE=5} gives MULTI_CURVE, and all-zero
		// counts give null.
		int maxCount = 0;
		for (GeometryType type : typeCounts.keySet()) {
			// keep the type with the highest count so far
			if (typeCounts.get(type).getInt() > maxCount) {
				dominantType = type;
				maxCount = typeCounts.get(type).getInt();
			}
		}
		return dominantType;
	}

	public MVL hasPointGeometries(final String geometryAttributeName) {
		m_delegate.assertValidGeometryAttributeName(geometryAttributeName);
		// Plain or multi points answer TRUE. Otherwise, a multi-feature geometry may hide points,
		// so the answer is UNKNOWN rather than FALSE.
		if (hasGeometryType(geometryAttributeName, GeometryType.POINT) == MVL.TRUE
				|| hasGeometryType(geometryAttributeName, GeometryType.MULTI_POINT) == MVL.TRUE) {
			return MVL.TRUE;
		}
		// if table might contain some multi-feature geometrys
		if (hasGeometryType(geometryAttributeName, GeometryType.MULTI_FEATURE_GEOMETRY) == MVL.TRUE) {
			// the geometry might contain point spatial element();
			return MVL.UNKNOWN;
		}
		return MVL.FALSE;
	}

	public MVL hasLineGeometries(final String geometryAttributeName) {
		m_delegate.assertValidGeometryAttributeName(geometryAttributeName);
		// Multi-curves, rectangles, rounded rectangles and legacy arcs all count as line
		// geometries.
		if (hasGeometryType(geometryAttributeName, GeometryType.MULTI_CURVE) == MVL.TRUE 
				|| hasGeometryType(geometryAttributeName, GeometryType.RECTANGLE) == MVL.TRUE 
				|| hasGeometryType(geometryAttributeName, GeometryType.ROUNDED_RECTANGLE) == MVL.TRUE 
				|| hasGeometryType(geometryAttributeName, GeometryType.LEGACY_ARC) == MVL.TRUE)
			return MVL.TRUE;
		// if table might contain some multi-feature geometrys
		if (hasGeometryType(geometryAttributeName, GeometryType.MULTI_FEATURE_GEOMETRY) == MVL.TRUE) {
			// the geometry might contain line spatial element();
			return MVL.UNKNOWN;
		}
		return MVL.FALSE;
	}

	public MVL hasAreaGeometries(final String geometryAttributeName) {
		m_delegate.assertValidGeometryAttributeName(geometryAttributeName);
		if (hasGeometryType(geometryAttributeName, GeometryType.MULTI_POLYGON) == MVL.TRUE 
				|| hasGeometryType(geometryAttributeName, GeometryType.ELLIPSE) == MVL.TRUE) {
			return MVL.TRUE;
		}
		// if table might contain some multi-feature geometrys
		if (hasGeometryType(geometryAttributeName, GeometryType.MULTI_FEATURE_GEOMETRY) == MVL.TRUE) {
			// the geometry might contain area spatial element();
			return MVL.UNKNOWN;
		}
		return MVL.FALSE;
	}

	public MVL hasTextGeometries(final String geometryAttributeName) {
		m_delegate.assertValidGeometryAttributeName(geometryAttributeName);
		return hasGeometryType(geometryAttributeName, GeometryType.LEGACY_TEXT);
	}

	public boolean hasRaster() {
		// Only public attributes are checked, so a hidden raster attribute does not make this
		// return true.
		for (IAttributeDefinition attributeDefinition : m_publicAttributeDefinitions) {
			if (attributeDefinition.getDataType() == AttributeType.RASTER) {
				return true;
			}
		}
		return false;
	}

	@Override
	public AttributeDefinitionCollection getAttributeDefinitions() {
		return m_publicAttributeDefinitions;
	}

	@Override
	public PrimaryKeyMetadata getPrimaryKeyMetadata() {
		return m_primaryKeyMetadata;
	}

	public Map<CursorProperties, Object> getSupportedCursorProperties() {
		return m_cursorProperties;
	}

	// ========================
	// private methods
	// ========================

	private MVL hasGeometryType(final String geometryAttributeName, final GeometryType geomType) {
		// This tests only whether the type has an entry in the count map, not whether its count is
		// positive.
		if (m_table.getGeomTypeCount(geometryAttributeName).get(geomType) != null) {
			return MVL.TRUE;
		}
		return MVL.FALSE;
	}
	
	// ========================
	// package local methods
	// ========================

	AttributeDefinitionCollection getPrivateAttributeDefinitions() {
		return m_privateAttributeDefinitions;
	}

}
