package edu.sydario.myworld.layer.shape;

import edu.sydario.myworld.geom.MapFeature;

import java.util.List;

/**
 * A wrapper class to glue together shape geometry with its associated data.
 */
public final class ShapeRecord {
    public final MapFeature feature;
    public final List data;

    /**
     * Both values are stored as given; the list is not copied.
     */
    public ShapeRecord(MapFeature feature, List data){
        this.feature = feature;
        this.data = data;
    }
}
