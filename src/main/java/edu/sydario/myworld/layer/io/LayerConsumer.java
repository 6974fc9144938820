/*
 * Callback that receives a batch of layer input methods.
 */
package edu.sydario.myworld.layer.io;

public interface LayerConsumer
{

    public abstract void consume(LayerInputMethod layerInputMethods[]);

}
