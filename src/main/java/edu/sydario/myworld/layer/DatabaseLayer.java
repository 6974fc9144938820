package edu.sydario.myworld.layer;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.layer.io.DatabaseLayerInputMethod;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.selection.SelectionList;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.IntegerCollection;

import java.awt.geom.Rectangle2D;
import java.io.IOException;

/**
 * A layer whose records form a database. Every DatabaseLayer is a
 * <ul>
 * <li> {@link edu.sydario.myworld.database.Database}
 * <li> {@link edu.sydario.myworld.selection.SelectionSource}
 * </ul>
 * and keeps a list of selections defined on its records.
 *
 * @see edu.sydario.myworld.database.Database
 * @see edu.sydario.myworld.selection.SelectionSource
 * @see edu.sydario.myworld.layer.DatabaseLayerView
 */
public interface DatabaseLayer extends Database, Layer, SelectionSource
{
    /**
     * Same text as the element name under which AbstractDatabaseLayer stores selections.
     */
    public static final String SELECTIONS_PROPERTY = "selections";

    /**
     * Overload limited to database input methods. Layer's version, which takes any
     * LayerInputMethod, still exists alongside it.
     */
    public void setInputMethod(DatabaseLayerInputMethod source) throws IOException;

    /**
     * Return this layer's list of selections defined on its records.
     *
     * @see edu.sydario.myworld.selection.Selection
     */
    public SelectionList getSelections();
    
    /**
     * Return a region containing all of the records in this layer
     * matching the given object collection.
     */
    public LatLonRect getExtents(IntegerCollection records);

    /**
     * Return the bounding rectangle containing all of the records in
     * this layer matching the given object collection, in
     * <em>projected</em> coordinates.
     */
    public Rectangle2D getProjectedBounds(IntegerCollection records, Projection projection);
}
