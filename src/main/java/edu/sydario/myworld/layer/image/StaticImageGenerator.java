package edu.sydario.myworld.layer.image;

import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.graphics.ImageGraphic;
import edu.sydario.myworld.gui.EditorPanel;
import edu.sydario.myworld.projection.Projection;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.RenderedImage;

/**
 * A simple generator that returns a static (non-dynamic) rendered image.
 */
public class StaticImageGenerator extends ImageGenerator {
    private Projection _projection;
    private ImageGraphic _graphic;
    
    public StaticImageGenerator(RenderedImage image, AffineTransform transform, Projection projection) {
    	// One graphic is built here and returned for every request until setTransform replaces it.
    	_graphic = new ImageGraphic(image, transform);
		_projection = projection;
    }
    
	public boolean isDynamic() {
		return false;
	}
	
	public Projection getProjection() {
		return _projection;
	}
	
	/**
	 * Both arguments are ignored, so null transform and area are accepted, consistent with
	 * isDynamic() returning false.
	 */
	public ImageGraphic getImage(ModelToPixelTransform modelToPixelTransform, java.awt.geom.Rectangle2D area) {
		return _graphic;
	}
	
	public EditorPanel getEditor(ImageLayerView view) {
		return new StaticImageInformationEditorPanel(view, this, true);
	}
    
    /**
     * Sets the projection and fires a <code>ImageGenerator.PROJECTION_PROPERTY</code>
     * property change event if it differs from the current one.
     */
    public void setProjection(Projection projection) {
    	Projection oldProjection = _projection;
    	// Setting an equal projection fires no event.
    	if (!projection.equals(oldProjection)) {
    		_projection = projection;
    		_propertySupport.firePropertyChange(ImageGenerator.PROJECTION_PROPERTY, oldProjection, projection);
    	}
    }
	
	/**
	 * Returns the affine transformation that transforms the 
	 * image into the projection.
	 *
	 * @return the affine transformation that transforms the image into the projection
	 */
	public AffineTransform getTransform() {
		return _graphic.getTransform();
	}
	
	/**
	 * Sets the transform and fires an <code>ImageGenerator.IMAGE_PROPERTY</code>
	 * property change event if it differs from the current one.
	 */
	public void setTransform(AffineTransform transform) {
		if (!transform.equals(_graphic.getTransform())) {
			ImageGraphic oldGraphic = _graphic;
			// A new graphic replaces the old one instead of modifying it. Holders of the old
			// graphic keep the old transform, and the event's old and new values differ.
			_graphic = new ImageGraphic(_graphic.getImage(), transform);
			_propertySupport.firePropertyChange(ImageGenerator.IMAGE_PROPERTY, oldGraphic, _graphic);
		}
	}
    
}
