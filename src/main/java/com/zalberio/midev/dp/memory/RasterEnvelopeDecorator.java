/*
 * Gives the R-tree the map-space envelope of a feature's raster attribute: the pixel rectangle
 * spanning the raster's full width and height is mapped to map coordinates and tagged with the
 * raster's coordinate system.
 */
package com.zalberio.midev.dp.memory;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.geometry.AffineTransform;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.index.rtree.IEnvelopeDecorator;
import com.zalberio.midev.raster.core.IRasterDataset;
import com.zalberio.midev.util.DoubleRect;

import java.awt.Dimension;

/**
 * Computes the envelope of a feature's raster attribute from the raster's
 * dimension and registration.
 */
public class RasterEnvelopeDecorator implements IEnvelopeDecorator<IFeature> {
	
	/**
	 * Position of the raster attribute read from every feature passed in.
	 */
	private int m_idx;

	public RasterEnvelopeDecorator(int idx) {
		m_idx = idx;
	}

	@Override
	public Envelope getEnvelope(IFeature f) {
		// A null raster attribute yields no envelope instead of failing on the lookup.
		if (f.isNull(m_idx))
			return null;
		IRasterDataset rasterDataset = f.getRasterDataset(m_idx);
		Dimension dimension = rasterDataset.getDimension();
		DoubleRect doubleRect = new DoubleRect(0d, 0d, dimension.getWidth(), dimension.getHeight());
		// Inverting the map-to-raster transform gives raster-to-map, so the pixel corners land on
		// map coordinates.
		AffineTransform transform = rasterDataset.getRasterRegistrationInfo().getMapToRasterTransform().createInverse();
		doubleRect = doubleRect.getCopy(transform);
		SpatialInfo spatialInfo = new SpatialInfo(rasterDataset.getCoordSys());
		return new Envelope(doubleRect, spatialInfo);
	}

}
