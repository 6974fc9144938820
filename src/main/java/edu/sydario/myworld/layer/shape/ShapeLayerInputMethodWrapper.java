package edu.sydario.myworld.layer.shape;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.event.RecordInputListener;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.LayerMetadata;
import edu.sydario.myworld.layer.ServerInfo;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.layer.io.LayerInputMethodWrapper;
import edu.sydario.myworld.layer.io.LayerOutputMethod;

import java.io.IOException;

import javax.swing.Icon;

import org.jdom.Element;

/**
 * Shape layer input method that delegates every call to a wrapped
 * input method.
 */
public class ShapeLayerInputMethodWrapper implements LayerInputMethodWrapper,
    ShapeLayerInputMethod
{
    /**
     * Subclasses override selected methods and call through this field for the rest.
     */
    protected final ShapeLayerInputMethod _wrappedInput;

    /**
     * Stored as given. Every delegating method dereferences it.
     */
    public ShapeLayerInputMethodWrapper(ShapeLayerInputMethod wrappedInput) {
        _wrappedInput = wrappedInput;
    }

    /**
     * Returns only the directly wrapped method, one level down, even when wrappers are nested.
     */
    public LayerInputMethod getWrappedInputMethod() {
        return _wrappedInput;
    }

    // Inherits Javadoc from LayerInputMethod interface.
    public String getLayerName() {
        return _wrappedInput.getLayerName();
    }

    // Inherits Javadoc from LayerInputMethod interface.
    public LayerDataFile getFile() {
        return _wrappedInput.getFile();
    }

    // Inherits Javadoc from LayerInputMethod interface.
    public LatLonRect getExtents() {
        return _wrappedInput.getExtents();
    }

    // Inherits Javadoc from LayerInputMethod interface.
    public Element getMarshalledData() {
        return _wrappedInput.getMarshalledData();
    }

    // Inherits Javadoc from LayerInputMethod interface.
    public Icon getIcon(boolean open) {
        return _wrappedInput.getIcon(open);
    }

    // Inherits Javadoc from LayerInputMethod interface.
    public LayerMetadata getMetadata() throws IOException {
        return _wrappedInput.getMetadata();
    }

    // Inherits Javadoc from LayerInputMethod interface.
    public ServerInfo getServerInfo() {
        return _wrappedInput.getServerInfo();
    }

    // Inherits Javadoc from LayerInputMethod interface.
    public void close() {
        // Closing the wrapper closes the wrapped source.
        _wrappedInput.close();
    }

    // Inherits Javadoc from LayerInputMethod interface.
    public boolean hasOutputMethod() {
        return _wrappedInput.hasOutputMethod();
    }

    // Inherits Javadoc from LayerInputMethod interface.
    public LayerOutputMethod getOutputMethod() {
        return _wrappedInput.getOutputMethod();
    }

    // Inherits Javadoc from DatabaseLayerInputMethod interface.
    public int getFieldCount() throws IOException {
        // Subclasses that add fields override this together with getFieldInformation, so counts
        // and indices stay consistent.
        return _wrappedInput.getFieldCount();
    }

    // Inherits Javadoc from DatabaseLayerInputMethod interface.
    public FieldInformation getFieldInformation(int index)
        throws IOException
    {
        return _wrappedInput.getFieldInformation(index);
    }

    // Inherits Javadoc from ShapeLayerInputMethod interface.
    public ShapeType getShapeType() {
        return _wrappedInput.getShapeType();
    }

    // Inherits Javadoc from ShapeLayerInputMethod interface.
    public boolean hasMoreRecords() throws IOException {
        return _wrappedInput.hasMoreRecords();
    }

    // Inherits Javadoc from ShapeLayerInputMethod interface.
    public int getRecordCount() {
        // A negative count, meaning the size is unknown, passes through unchanged.
        return _wrappedInput.getRecordCount();
    }

    // Inherits Javadoc from ShapeLayerInputMethod interface.
    public ShapeRecord nextRecord() throws IOException {
        // Records come from the wrapped source unchanged. Subclasses override this to reshape
        // them.
        return _wrappedInput.nextRecord();
    }

    // Inherits Javadoc from ShapeLayerInputMethod interface.
    public void addRecordInputListener(RecordInputListener l) {
        // Listeners are registered on the wrapped source. Records they receive come straight from
        // it and do not pass through this wrapper's nextRecord.
        _wrappedInput.addRecordInputListener(l);
    }

    // Inherits Javadoc from ShapeLayerInputMethod interface.
    public void removeRecordInputListener(RecordInputListener l) {
        _wrappedInput.removeRecordInputListener(l);
    }

}
