package edu.sydario.myworld.layer.image;

import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.graphics.ImageGraphic;
import edu.sydario.myworld.gui.EditorPanel;
import edu.sydario.myworld.projection.Projection;

import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;

/**
 * An object that can create an image graphic.  An image generator may 
 * support editing of various attributes of the generated image.  It is 
 * responsible for communicating changes to these attributes so that views
 * of the associated <code>ImageLayer</code> can update themselves.
 */
public abstract class ImageGenerator {
    /**
     * The name for the <code>"projection"</code> property.  This property
     * should be fired whenever the generator returns a new projection object.
     * That would generally occur in response to editor actions that affect
     * the latitude and longitude at the center of the generated image.
     */
    public static final String PROJECTION_PROPERTY = "projection";
    
    /**
     * The name for the <code>"image"</code> property.  This property should
     * be fired whenever something happens that makes pre-generated images
     * inappropriate and calls for an entirely different image.  That would
     * generally occur in response to editor actions that affect the appearance
     * of the image, and not its position in the map.
     */
    public static final String IMAGE_PROPERTY = "image";
    
    /** Property change support for this image generator */
    protected final PropertyChangeSupport _propertySupport = new PropertyChangeSupport(this);
    
    /**
     * Returns the projection for images returned by the 
     * <code>getImage(ModelToPixelTransform, Rectangle2D)</code> method.
     * The map location specified by the 
     * <code>getImage(ModelToPixelTransform, Rectangle2D)</code> method
     * is determined by the result of this method, and the image is
     * assumed to use this projection in its own internal representation.
     *
     * @return the projection for images returned by the 
     * <code>getImage(ModelToPixelTransform, Rectangle2D)</code> method
     */
    public abstract Projection getProjection();
    
    /**
     * Returns whether the image is dynamic (depends on the view change 
     * specified by the arguments of 
     * <code>getImage(ModelToPixelTransform, Rectangle2D)</code>)
     *
     * @return <code>true</code> if and only if the image
     * is dynamic
     */
    public abstract boolean isDynamic();
    
    /**
     * Returns an image for the specified area.  The conversion between model
     * coordinates and pixel coordinates will be as specified by the first
     * parameter.  The second parameter may be null if isDynamic() 
     * returns false.
     *
     * @param transform the conversion between model coordinates and
     * pixel coordinates (or null if isDynamic() returns false)
     * @param area an area in pixel coordinates in which the image will
     * be displayed (or null if isDynamic() returns false)
     * @return an image for the specified area
     * @throws IOException if the generator cannot load a necessary image 
     * or access a necessary image server
     */
    public abstract ImageGraphic getImage(ModelToPixelTransform transform, 
                                          java.awt.geom.Rectangle2D area) 
        throws IOException;
    
    /**
     * Returns an editor panel that allows the user to adjust the attributes
     * of the image graphic.  The editor panel should listen for changes in
     * the returned projection or image and update their views accordingly.
     *
     * <p>The returned editor panel should not modify images in the model, 
     * because the model will soon receive that notification itself.  The
     * generator itself can be modified, however.</p>
     *
     * @param view a view of the image layer
     * @return an editor panel that allows the user to adjust the 
     * attributes of the image graphic
     */
    public abstract EditorPanel getEditor(ImageLayerView view);
    
    /**
     * Adds the specified listener to the list of listeners that receive
     * notification when the projection associated with this image generator
     * changes.  If the projection changes, the name of the
     * event fired should be <code>edu.sydario.myworld.layer.image.ImageGenerator.PROJECTION_PROPERTY</code>.
     *
     * @param listener the property change listener to add
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Every listener gets both PROJECTION_PROPERTY and IMAGE_PROPERTY events.
        // PropertyChangeSupport ignores a null listener, and it sends nothing when the old and new
        // values are equal and non-null. A listener added twice is notified twice.
        _propertySupport.addPropertyChangeListener(listener);
    }
    
    /**
     * Removes the specified listener from the list of listeners that receive
     * notification when the projection changes.  If the listener is not in 
     * the list, nothing happens.
     *
     * @param listener the property change listener to remove
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        // Only one registration is removed. A listener added twice still gets events after a
        // single call.
        _propertySupport.removePropertyChangeListener(listener);
    }
    
}
