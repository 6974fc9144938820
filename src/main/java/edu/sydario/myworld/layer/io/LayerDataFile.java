/*
 * A layer's data file together with its optional .myl layer XML and metadata sidecars, plus a link
 * to a mapview. The has… checks say whether a sidecar or a source is present, and the getters open
 * or build it, each of which can throw IOException.
 */
package edu.sydario.myworld.layer.io;

import edu.sydario.myworld.file.DataFile;
import edu.sydario.myworld.file.mapview.MapviewDataFile;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public interface LayerDataFile
    extends DataFile
{

    // mapview association
    MapviewDataFile getMapview();
    void setMapview(MapviewDataFile mapview);
    
    // layer file functions
    boolean hasLayerFile();
    Reader getLayerReader()
        throws IOException;
    Writer getLayerWriter()
        throws IOException;
    
    // metadata file functions
    boolean hasMetadataFile();
    Reader getMetadataReader()
        throws IOException;
    Writer getMetadataWriter()
        throws IOException;
    
    // input method functions
    boolean hasInputMethod();
    LayerInputMethod getInputMethod()
        throws IOException;
    
    // collection functions
    boolean hasCollection();
    DataCollection getDataCollection()
        throws IOException;
}
