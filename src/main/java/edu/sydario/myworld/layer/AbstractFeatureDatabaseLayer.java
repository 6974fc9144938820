/*
 * Adds geometry queries to database layers by merging the extents or projected bounds of the map
 * features behind a set of record indexes. Subclasses provide getMapFeature, which both methods
 * call once per record index.
 */
package edu.sydario.myworld.layer;

import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.layer.io.DatabaseLayerInputMethod;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.math.GeometryUtils;

import java.awt.geom.Rectangle2D;
import java.io.IOException;

/**
 * A helper class for building layers that implement {@link
 * FeatureDatabaseLayer}. It extends {@link
 * edu.sydario.myworld.layer.AbstractDatabaseLayer} and computes extents
 * and projected bounds from the layer's map features.
 *
 * @see edu.sydario.myworld.layer.AbstractDatabaseLayer
 * @see edu.sydario.myworld.layer.FeatureDatabaseLayer
 */
public abstract class AbstractFeatureDatabaseLayer
        extends AbstractDatabaseLayer
        implements FeatureDatabaseLayer
{
    protected AbstractFeatureDatabaseLayer()
    {
        super();
    }

    protected void initialize(final DatabaseLayerInputMethod source) throws IOException
    {
        super.initialize(source);
    }

    ////////////////////////////////////////////////////////////////////////////
    // edu.sydario.myworld.layer.FeatureDatabaseLayer implementation

    public LatLonRect getExtents(final IntegerCollection records)
    {
        // Starts from an empty rectangle and adds each feature's extents in turn, so an empty
        // collection returns that empty rectangle.
        LatLonRect extents = new LatLonRect.Float();
        for (int i = 0; i < records.size(); i++)
            extents.add(getMapFeature(records.get(i)).getExtents());
        return extents;
    }

    public Rectangle2D getProjectedBounds(final IntegerCollection records, final Projection projection)
    {
        // The accumulator starts as null and GeometryUtils.addToBounds merges each feature's
        // projected bounds into it. If it is still null after the loop, as with an empty
        // collection, the shared EMPTY_RECT is returned rather than null.
        Rectangle2D extents = null;
        for (int i = 0; i < records.size(); i++)
            extents = GeometryUtils.addToBounds(extents,
                    getMapFeature(records.get(i)).getProjectedBounds(projection));
        return extents == null ? GeometryUtils.EMPTY_RECT : extents;
    }
}
