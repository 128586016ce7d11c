package com.zalberio.midev.service.data.upload.json;

/**
 * Placeholder for TAB specific params in a data source.
 *
 */
public final class TABDataSource extends AbstractDataSource { }
