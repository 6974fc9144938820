/*
 * Used by input methods that wrap and delegate to another input method.
 */
package edu.sydario.myworld.layer.io;

public interface LayerInputMethodWrapper 
{

    LayerInputMethod getWrappedInputMethod();

}
