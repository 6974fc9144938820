/*
 * Database-backed input method that builds each field description with a subclass hook. It then
 * restores any state for that field saved in the layer's marshalled XML.
 */
package edu.sydario.myworld.layer.io;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.util.JDOMUtils;

import java.io.IOException;
import java.util.List;

import org.jdom.Element;

public abstract class AbstractDatabaseLayerInputMethod
    extends AbstractLayerInputMethod
    implements DatabaseLayerInputMethod
{
    
    public AbstractDatabaseLayerInputMethod(String name) {
        super(name);
    }
    
    public AbstractDatabaseLayerInputMethod(LayerDataFile file)
        throws IOException
    {
        super(file);
    }
    
    public AbstractDatabaseLayerInputMethod(String name, Element element) {
        super(name,element);
    }
    
    protected abstract FieldInformation getFieldInformationInternal(int index)
        throws IOException;
    
    /**
     * Reports no fields unless a subclass overrides it.
     */
    public int getFieldCount()
        throws IOException
    {
        return 0;
    }
    
    /**
     * Builds a fresh field, then unmarshals the child at the same index of the saved
     * fieldInformation list onto it. With three saved entries and index 5, the field is returned
     * as built.
     */
    public FieldInformation getFieldInformation(int index)
        throws IOException
    {
        FieldInformation field = getFieldInformationInternal(index);
        List fieldList = JDOMUtils.getChildContentAsList(getMarshalledData(),FIELD_INFORMATION_LIST_PROPERTY);
        if(fieldList != null && fieldList.size() > index) {
            field.unmarshal((Element)fieldList.get(index));
        }
        return field;
    }
}
