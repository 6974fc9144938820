/*
 * Holds a named, described list of record indices for one DatabaseLayer. It can be built from a
 * collection or read from a JDOM element, and marshal writes it back out. Changes to name,
 * description and records are reported to PropertyChangeListeners under the three property-name
 * constants. setRecords also appends a localized marker to the description, once. Each instance
 * registers as a DatabaseListener on its layer when built, so records deleted from the database
 * are dropped and the rest renumbered. dispose and unDispose remove and restore that registration.
 */
package edu.sydario.myworld.selection;

import edu.sydario.myworld.event.DatabaseEvent;
import edu.sydario.myworld.event.DatabaseListener;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.layer.DatabaseLayer;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.NonnegativeIntegerSet;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

import org.jdom.Element;

public class Selection implements DatabaseListener, SelectionSource
{
    public static final String NAME_PROPERTY          = "name";
    public static final String DESCRIPTION_PROPERTY   = "description";
    public static final String LISTED_RECORDS_PROPERTY   = "listedRecords";
    
    private final static String MODIFIED_STRING = I18n.getString ("selection.modifiedstring");
    
    private static int _selectionCounter = 1;
    
    /**
     * Returns the current value and then increments the shared counter, so calls yield 1, 2, 3 and
     * so on across all selections.
     */
    static public Integer getCounter()
    {
        return new Integer (_selectionCounter++);
    }
    
    /**
     * Every selection reports this same fixed color.
     */
    private final static Color SELECTION_COLOR = new Color (255, 255, 102);
    
    private DatabaseLayer   _layer;
    
    private IntegerList     _records;
    
    private String          _name;
    private String          _description;
    
    private PropertyChangeSupport _propertySupport = new PropertyChangeSupport (this);
    
    /* constructors */

    public Selection (SelectionSource layer, String name, String description, 
        IntegerCollection records)
    {
        // The layer comes from the source, so a Selection, itself a SelectionSource, can seed
        // another on the same layer.
        _layer = layer.getLayer ();
        _records = new IntegerList (records);
        _name = name;
        _description = description;
        
        _layer.addDatabaseListener (this);
    }
    
    public Selection (SelectionSource layer, Element element)
    {
        _layer = layer.getLayer ();
        
        _name = JDOMUtils.getChildContentAsString (element, NAME_PROPERTY, "");
        _description = JDOMUtils.getChildContentAsString 
            (element, DESCRIPTION_PROPERTY, "");

        Element recordList = element.getChild (LISTED_RECORDS_PROPERTY);

        // Two stored forms are accepted. If listedRecords has no text of its own, each child
        // element holds one record, and an unreadable child becomes -1. Otherwise the element's
        // text is parsed as an integer collection.
        if (recordList.getText().trim().equals (""))
        {            
            List recordElements = recordList.getChildren ();
            _records = new IntegerList (recordElements.size());
            for (int r = 0; r < recordElements.size(); r++)
            {
                _records.add (JDOMUtils.getContentAsint 
                    ((Element) recordElements.get (r), -1));
            }
        }
        else
        {
            _records = new IntegerList (JDOMUtils.getContentAsIntegerCollection 
                (recordList));
        }
        
        _layer.addDatabaseListener (this);
    }
    
    /* marshaling */
    
    public Element marshal (Element element)
    {
        // The three children are appended to the caller's element, which is then returned.
        element.addContent (JDOMUtils.createElement (NAME_PROPERTY, _name));
        element.addContent (JDOMUtils.createElement (DESCRIPTION_PROPERTY, _description));        
        element.addContent (JDOMUtils.createElement (LISTED_RECORDS_PROPERTY, _records)); 
        
        return element;
    }
    
    /* getters and setters */
    
    public String getName()
    {
        return _name;
    }
    
    public void setName (String name) 
    {
        String oldName = _name;
        _name = name;
        // PropertyChangeSupport drops the event when the old and new names are equal and non-null.
        _propertySupport.firePropertyChange (NAME_PROPERTY, oldName, name);
    }
    
    public String getDescription()
    {
        return _description;
    }
    
    public void setDescription (String description) 
    {
        String oldDescription = _description;
        _description = description;
        _propertySupport.firePropertyChange (DESCRIPTION_PROPERTY, oldDescription, 
            description);
    }
    
    /* color */
    
    public Color getSelectionColor ()
    {
        return SELECTION_COLOR;
    }
    
    /* records */
    
    public boolean isEmpty()
    {
        return _records.size() == 0;
    }
    
    /*
     * returns the number of records in the selection.
     */
    
    public int getRecordCount()
    {
        return _records.size();
    }
    
    /*
     * returns true if a record is in the selection, false otherwise
     */
    
    public boolean containsRecord (int record)
    {
        return _records.contains (record);
    }
        
    /*
     * sets the indices
     */
    
    public void setRecords (IntegerCollection records)
    {
        // Because the old value is null, PropertyChangeSupport always fires the records event,
        // even when the new records equal the old ones.
        Object oldRecords = null;
        _records = new IntegerList (records);   
        
        // The marker is appended only if it is not already at the end, so repeated setRecords
        // calls add it once. A description D becomes D, a space, then the marker. This fires a
        // description change before the records change.
        if (!_description.endsWith (MODIFIED_STRING))
        {
            setDescription (_description + " " + MODIFIED_STRING);
        }
        
        _propertySupport.firePropertyChange (LISTED_RECORDS_PROPERTY, oldRecords, records);
    }
    
    public NonnegativeIntegerSet getRecordSet ()
    {
        return _records.toSet();
    }

    /**
     * After dispose, database deletions no longer renumber this selection's records until
     * unDispose re-registers it.
     */
    public void dispose ()
    {        
        _layer.removeDatabaseListener (this);
    }
    
    void unDispose ()
    {     
        _layer.addDatabaseListener (this);
    }
    
    public String toString ()
    {
        return _name;
    }
    
    /* handling of equals */
    
    public boolean equals (Object other)
    {
        if (other == null || !(other instanceof Selection))
        {
            return false;
        }
        
        Selection test = (Selection) other;
        // Layers are compared by identity and the other fields by equals. This makes
        // LayerSelectionsPanel treat content-equal selections as the same.
        return test._layer == _layer && test._records.equals (_records) &&
            test._name.equals (_name) && test._description.equals (_description);
    }
    
    /* event handling */
    
    public void addPropertyChangeListener (PropertyChangeListener listener)
    {
        _propertySupport.addPropertyChangeListener (listener);
    }
    
    public void removePropertyChangeListener (PropertyChangeListener listener)
    {
        _propertySupport.removePropertyChangeListener (listener);
    }
    
    /*
     * respond to changes by adjusting records
     */

    public void fieldsChanged (DatabaseEvent event) {}
    
    public void recordsChanged (DatabaseEvent event) 
    {        
        // For DELETE events the event's indices are treated as deleted rows. Matching records are
        // removed and records above each index move down by one. Example: records 3, 5, 8 with 5
        // deleted become 3, 7.
        if (event.getType() == DatabaseEvent.DELETE)
        {
            IntegerCollection deleted = event.getRecordIndices();
            // Deleted indices are walked from last to first. For ascending indices, each
            // comparison then sees records still numbered as before that deletion. Example:
            // deleting 5 and 8 from records 3, 6, 9 handles 8 first (9 becomes 8), then 5 (8
            // becomes 7, 6 becomes 5), giving 3, 5, 7.
            for (int d = deleted.size() - 1; d >= 0; d--)
            {
                // Records are walked from the end, so removeElementAt never shifts an entry that
                // has not yet been checked.
                for (int r = _records.size() - 1; r >= 0; r--)
                {
                    if (_records.get (r) > deleted.get (d))
                    {
                        _records.set (r, _records.get (r) - 1);
                    }
                    else if (_records.get (r) == deleted.get (d))
                    {
                        _records.removeElementAt (r);
                    }
                }
            }
        }
    }
    
    /* SelectionSource methods */
    
    public String getSourceName ()
    {        
        return getName();
    }
    
    public DatabaseLayer getLayer()
    {
        return _layer;
    }
    
    public IntegerCollection getRecords()
    {
        return _records;
    }
    
    public LatLonRect getExtents()
    {
        // Extents are computed by the layer over exactly this selection's record indices.
        return _layer.getExtents (_records);
    }
}
