package edu.sydario.myworld.layer;

import edu.sydario.myworld.geom.CalculationMethod;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.window.OpaqueFrame;

import java.beans.PropertyChangeListener;
import java.io.IOException;

import org.jdom.Element;

/**
 * A Layer uses a LayerInputMethod to load some data, and provide them
 * to the user. A Layer can be marshalled to and restored from an XML
 * element. The base Layer interface isn't useful by itself. You need
 * to test which subclass the layer is and handle that subclass
 * differently.
 *
 * @see edu.sydario.myworld.layer.DatabaseLayer
 */
public interface Layer
{
    // layer_file_stuff
    public static final String LAYER_FILE_EXTENSION = "myl";
    public static final String METADATA_FILE_EXTENSION = "txt";
    public static final String LAYER_FILE_DOCTYPE = "Layer";

    // property_change_stuff
    public static final String NAME_PROPERTY = "layerName";
    /**
     * AbstractLayer fires this only on the false to true and true to false transitions.
     */
    public static final String NEEDS_SAVING_PROPERTY = "needsSaving";    
    public static final String METADATA_PROPERTY = "layerMetadata";
    public static final String LOCKED_PROPERTY = "layerLocked";
    public static final String CONTENT_PROJECTION_PROPERTY = "layerContentProjection";
    public static final String IN_MAPVIEW_PROPERTY = "inMapview";
    public static final String MINIMUM_SCALE_PROPERTY = "minScale";
    public static final String MAXIMUM_SCALE_PROPERTY = "maxScale";    

    public LatLonRect getExtents();

    public Projection getContentProjection();

    // -------- generic layer stuff --------
    
    /**
     * Return the input method associated with this layer.
     *
     * @see edu.sydario.myworld.layer.io.LayerInputMethod
     */
    public LayerInputMethod getInputMethod();

    /**
     * AbstractLayer re-reads extents, name, metadata and server info from the new source.
     */
    public void setInputMethod(LayerInputMethod source) throws IOException;

    /**
     * Returns true if the entire layer is locked.
     *
     * @see #setLocked
     * @see #LOCKED_PROPERTY
     */
    public boolean isLocked();

    /**
     * Lock the entire layer.
     *
     * @see #isLocked
     * @see #LOCKED_PROPERTY
     */
    public void setLocked(boolean newLocked);

    /**
     * Return the name of the layer.
     *
     * @see #NAME_PROPERTY
     * @see #marshal
     */
    public String getName();

    /**
     * In AbstractLayer a null name throws, and an unchanged name fires nothing. A real change
     * marks the layer modified.
     */
    public void setName(String newName);

    /**
     * Returns any metadata associated with the layer.
     *
     * @see #setMetadata
     * @see #METADATA_FILE_EXTENSION
     * @see #METADATA_PROPERTY
     */
    public LayerMetadata getMetadata();

    /**
     * null is allowed. A change fires METADATA_PROPERTY and marks the layer modified.
     */
    public void setMetadata(LayerMetadata metadata);

    /**
     * Comes from the input method, and there is no setter.
     */
    public ServerInfo getServerInfo();

    // -------- mapview-specific stuff --------

    /** 
     * Returns whether this layer is in the mapview.
     *
     * @see #IN_MAPVIEW_PROPERTY
     */
    public boolean inMapview();

    /**
     * Set whether this layer is in the mapview.
     *
     * @see #inMapview
     * @see #IN_MAPVIEW_PROPERTY
     */
    public void setInMapview(boolean inMapview);

    /**
     * Returns null or the minimum scale at which this layer becomes visible.
     *
     * @see #setMinimumScale
     * @see #MINIMUM_SCALE_PROPERTY
     */
    public Number getMinimumScale();

    /**
     * Sets the minimum scale at which this layer is visible, or null
     * for no minimum.
     *
     * @see #getMinimumScale
     * @see #MINIMUM_SCALE_PROPERTY
     */
    public void setMinimumScale(Number scale);

    /**
     * Returns null or the maximum scale beyond which this layer is no longer visible.
     *
     * @see #setMaximumScale
     * @see #MAXIMUM_SCALE_PROPERTY
     */
    public Number getMaximumScale();

    /**
     * Sets the maximum scale beyond which this layer is no longer
     * visible, or null for no maximum.
     *
     * @see #getMaximumScale
     * @see #MAXIMUM_SCALE_PROPERTY
     */
    public void setMaximumScale(Number scale);

    /**
     * Return the calculation method to be used for all geographic
     * calculations for this layer, like circle drawing and area/length
     * measurement.
     */
    public CalculationMethod getCalculationMethod();

    /**
     * AbstractLayer fires no event for this and does not mark the layer modified.
     */
    public void setCalculationMethod(CalculationMethod method);

    // -------- needs_saving_support --------

    /**
     * Returns true if the layer has been modified since it was last
     * saved. If this is true, you should prompt the user to save it
     * before discarding it.
     *
     * @see #modifiedNotify
     * @see #savedNotify
     * @see #NEEDS_SAVING_PROPERTY
     */
    public boolean needsSaving();

    /**
     * Notifies the Layer that a user modified it. That will cause
     * {@link #needsSaving} to start returning true and give
     * observers a chance to prevent loss of data. This is the
     * responsibility of the Layer itself.
     *
     * @see #needsSaving
     * @see #NEEDS_SAVING_PROPERTY
     */
    public void modifiedNotify();

    /**
     * Notify the layer that someone saved its data. This will make
     * needsSaving() return false.
     *
     * @see #needsSaving
     * @see #NEEDS_SAVING_PROPERTY
     */
    public void savedNotify();

    /**
     * Makes a view of this layer. If the Layer is a database layer,
     * then you probably want a DatabaseLayerView.
     */
    public LayerView createView();

    /**
     * Views register on creation and deregister on dispose, so invalidate reaches only live views.
     */
    public void viewCreated(LayerView view);

    public void viewDisposed(LayerView view);

    /**
     * Invalidate all views on this layer.
     */
    public void invalidate();

    // -------- marshalling --------

    /**
     * Stores the layer's state, such as its name and whether it is
     * locked, into the given XML Element and returns it.
     *
     * @see #unmarshal
     */
    public Element marshal(Element element);

    /**
     * Restores the layer's state from the given XML Element.
     *
     * @see #marshal
     */
    public void unmarshal(Element element);

    // -------- lifecycle stuff --------

    /**
     * Returns true if the layer has already been disposed before.
     *
     * @see #dispose
     */
    public boolean isDisposed();

    /**
     * Dispose any associated frames, close the input method, etc.
     * This method should only be called by classes that created the
     * Layer so they know when it's legal to get rid of it.
     *
     * @see #isDisposed
     */
    public void dispose();

    /**
     * A registered frame is closed when the layer is disposed, and is forgotten if it closes
     * first.
     */
    public void registerAssociatedFrame(OpaqueFrame frame);

    // -------- property_support stuff --------

    public void addPropertyChangeListener(PropertyChangeListener l);
    public void removePropertyChangeListener(PropertyChangeListener l);
}
