/*
 * Default base for a data collection: it holds a name and an icon and turns off field, envelope
 * and time-window selection. Subclasses enable a feature by overriding its is…Supported flag
 * together with the getter that goes with it.
 */
package edu.sydario.myworld.layer.io;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.TimeWindow;

import java.io.IOException;

import javax.swing.Icon;

import org.jdom.Element;

public abstract class AbstractDataCollection
    implements DataCollection
{
    
    private Element _marshalledData;
    private String _name;
    private Icon _icon;
    
    public AbstractDataCollection(String name)
        throws IOException
    {
        super();
        // The marshalled data starts as the shared empty element, and no setter in this class
        // replaces it.
        _marshalledData = JDOMUtils.EMPTY_ELEMENT;
        _name = name;
        // A generic folder icon is the default; subclasses swap it with setCollectionIcon.
        _icon = ImageFactory.getImageIcon("files/GenericFolder18.gif");
    }

    protected Element getMarshalledData() {
        return _marshalledData;
    }

    protected void setCollectionName(String name) {
        _name = name;
    }
    
    protected void setCollectionIcon(Icon icon) {
        _icon = icon;
    }
    
    public String getCollectionName() {
        return _name;
    }

    public Icon getCollectionIcon() {
        return _icon;
    }

    /**
     * Each unsupported selection reports false here, and its getter returns null, so callers
     * should check the flag before using the getter's result.
     */
    public boolean isFieldSelectionSupported() {
        return false;
    }

    public FieldInformation[] getFieldInformation()
        throws IOException
    {
        return null;
    }

    public boolean isEnvelopeSelectionSupported() {
        return false;
    }

    public LatLonRect getExtents()
        throws IOException
    {
        return null;
    }

    public boolean isTimeWindowSelectionSupported() {
        return false;
    }

    public TimeWindow getWindow()
        throws IOException
    {
        return null;
    }
}
