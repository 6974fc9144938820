package edu.sydario.myworld.database.maps;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.stats.FieldStatistics;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;
import javax.swing.event.EventListenerList;
import javax.swing.table.AbstractTableModel;

import org.jdom.Element;

/**
 * The abstract base class for data maps, which allow values for data elements to
 * be transformed for intepretation as values for geographic areas at drawing time.
 * Data maps define objects that are meant to be an intermediate value between the
 * data values of a demo-graphic overlay and the actual display of those values on
 * a map. 
 */
public abstract class DataMap extends AbstractTableModel implements Cloneable {
    
    public static final String VALUE_FILTER_PROPERTY = "mapValueFilter";
    public static final String VALUE_FACTORY_PROPERTY = "mapValueFactory";
    
    private final MapResultType _resultType;
    private PropertyChangeSupport _propertySupport;
    private MapValueFilter _valueFilter;
    private MapValueFactory _valueFactory;
    
    /**
     * @param resultType The result type for the data map. 
     */
    public DataMap(MapResultType resultType) {
        super();
        
        _resultType = resultType;
        _propertySupport = new PropertyChangeSupport(this);
        // The result type is queried here, so it must be non-null. Every map starts with the
        // type's default factory and filter.
        _valueFactory = _resultType.getDefaultValueFactory();
        _valueFilter = _resultType.getDefaultValueFilter();
    }
    
    /**
     * Returns the overall result type of the map. 
     */
    public MapResultType getResultType() {
        return _resultType;
    }
    
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _propertySupport.addPropertyChangeListener(listener);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _propertySupport.removePropertyChangeListener(listener);
    }
    /**
     * Returns the support object for this map that is used to notify listeners
     * of changes to bean properties. 
     */
    protected PropertyChangeSupport getPropertySupport() {
        return _propertySupport;
    }
    
    /**
     * The filter that is used to calculate the filtered value to be passed to the value
     * factory for these maps.
     */
    public MapValueFilter getValueFilter() {
        return _valueFilter;
    }
    
    /**
     * Set the value filter used by this map.
     */
    public void setValueFilter(MapValueFilter filter) {
        // The filter must be non-null because equals is called on it. Listeners are notified only
        // when the filter actually differs.
        if (!filter.equals(_valueFilter)) {
            MapValueFilter oldFilter = _valueFilter;
            _valueFilter = filter;
            _propertySupport.firePropertyChange(VALUE_FILTER_PROPERTY, oldFilter, filter);
        }
    }
    
    /**
     * The factory that is used to produce the map result values that are then used by the
     * graphic marker to draw on the screen.
     */
    public MapValueFactory getValueFactory() {
        return _valueFactory;
    }
    
    /**
     * Set the value factory used by this map.
     */
    public void setValueFactory(MapValueFactory factory) {
        // Same rule as the filter: non-null, and an event fires only on a real change.
        if (!factory.equals(_valueFactory)) {
            MapValueFactory oldFactory = _valueFactory;
            _valueFactory = factory;
            _propertySupport.firePropertyChange(VALUE_FACTORY_PROPERTY, oldFactory, factory);
        }
    }
    
    /**
     * Set the field information & statistics of the field that that map is drawn from.  Note that
     * this must be done *before* calling any methods on the model for it to work property.
     */
    public abstract void setFieldInformation(FieldInformation fieldInfo, FieldStatistics fieldStats);
    
    /**
     * Returns the number of discrete classes used by this map.
     */
    public abstract int getClassCount();
    
    /**
     * Returns the map result for the given demo-graphic datum value, or null if value
     * does not have an associated result.
     */
    public abstract Object mapDatum(Object datum);
    
    /**
     * Returns a UI component that can be used to edit this map's parameters.
     */
    public abstract JComponent getEditor();

    /**
     * Returns true if the specified row in the model represents a special value instead
     * of a numeric range.
     */
    public abstract boolean isMissingValueRow(int rowNum);
    
    /**
     * Marshals the factory and value filter for use by the subclass's marshal() method. 
     */
    public Element marshal(Element mapElement) {
        // The child element names are the property names, which unmarshal looks up again.
        mapElement.addContent(getResultType().marshalValueFilter(getValueFilter(), new Element(DataMap.VALUE_FILTER_PROPERTY)));
        mapElement.addContent(getResultType().marshalValueFactory(getValueFactory(), new Element(DataMap.VALUE_FACTORY_PROPERTY)));
        return mapElement;
    }
    
    /**
     * A missing child resets to the type's default instead of keeping the current value. The
     * setters fire events only when that changes something.
     */
    public void unmarshal(Element mapElement) {
        if (mapElement.getChild(VALUE_FILTER_PROPERTY) != null) {
            Element valueFilterElement = mapElement.getChild(VALUE_FILTER_PROPERTY);
            setValueFilter(getResultType().unmarshalValueFilter(valueFilterElement));
        } else {
            setValueFilter(getResultType().getDefaultValueFilter());
        }
        if (mapElement.getChild(VALUE_FACTORY_PROPERTY) != null) {
            Element valueFactoryElement = mapElement.getChild(VALUE_FACTORY_PROPERTY);
            setValueFactory(getResultType().unmarshalValueFactory(valueFactoryElement));
        } else {
            setValueFactory(getResultType().getDefaultValueFactory());
        }
    }
    
    /**
     * Clone this map, but do some additional things:
     * 
     *   install a new listener list for this map
     *   install a new property support object for this map                               
     */
    public Object clone() {
        try {
            // This is a shallow copy: the result type, filter and factory objects are shared with
            // the original.
            DataMap clonedDataMap = (DataMap) super.clone();
            // A fresh table listener list keeps table events on the clone from reaching the
            // original's listeners.
            clonedDataMap.listenerList = new EventListenerList();
            // The new support object uses the clone as event source and starts with no property
            // listeners.
            clonedDataMap._propertySupport = new PropertyChangeSupport(clonedDataMap);
            return clonedDataMap;
        } catch (CloneNotSupportedException e) {
            // can't happen.
            InternalError ie = new InternalError("this should never happen");
            ie.initCause(e);
            throw ie;
        }
    }
}
