/*
 * Builds the language capabilities for query-backed PostGIS tables. It starts from the generic
 * query-table capabilities and, when the default geometry attribute is not geography, adds
 * envelope filtering to the filter language.
 */
package com.zalberio.midev.dp.jdbc.postgis;

import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.ILanguageCapabilitiesProvider;
import com.zalberio.midev.dp.jdbc.QueryLanguageCapabilitiesProvider;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.language.filter.EnvelopeFilterCapability;
import com.zalberio.midev.language.filter.FilterCapabilities;
import com.zalberio.midev.language.filter.FilterLanguage;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

final class PostGISJDBCQueryLanguageCapabilitiesProvider implements ILanguageCapabilitiesProvider {

		private static final PostGISJDBCQueryLanguageCapabilitiesProvider INSTANCE = new PostGISJDBCQueryLanguageCapabilitiesProvider();

		private PostGISJDBCQueryLanguageCapabilitiesProvider() {
		}

		public static PostGISJDBCQueryLanguageCapabilitiesProvider getInstance() {
				return INSTANCE;
		}

		public Map<ILanguage,ILanguageCapabilities> create(Connection connection,
															 IJDBCTableDefinition tableDefinition,
															 AttributeDefinitionCollection attributeDefinitions,
															 boolean isReadOnly) {

			ILanguageCapabilitiesProvider capabilitiesProvider = QueryLanguageCapabilitiesProvider.getInstance();
			// The base result is copied into a new HashMap, so replacing the FilterLanguage entry
			// leaves the map returned by the base provider unchanged.
			final Map<ILanguage,ILanguageCapabilities> languageCapabilities = new HashMap<ILanguage,ILanguageCapabilities>(capabilitiesProvider.create(connection, tableDefinition,
					attributeDefinitions, isReadOnly));

		IGeometryAttributeDefinition attributeDef = FeatureUtilities.getDefaultGeometryAttributeDefinition(attributeDefinitions);
		// Only the default geometry attribute is checked; any other geometry attributes do not
		// affect the decision.
		boolean isGeography = PostGISUtilities.isGeography(attributeDef);
		if (!isGeography){
			// The existing filter capabilities seed the builder, so everything they declare is
			// kept and only the envelope filter is added before the entry is overwritten.
			final FilterCapabilities filterCapabilities = ((FilterCapabilities)languageCapabilities.get(FilterLanguage.getInstance()));
			FilterCapabilities.Builder filterCapabilitiesBuilder = new FilterCapabilities.Builder(filterCapabilities);

			filterCapabilitiesBuilder.setEnvelopeFilterCapability(new EnvelopeFilterCapability());
			languageCapabilities.put(FilterLanguage.getInstance(), filterCapabilitiesBuilder.build());
		}

		return languageCapabilities;
	}

}
