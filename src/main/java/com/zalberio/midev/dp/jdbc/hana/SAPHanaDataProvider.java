package com.zalberio.midev.dp.jdbc.hana;

import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.dbms.jdbc.IJDBCConnectionDefinition;
import com.zalberio.midev.dp.jdbc.IJDBCDataProvider;
import com.zalberio.midev.dp.jdbc.JDBCDataSourceDefinition;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides methods for opening SAP HANA data sources. Opened data sources are
 * cached per data source definition.
 * 
 */
public final class SAPHanaDataProvider implements IJDBCDataProvider {

	/**
	 * Cache a single instance for use since this class is responsible for
	 * maintaining a cache of the data source instances that exist
	 */
	private static SAPHanaDataProvider instance;

	/**
	 * Shared by every data source definition this provider creates.
	 */
	static final IAttributeValueHandlerFactory DEFAULT_ATTRIBUTE_VALUE_HANDLER_FACTORY =
			new SAPHanaAttributeValueHandlerFactory();

	/**
	 * Keyed by definition, so cache hits depend on JDBCDataSourceDefinition equality and hashCode.
	 * All access locks on this map.
	 */
	private final static Map<JDBCDataSourceDefinition, SAPHanaDataSource> DATA_SOURCE_CACHE =
			new HashMap<JDBCDataSourceDefinition, SAPHanaDataSource>(3);

	/**
	 * Private constructor
	 */
	private SAPHanaDataProvider() {
	}

	/**
	 * Static factory method
	 *
	 * @return A HanaDataProvider instance
	 */
	public static synchronized SAPHanaDataProvider getInstance() {
		// The method lock keeps two threads from each creating an instance.
		if (instance == null) {
			instance = new SAPHanaDataProvider();
		}
		
		return instance;
	}

	/**
	 * Returns a HanaDataSource connected to the HANA server
	 *
	 * @param connectionDefinition Descriptor of the HANA server to which we are
	 * connecting.
	 * @return A connected HanaDataSource
	 */
	public SAPHanaDataSource openDataSource(final IJDBCConnectionDefinition connectionDefinition) {
		// Opens with empty metadata and an empty property map.
		return openDataSource(connectionDefinition, new Metadata(), new HashMap<String, Object>());
	}

	/**
	 * Returns a HanaDataSource connected to the HANA server
	 *
	 * @param connectionDefinition Descriptor of the HANA server to which we are
	 * connecting.
	 * @return A connected HanaDataSource
	 */
	public SAPHanaDataSource openDataSource(final IJDBCConnectionDefinition connectionDefinition,
			Metadata connectionMetadata,
			final Map<String, Object> connectionProperties) {

		ArgumentValidator.assertNotNullReference("connectionDefinition", connectionDefinition);

		return openDataSource(createDataSourceDefinition(connectionDefinition, connectionMetadata));
	}

	/**
	 * Returns the cached HanaDataSource for the given definition, creating it if needed.
	 *
	 * @param dataSourceDefinition Definition of the data source to open.
	 * @return A HanaDataSource for the definition
	 */
	@Override
	public SAPHanaDataSource openDataSource(final IDataSourceDefinition dataSourceDefinition) {

		ArgumentValidator.assertNotNullReference("dataSourceDefinition", dataSourceDefinition);

		// Throws ClassCastException for definitions that are not JDBCDataSourceDefinition.
		JDBCDataSourceDefinition hanaDataSourceDefinition = (JDBCDataSourceDefinition) dataSourceDefinition;
		SAPHanaDataSource hanaDataSource;
		// Lookup and insert share one lock so concurrent callers with equal definitions get the
		// same data source.
		synchronized (DATA_SOURCE_CACHE) {
			hanaDataSource = DATA_SOURCE_CACHE.get(hanaDataSourceDefinition);
			if (hanaDataSource == null) {
				hanaDataSource = new SAPHanaDataSource(hanaDataSourceDefinition);
				DATA_SOURCE_CACHE.put(hanaDataSourceDefinition, hanaDataSource);
			}
		}
		
		return hanaDataSource;
	}

	public JDBCDataSourceDefinition createDataSourceDefinition(
			final IJDBCConnectionDefinition connectionDefinition) {

		return createDataSourceDefinition(connectionDefinition, new Metadata());
	}

	public JDBCDataSourceDefinition createDataSourceDefinition(final IJDBCConnectionDefinition connectionDefinition,
			Metadata metadata) {

		ArgumentValidator.assertNotNullReference("connectionDefinition", connectionDefinition);

		// create the data source definition
		return new JDBCDataSourceDefinition(this, connectionDefinition, metadata, null, null,
				DEFAULT_ATTRIBUTE_VALUE_HANDLER_FACTORY);
	}

	/**
	 * Removes by the data source's own definition; the next open with an equal definition creates
	 * a fresh instance.
	 */
	static void removeDataSource(SAPHanaDataSource hanaDataSource) {
		synchronized (DATA_SOURCE_CACHE) {
			DATA_SOURCE_CACHE.remove(hanaDataSource.getDefinition());
		}
	}
}
