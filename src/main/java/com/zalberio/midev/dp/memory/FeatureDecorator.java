package com.zalberio.midev.dp.memory;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.index.rtree.RTreeKey;
import com.zalberio.midev.util.IFeatureDecorator;

/**
 * Implementation of an {@link IFeatureDecorator} on an {@link RTreeKey}
 */
public class FeatureDecorator implements IFeatureDecorator<RTreeKey<IFeature>> {

    /**
     * Name of the geometry of this feature to use as the envelope
     */
    private final String m_geomName;

    /**
     * Constructor.  Uses the provided column as the geometry to use to generate the envelope
     * @param geomName column name of the geometry column to use
     */
    FeatureDecorator(String geomName) {
        this.m_geomName = geomName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IFeatureGeometry getFeatureGeometry(RTreeKey<IFeature> key) {
        // Stays null when the key carries no feature, so callers get null rather than an
        // exception.
        IFeatureGeometry geom = null;
        IFeature feature = key.getData();
        if (feature != null) {
            geom = feature.getFeatureGeometry(m_geomName);
        }
        return geom;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IFeature getFeature(RTreeKey<IFeature> key) {
        // The key's data is returned as is and may be null.
        return key.getData();
    }
}
