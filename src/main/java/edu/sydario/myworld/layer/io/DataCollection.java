/*
 * A source that offers many datasets. A caller can pick fields, an area and a time window, and get
 * one layer input method for the selection. Each is…Supported flag says whether the getter that
 * goes with it gives anything to choose from.
 */
package edu.sydario.myworld.layer.io;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.geom.Envelope;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.TimeWindow;

import java.io.IOException;

import javax.swing.Icon;

public interface DataCollection
{
    /**
     * File extension used for collection files.
     */
    String DATASET_COLLECTION_FILE_EXTENSION = "myc";
    
    // collection information
    String getCollectionName();
    Icon getCollectionIcon();
    
    // field information
    boolean isFieldSelectionSupported();
    FieldInformation[] getFieldInformation()
    throws IOException;
    
    // envelope selection information
    boolean isEnvelopeSelectionSupported();
    LatLonRect getExtents()
    throws IOException;
    
    // time window selection information
    boolean isTimeWindowSelectionSupported();
    TimeWindow getWindow()
    throws IOException;
    
    // input method creation
    LayerInputMethod 
        getLayerInputMethod(IntegerCollection geometries, Envelope envelope, TimeWindow window)
        throws IOException;
    
}
