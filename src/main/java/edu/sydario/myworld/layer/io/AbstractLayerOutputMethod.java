/*
 * Base layer output method that writes a layer's XML to the output file's layer sidecar, with
 * server and field information added. It also writes any metadata text to the metadata sidecar.
 * setOutputFile must be called before saveLayer or getInputMethod, since both use that file.
 */
package edu.sydario.myworld.layer.io;

import edu.sydario.myworld.layer.DatabaseLayer;
import edu.sydario.myworld.layer.LayerMetadata;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.util.JDOMUtils;

import java.io.IOException;
import java.io.Writer;

import org.jdom.Element;

public abstract class AbstractLayerOutputMethod 
    extends AbstractLayerIO
    implements LayerOutputMethod
{
    
    private final String _name;
    protected LayerDataFile _outputFile;
    
    public AbstractLayerOutputMethod(String name) {
        _name = name;
        _outputFile = null;
    }
    
    public String toString() {
        return _name;
    }
    
    public void setOutputFile(LayerDataFile file) {
        _outputFile = file;
    }
    
    /**
     * Refuses every layer unless a subclass overrides it.
     */
    public boolean canSave(LayerView layerView) {
        return false;
    }
    
    public void saveLayer(LayerView layerView, boolean inUI)
        throws IOException
    {
        Element element;
        // inUI marshals through the view; otherwise only the layer itself is marshalled.
        if(inUI) {
            element = layerView.marshal(new Element("Layer"));
        }
        else {
            element = layerView.getLayer().marshal(new Element("Layer"));
        }
        if(layerView.getLayer().getServerInfo() != null) {
            element.addContent(layerView.getLayer().getServerInfo().marshal(new Element(SERVER_INFO_PROPERTY)));
        }
        // Fields are written in index order and put as the first child, so entry i is what
        // AbstractDatabaseLayerInputMethod.getFieldInformation(i) unmarshals.
        if(layerView.getLayer() instanceof DatabaseLayer) {
            DatabaseLayer layer = (DatabaseLayer)layerView.getLayer();
            Element element_field_info = new Element(FIELD_INFORMATION_LIST_PROPERTY);
            for(int i=0; i < layer.getFieldCount(); i++) {
                element_field_info.addContent(layer.getFieldInformation(i).marshal(new Element(FIELD_INFORMATION_PROPERTY)));
            }
            element.addContent(0,element_field_info);
        }
        // The layer XML is always written; the metadata file is written only when the layer has
        // metadata, and its writer is closed even if the write fails.
        JDOMUtils.write(element,_outputFile.getLayerWriter());
        LayerMetadata metadata = layerView.getLayer().getMetadata();
        if(metadata != null) {
            Writer writer = _outputFile.getMetadataWriter();
            try {
                writer.write(metadata.getText());
            }
            finally {
                writer.close();
            }
        }
    }
    
    public String getFileExtension() {
        return "";
    }
    
    public LayerInputMethod getInputMethod()
    throws IOException 
    {
        return _outputFile.getInputMethod();
    }
}
