package edu.sydario.myworld.layer.image;

import edu.sydario.myworld.layer.Layer;

/**
 * A layer of an input file creates a view of an image instead of 
 * the information in an informative map layer.
 */
public interface ImageLayer extends Layer {
    /**
     * Returns the image generator for this layer.
     *
     * @return the image generator for this layer
     */
    public ImageGenerator getGenerator();
    
}
