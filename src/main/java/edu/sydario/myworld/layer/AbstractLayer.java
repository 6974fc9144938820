/*
 * Holds the state common to all layers and reports changes through a PropertyChangeSupport.
 * initialize or setInputMethod loads the name, extents, metadata and server info from the input
 * method. The setters then change that state, fire a property event only when the value really
 * changes, and call modifiedNotify when the change must be saved. A modification counter drives
 * needsSaving, and the registered views are invalidated when scale limits change. Frames
 * registered with the layer are closed on dispose, along with the input method, while marshal and
 * unmarshal persist the name, the locked flag and the two scale limits.
 */
package edu.sydario.myworld.layer;

import edu.sydario.myworld.geom.CalculationMethod;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.window.OpaqueFrame;
import edu.sydario.myworld.util.window.OpaqueFrameObserver;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * An abstract base class for building layer implementations. This
 * implements a basic {@link Layer}, storing information like its
 * metadata, locked-state, name and extents.
 *
 * @see edu.sydario.myworld.layer.Layer
 */
public abstract class AbstractLayer implements Layer, OpaqueFrameObserver
{
    /**
     * Set only at the end of dispose.
     */
    protected boolean _isDisposed = false;

    private LayerInputMethod _source;
    private LatLonRect _extents;
    private boolean _isLocked = false;
    private String _name;
    private LayerMetadata _metadata;
    private ServerInfo _serverInfo;

    private boolean _inMapview = false;
    /**
     * Null means no limit for that scale bound; marshal then writes no element, and unmarshal
     * restores null when the element is absent.
     */
    private Number _minScale = null;
    private Number _maxScale = null;

    private CalculationMethod _calculationMethod = CalculationMethod.DEFAULT;

    // if the modification count is greater than zero, the layer needs saving.
    private int _modCount = 0;

    /**
     * Views added by viewCreated; invalidate walks this list, so only registered views hear about
     * scale changes.
     */
    private List _views = new MyArrayList(2);

    /**
     * Frames closed by dispose; an entry leaves the list when its frame reports being closed or
     * when dispose removes it.
     */
    private List _associatedFrames = new MyArrayList(2);

    protected final PropertyChangeSupport _propertySupport = new PropertyChangeSupport(this);

    protected AbstractLayer() { }
    
    /**
     * Reads the source's values once; setInputMethod repeats the same reads for a new source.
     * Neither fires property events or calls modifiedNotify.
     */
    protected void initialize(final LayerInputMethod source) throws IOException
    {
        _source = source;
        _extents = _source.getExtents();
        _name = _source.getLayerName();
        _metadata = _source.getMetadata();
        _serverInfo = _source.getServerInfo();
    }

    public String toString()
    {
        return getName();
    }

    ////////////////////////////////////////////////////////////////////////////
    // edu.sydario.myworld.layer.Layer implementation

    // -------- extents --------

    public LatLonRect getExtents()
    {
        return _extents;
    }

    protected void setExtents(final LatLonRect extents)
    {
        _extents = extents;
    }

    public Projection getContentProjection()
    {
        return null;
    }

    // -------- generic layer stuff --------

    public LayerInputMethod getInputMethod()
    {
        return _source;
    }

    public void setInputMethod(final LayerInputMethod source) throws IOException
    {
        _source = source;
        _extents = _source.getExtents();
        _name = _source.getLayerName();
        _metadata = _source.getMetadata();
        _serverInfo = _source.getServerInfo();
    }

    public boolean isLocked()
    {
        return _isLocked;
    }

    public void setLocked(final boolean newLocked)
    {
        final boolean oldLocked = isLocked();
        // Only a real change fires LOCKED_PROPERTY; locking does not call modifiedNotify.
        if (newLocked != oldLocked)
        {
            _isLocked = newLocked;
            _propertySupport.firePropertyChange(LOCKED_PROPERTY, oldLocked, newLocked);
        }
    }

    public String getName()
    {
        return _name;
    }

    public void setName(final String newName)
    {
        final String oldName = _name;
        // newName must be non-null, since equals is called on it; an unchanged name fires nothing
        // and does not mark the layer modified.
        if (! newName.equals(oldName))
        {
            _name = newName;
            _propertySupport.firePropertyChange(NAME_PROPERTY, oldName, newName);
            modifiedNotify();
        }
    }

    public LayerMetadata getMetadata()
    {
        return _metadata;
    }

    public void setMetadata(final LayerMetadata metadata)
    {
        // Null-aware comparison: null to null is no change, null to a value or a value to null is
        // a change, and otherwise equals decides.
        if (_metadata == null ? (metadata != null) : !_metadata.equals(metadata))
        {
            final LayerMetadata oldMetadata = _metadata;
            _metadata = metadata;
            _propertySupport.firePropertyChange(METADATA_PROPERTY, oldMetadata, metadata);
            modifiedNotify();
        }
    }

    public ServerInfo getServerInfo()
    {
        return _serverInfo;
    }

    // -------- mapview-specific stuff --------

    public boolean inMapview()
    {
        return _inMapview;
    }

    public void setInMapview(final boolean inMapview)
    {
        if (inMapview != _inMapview)
        {
            final boolean oldInMapview = _inMapview;
            _inMapview = inMapview;
            _propertySupport.firePropertyChange(IN_MAPVIEW_PROPERTY, oldInMapview, inMapview);
        }
    }

    public Number getMinimumScale()
    {
        return _minScale;
    }

    public void setMinimumScale(final Number minScale)
    {
        // Same null-aware comparison as for metadata. A changed limit fires its event, marks the
        // layer modified and invalidates every registered view.
        if (_minScale == null ? (minScale != null) : !_minScale.equals(minScale)) 
        {
            final Number oldMinScale = _minScale;
            _minScale = minScale;
            _propertySupport.firePropertyChange(MINIMUM_SCALE_PROPERTY, oldMinScale, minScale);
            modifiedNotify();

            // tell the views to index this layer differently
            invalidate();
        }
    }

    public Number getMaximumScale()
    {
        return _maxScale;
    }

    public void setMaximumScale(final Number maxScale)
    {
        if (_maxScale == null ? (maxScale != null) : !_maxScale.equals(maxScale)) 
        {
            final Number oldMaxScale = _maxScale;
            _maxScale = maxScale;
            _propertySupport.firePropertyChange(MAXIMUM_SCALE_PROPERTY, oldMaxScale, maxScale);
            modifiedNotify();

            // tell the views to index this layer differently
            invalidate();
        }
    }

    public CalculationMethod getCalculationMethod()
    {
        return _calculationMethod;
    }

    public void setCalculationMethod(final CalculationMethod method)
    {
        // Fires no event and does not call modifiedNotify; marshal does not store this value.
        _calculationMethod = method;
    }

    // -------- needs_saving_support --------

    public boolean needsSaving()
    {
        return _modCount > 0;
    }
    
    public void modifiedNotify()
    {
        // Example: three edits raise the count to 3, but NEEDS_SAVING_PROPERTY (false to true)
        // fires only on the first. The counter keeps growing until savedNotify.
        _modCount++;
        if (_modCount == 1)
            _propertySupport.firePropertyChange(NEEDS_SAVING_PROPERTY, false, true);
    }
    
    public void savedNotify()
    {
        // Resets the count to zero and fires the true-to-false event once; calling it when nothing
        // changed fires nothing.
        if (_modCount > 0)
        {
            _modCount = 0;
            _propertySupport.firePropertyChange(NEEDS_SAVING_PROPERTY, true, false);
        }
    }

    // -------- view_support --------

    public void viewCreated(final LayerView view)
    {
        _views.add(view);
    }

    public void viewDisposed(final LayerView view)
    {
        _views.remove(view);
    }

    public void invalidate()
    {
        // Calls invalidateView on each currently registered view in list order.
        for (int i = 0; i < _views.size(); i++)
            ((LayerView) _views.get(i)).invalidateView();
    }

    // -------- marshalling --------

    public Element marshal(final Element element)
    {
        // Stores the name as an attribute and the other values as child elements named by the
        // property constants; unmarshal reads them back with the same keys.
        JDOMUtils.setAttribute(element, NAME_PROPERTY, _name);
        element.addContent(JDOMUtils.createElement(LOCKED_PROPERTY, _isLocked));
        if (_minScale != null)
            element.addContent(JDOMUtils.createElement(MINIMUM_SCALE_PROPERTY, _minScale.doubleValue()));
        if (_maxScale != null)
            element.addContent(JDOMUtils.createElement(MAXIMUM_SCALE_PROPERTY, _maxScale.doubleValue()));
        return element;
    }

    public void unmarshal(final Element element)
    {
        // A missing name keeps the current one, a missing locked flag becomes false, and missing
        // scales become null. No events fire and the modification count is untouched.
        _name = JDOMUtils.getAttribute(element, NAME_PROPERTY, _name);
        _isLocked = JDOMUtils.getChildContentAsboolean(element, LOCKED_PROPERTY, false);
        _minScale = JDOMUtils.getChildContentAsDouble(element, MINIMUM_SCALE_PROPERTY, null);
        _maxScale = JDOMUtils.getChildContentAsDouble(element, MAXIMUM_SCALE_PROPERTY, null);
    }

    // -------- lifecycle stuff --------

    public void dispose()
    {
        // Frames are removed through the iterator. Detaching this observer before close keeps any
        // closed notification from the frame away from notifyFrameClosed, which would otherwise
        // remove from _associatedFrames while this loop iterates it.
        Iterator iter = _associatedFrames.iterator();
        while (iter.hasNext())
        {
            OpaqueFrame frame = (OpaqueFrame) iter.next();
            frame.removeObserver(this); // expecting no asksClose
            frame.close();
            iter.remove();
        }

        // The input method is closed after the frames, and the disposed flag is set last.
        _source.close();
        _isDisposed = true;
    }

    public boolean isDisposed()
    {
        return _isDisposed;
    }

    /**
     * Registering as an observer lets notifyFrameClosed drop the frame from the list when it
     * closes on its own.
     */
    public void registerAssociatedFrame(final OpaqueFrame frame)
    {
        _associatedFrames.add(frame);
        frame.addObserver(this);
    }

    // -------- property_support stuff --------

    public void addPropertyChangeListener(final PropertyChangeListener l)
    {
        _propertySupport.addPropertyChangeListener(l);
    }
    
    public void removePropertyChangeListener(final PropertyChangeListener l)
    {
        _propertySupport.removePropertyChangeListener(l);
    }

    ////////////////////////////////////////////////////////////////////////////
    // edu.sydario.myworld.util.window.OpaqueFrameObserver implementation

    // ask_to_close_frame_stuff
    public boolean allowFrameClosing(final OpaqueFrame frame)
    {
        // Never vetoes a frame closing.
        return true;
    }
    
    // frame_closed_stuff
    public void notifyFrameClosed(final OpaqueFrame frame)
    {
        _associatedFrames.remove(frame);
    }
}
