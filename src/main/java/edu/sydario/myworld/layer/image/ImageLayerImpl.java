package edu.sydario.myworld.layer.image;

import edu.sydario.myworld.layer.AbstractLayer;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.I18n;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import org.jdom.Element;

/** 
 * An image layer whose content is supplied by an image generator.
 */
public final class ImageLayerImpl extends AbstractLayer implements ImageLayer, PropertyChangeListener {
	private ImageGenerator _generator;
	
    /**
     * Creates an image layer from the specified input method.
     *
     * @param inputMethod an input method
     * @throws IOException if an I/O exception occurs
     */
    public ImageLayerImpl(ImageLayerInputMethod inputMethod) throws IOException {
    	// setGenerator names the content projection from getName(), so the layer is initialized
    	// before the generator is set.
    	initialize(inputMethod);
    	// set the generator (which also registers a property change listener)
    	setGenerator(inputMethod.getGenerator());
    }
    
    private void setGenerator(ImageGenerator generator) throws IOException {
    	// OutOfMemoryError is turned into an IOException, so callers handle an oversized image
    	// like any other load failure.
    	try {
	    	// The old projection is read before the old generator is unhooked, so listeners see
	    	// the change from old to new.
	    	Projection oldProjection = null;
	    	if (_generator != null) {
	    		oldProjection = _generator.getProjection();
	    		_generator.removePropertyChangeListener(this);
	    	}
	    	_generator = generator;
	    	if (_generator != null) {
	    		_generator = generator;
	    		_generator.addPropertyChangeListener(this);
	    		projectionChanged(oldProjection, _generator.getProjection());
	    	}
	    	invalidate();
    	} catch (OutOfMemoryError e) {
    		throw new IOException("out of memory: image is too large");
    	}
    }
    
    private void projectionChanged(Projection oldProjection, 
    	                           Projection newProjection) {
    	if (newProjection != null) {
    		newProjection.setName(I18n.getString("layer.contentprojection.name", getName()));
    		newProjection.setProperty("layerContentProjection", Boolean.TRUE);
    		newProjection.setProperty("dontSave", Boolean.TRUE);
    	}
    	// An event fires only when the projection really changes. Going from null to null fires
    	// nothing; going from null to non-null always fires.
    	if (oldProjection == null ? (newProjection != null) : !oldProjection.equals(newProjection)) {
    		_propertySupport.firePropertyChange("layerContentProjection", oldProjection, newProjection);
    	}
    }
    
    /**
     * Always returns the projection for the generator, regardless
     * of whether the generator is dynamic.
     */
    public Projection getContentProjection() {
    	return _generator.getProjection();
    }
    
	/* (non-Javadoc)
	 * @see edu.sydario.myworld.layer.AbstractLayer#createView()
	 */
	public LayerView createView() {
		return new ImageLayerView(this);
	}
	
	/* (non-Javadoc)
	 * @see edu.sydario.myworld.layer.AbstractLayer#marshal(org.jdom.Element)
	 */
	public Element marshal(Element context) {
		Element element = super.marshal(context);
		element.addContent(_generator.getProjection().marshal(new Element("projection")));
		return element;
	}
	
	/**
	 * Allows the input method to be changed by calling the superclass
	 * implementation, and then replacing the current generator with
	 * a new generator from the new input method.
	 */
	public void setInputMethod(LayerInputMethod inputMethod) throws IOException {
		super.setInputMethod(inputMethod);
		// The new generator replaces the old one in one step, so the old projection is reported
		// as replaced and the layer never has no generator.
		setGenerator(((ImageLayerInputMethod)inputMethod).getGenerator());
	}
	
    /**
     * Returns the image generator for this layer.
     *
     * @return the image generator for this layer
     */
    public ImageGenerator getGenerator() {
    	return _generator;
    }
	
	/**
     * Hears events from the generator and updates itself by invalidating
     * the layer and sending a modified notification.
     *
     * @param event the property change event
     */
    public void propertyChange(PropertyChangeEvent event) {
        // A projection change only renames and announces; only an image change invalidates the
        // layer's content.
        if (event.getPropertyName().equals(ImageGenerator.PROJECTION_PROPERTY)) {
        	projectionChanged((Projection)event.getOldValue(), (Projection)event.getNewValue());
            modifiedNotify();
        } else if (event.getPropertyName().equals(ImageGenerator.IMAGE_PROPERTY)) {
            invalidate();
            modifiedNotify();
        }
    }
}
