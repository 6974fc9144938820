/*
 * Reads a layer back: its name, file, extents, saved XML, metadata and server info. close releases
 * the saved XML, and hasOutputMethod says whether saving back is possible.
 */
package edu.sydario.myworld.layer.io;

import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.layer.LayerMetadata;
import edu.sydario.myworld.layer.ServerInfo;

import java.io.IOException;

import javax.swing.Icon;

import org.jdom.Element;

public interface LayerInputMethod 
{
    String getLayerName();
    LayerDataFile getFile();
    LatLonRect getExtents();
    Element getMarshalledData();
    Icon getIcon(boolean isExpanded);
    LayerMetadata getMetadata()
        throws IOException;
    ServerInfo getServerInfo();
    void close();
    boolean hasOutputMethod();
    LayerOutputMethod getOutputMethod();
}
