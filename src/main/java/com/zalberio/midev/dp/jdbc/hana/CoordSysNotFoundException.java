package com.zalberio.midev.dp.jdbc.hana;

/**
 * An exception indicating that we couldn't determine an appropriate coordinate system definition.
 */
public final class CoordSysNotFoundException extends SAPHanaDataProviderRuntimeException {
	/**
	 * Resource bundle key for the message, resolved through the SAP HANA bundle chain of the base
	 * exception.
	 */
	private static final String MISSING_COORDSYS="SAPHanaEx_MissingCoordSys";

	/**
	 * Constructor.
	 */
	public CoordSysNotFoundException() {
		super(MISSING_COORDSYS);
	}
}
