package edu.sydario.myworld.layer.image;

import edu.sydario.myworld.layer.io.LayerInputMethod;

import java.io.IOException;

/**
 * An input method that creates an image generator.  The image generator
 * would then be used to create an image layer.
 */
public interface ImageLayerInputMethod extends LayerInputMethod {
	/**
	 * Returns the image generator associated with this input method.
	 *
	 * @return the image generator associated with this input method
	 */
	public ImageGenerator getGenerator() throws IOException;
	
}
