/*
 * Writes a layer: call setOutputFile first, then saveLayer, then getInputMethod to read the result
 * back.
 */
package edu.sydario.myworld.layer.io;

import edu.sydario.myworld.layer.LayerView;

import java.io.IOException;

public interface LayerOutputMethod 
{
    String getFileExtension();
    void setOutputFile(LayerDataFile file);
    boolean canSave(LayerView layerView);
    void saveLayer(LayerView layerView, boolean inUI)
        throws IOException;
    LayerInputMethod getInputMethod()
        throws IOException;
}
