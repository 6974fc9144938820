package edu.sydario.myworld.layer;

import edu.sydario.myworld.geom.MapFeature;

/**
 * A database layer whose records can be returned as MapFeature
 * objects. See {@link edu.sydario.myworld.geom.MapFeature}.
 *
 * @see edu.sydario.myworld.layer.Layer
 * @see edu.sydario.myworld.layer.DatabaseLayer
 * @see edu.sydario.myworld.geom.MapFeature
 */
public interface FeatureDatabaseLayer extends DatabaseLayer
{
    /**
     * recordIndex is a record index of this layer. AbstractFeatureDatabaseLayer uses it to compute
     * extents and projected bounds.
     */
    public MapFeature getMapFeature(int recordIndex);
}
