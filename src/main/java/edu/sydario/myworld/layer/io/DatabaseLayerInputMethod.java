/*
 * Input method whose layer has fields; indexes run from 0 to getFieldCount() - 1.
 */
package edu.sydario.myworld.layer.io;

import edu.sydario.myworld.database.FieldInformation;

import java.io.IOException;

public interface DatabaseLayerInputMethod
    extends LayerInputMethod
{
    int getFieldCount()
        throws IOException;
    
    FieldInformation getFieldInformation(int index)
        throws IOException;
}
