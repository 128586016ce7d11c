package com.zalberio.midev.dp.jdbc.hana;

public final class UnsupportedCoordSysException extends SAPHanaDataProviderRuntimeException {
	/** Message Key {0} the coordinate system of the geometry that may not be stored in HANA Spatial. */
    private static final String UNSUPPORTED_CSYS = "SAPHanaEx_UnsupportedCoordSys";
   
    /**
     * Passes only the message key; this constructor supplies nothing for the {0} placeholder.
     */
    public UnsupportedCoordSysException() {
        super(UNSUPPORTED_CSYS);
    }
}
