package com.zalberio.midev.dp.jdbc.hana;

import com.zalberio.midev.util.MapInfoRuntimeException;
import com.zalberio.midev.util.ResourceBundleChain;
import com.zalberio.midev.util.ResourceBundleChainFactory;

/**
 * Base class for the SAP HANA data provider exceptions.
 *
 */
public class SAPHanaDataProviderRuntimeException extends MapInfoRuntimeException {
	/**
	 * Message keys are resolved through the SAP HANA bundle chained with the common bundle; shared
	 * by all subclasses.
	 */
	static final ResourceBundleChain SAPHANA_RBC = ResourceBundleChainFactory
			.getResourceBundleChain("com.zalberio.midev.dp.jdbc.hana.SAPHana", "com.zalberio.midev.util.Common");

	/**
	 * Constructor.
	 * 
	 * @param key a resource bundle key for the message text.
	 */
	public SAPHanaDataProviderRuntimeException(String key) {
		super(key);
	}

	/**
	 * Constructor.
	 * 
	 * @param key a resource bundle key for the message text.
	 * @param cause The cause.
	 */
	public SAPHanaDataProviderRuntimeException(String key, Throwable cause) {
		super(key, cause);
	}

	/**
	 * Constructor.
	 * 
	 * @param key a resource bundle key for the message text.
	 * @param args message arguments.
	 */
	public SAPHanaDataProviderRuntimeException(String key, Object... args) {
		// A call with only a key and a Throwable binds to the (key, cause) constructor, not to
		// this varargs one.
		super(key, args);
	}

	/**
	 * Constructor.
	 * 
	 * @param key a resource bundle key for the message text.
	 * @param cause The cause.
	 * @param args message arguments.
	 */
	public SAPHanaDataProviderRuntimeException(String key, Throwable cause, Object... args) {
		super(key, cause, args);
	}

	/**
	 * Overridden so the base class resolves keys against SAPHANA_RBC.
	 */
	@Override
	protected ResourceBundleChain getResourceBundleChain() {
		return SAPHANA_RBC;
	}

}
