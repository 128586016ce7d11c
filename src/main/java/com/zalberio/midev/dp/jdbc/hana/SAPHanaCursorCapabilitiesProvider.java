/*
 * A singleton that reports the generic JDBC cursor capabilities with PAGEABLE added as true.
 */
package com.zalberio.midev.dp.jdbc.hana;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.dp.jdbc.CursorCapabilitiesProvider;
import com.zalberio.midev.dp.jdbc.ICursorCapabilitiesProvider;

import java.util.Map;

/**
 * Defines cursor capabilities provider for the SAP HANA Data Provider.
 * 
 */
public final class SAPHanaCursorCapabilitiesProvider implements ICursorCapabilitiesProvider {

	/**
	 * Created eagerly at class load, so getInstance needs no synchronization.
	 */
	private static SAPHanaCursorCapabilitiesProvider INSTANCE = new SAPHanaCursorCapabilitiesProvider();

	private SAPHanaCursorCapabilitiesProvider() {
		super();
	}

	public static SAPHanaCursorCapabilitiesProvider getInstance() {
		return INSTANCE;
	}

	@Override
	public Map<CursorProperties, Object> create() {
		// The generic provider's map is changed in place, so it must be mutable; PAGEABLE replaces
		// any value already there.
		Map<CursorProperties, Object> cursorMap = CursorCapabilitiesProvider.getInstance().create();
		cursorMap.put(CursorProperties.PAGEABLE, Boolean.TRUE);
		return cursorMap;
	}
}
