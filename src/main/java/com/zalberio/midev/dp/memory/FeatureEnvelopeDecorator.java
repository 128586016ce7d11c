/*
 * Gives an R-tree the envelope of each feature's geometry, read from the attribute at a fixed
 * column position, or null when that attribute is null.
 */
package com.zalberio.midev.dp.memory;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.index.rtree.IEnvelopeDecorator;

/**
 * IEnvelope decorator for IFeature
 */
public class FeatureEnvelopeDecorator implements IEnvelopeDecorator<IFeature> {

    /**
     * Column position of the geometry attribute, not its name.
     */
    private int m_idx;

    public FeatureEnvelopeDecorator(int idx) {
        m_idx = idx;
    }

    @Override
    public Envelope getEnvelope(IFeature f) {
        // The isNull test comes first so a missing geometry returns null instead of calling
        // getEnvelope on it.
        return f.isNull(m_idx) ? null : f.getFeatureGeometry(m_idx).getEnvelope();
    }
}
