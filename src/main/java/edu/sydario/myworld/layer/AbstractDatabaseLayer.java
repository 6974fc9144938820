/*
 * Supplies the database side of a layer on top of AbstractLayer. initialize copies the input
 * method's field descriptions into a local array. It also creates the DatabaseSupport that fires
 * field events, and the SelectionList whose structure changes mark the layer modified. Field edits
 * go through that array, fire a field event and then call modifiedNotify, so both database
 * listeners and the needs-saving state see every field change. Records and values are read-only
 * here: the allow methods answer false and the matching mutators throw, so subclasses override
 * both together. initialize must run before the other methods, because they read the fields it
 * sets.
 */
package edu.sydario.myworld.layer;

import edu.sydario.myworld.app.window.PopupFrameManager;
import edu.sydario.myworld.database.DatabaseCollection;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.event.DatabaseEvent;
import edu.sydario.myworld.event.DatabaseListener;
import edu.sydario.myworld.event.DatabaseSupport;
import edu.sydario.myworld.event.ListStructureEvent;
import edu.sydario.myworld.event.ListStructureListener;
import edu.sydario.myworld.layer.io.DatabaseLayerInputMethod;
import edu.sydario.myworld.selection.SelectionList;
import edu.sydario.myworld.util.IntegerCollection;

import java.io.IOException;
import java.util.List;

import org.jdom.Element;

/**
 * A helper class for building layers that implement {@link
 * DatabaseLayer}. It stores the specified {@link
 * DatabaseLayerInputMethod}, its field information, a {@link
 * DatabaseSupport} instance and the layer's selections.
 *
 * @see edu.sydario.myworld.layer.AbstractLayer
 * @see edu.sydario.myworld.layer.DatabaseLayer
 */
public abstract class AbstractDatabaseLayer
        extends AbstractLayer
        implements DatabaseLayer
{
    /**
     * Set to the same object as the base class's input method, but kept with its database type so
     * field queries need no cast.
     */
    protected DatabaseLayerInputMethod _source;
    /**
     * Field descriptions in column order; index i here is the field index reported in every field
     * event.
     */
    protected FieldInformation[] _fields;
    protected DatabaseSupport _databaseSupport;
    protected SelectionList _selections;

    protected AbstractDatabaseLayer()
    {
        super();
    }

    /**
     * Base state (name, extents, metadata, server info) is loaded first. The field array is then
     * filled once from the source, and setInputMethod does not refill it.
     */
    protected void initialize(final DatabaseLayerInputMethod source) throws IOException
    {
        super.initialize(source);

        _source = source;

        final int fieldCount = source.getFieldCount();
        _fields = new FieldInformation[fieldCount];
        for (int i = 0; i < fieldCount; i++)
            _fields[i] = source.getFieldInformation(i);

        _databaseSupport = new DatabaseSupport(this);

        _selections = new SelectionList(this);
        // Any structure change reported by the selection list calls modifiedNotify, so it counts
        // toward needsSaving.
        _selections.addListStructureListener(new ListStructureListener()
        {
            public void listStructureChanged(final ListStructureEvent e)
            {
                modifiedNotify();
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////
    // edu.sydario.myworld.layer.DatabaseLayer implementation

    public void setInputMethod(final DatabaseLayerInputMethod source) throws IOException
    {
        // The base call reloads extents, name, metadata and server info from the new source; the
        // field array keeps the descriptions read in initialize.
        super.setInputMethod(source);
        _source = source;
    }

    public SelectionList getSelections()
    {
        return _selections;
    }

    public Element marshal(final Element element)
    {
        final Element parent = super.marshal(element);

        // Selections are written as a child named selections after the base layer content, and
        // unmarshal looks them up by that name.
        parent.addContent(_selections.marshal(new Element("selections")));

        return parent;
    }

    public void unmarshal(final Element parent)
    {
        super.unmarshal(parent);

        Element element = parent.getChild("selections");
        // If there is no selections child, an empty element is passed instead, so the selection
        // list is always unmarshalled.
        if (element == null) element = new Element("selections");

        _selections.unmarshal(element);
    }

    public void dispose()
    {
        super.dispose();

        // The base dispose has already closed associated frames and the input method; this also
        // closes the popup frame the manager holds for this layer.
        PopupFrameManager.getInstance().closePopupFrame(this);
    }

    ////////////////////////////////////////////////////////////////////////////
    // edu.sydario.myworld.database.Database implementation

    // -------- database_listener_support --------

    public void addDatabaseListener(final DatabaseListener listener)
    {
        _databaseSupport.addListener(listener);
    }

    public void removeDatabaseListener(final DatabaseListener listener)
    {
        _databaseSupport.removeListener(listener);
    }

    public void setFieldsAreAdjusting(final boolean adjusting)
    {
        _databaseSupport.setFieldsAreAdjusting(adjusting);
    }

    public void setRecordsAreAdjusting(final boolean adjusting)
    {
        _databaseSupport.setRecordsAreAdjusting(adjusting);
    }

    // -------- fields --------

    public int getFieldCount()
    {
        return _fields.length;
    }

    public FieldInformation getFieldInformation(final int i)
    {
        return _fields[i];
    }

    public void setFieldInformation(final int i, final FieldInformation field)
    {
        _fields[i] = field;
        // The array is updated before the event fires, so listeners read the new value.
        _databaseSupport.fireFieldChanged(DatabaseEvent.UPDATE, i);
        modifiedNotify();
    }

    public int getFieldIndex(final Object columnId)
    {
        // Scans from index 0 and returns the first match, or -1 when no entry equals columnId,
        // which includes an empty array.
        for (int i = 0; i < _fields.length; i++)
            if (_fields[i].equals(columnId)) return i;
        return -1;
    }

    /**
     * Valid indexes run from 0 to the current count inclusive, and an index equal to the count
     * appends. Example: fields A,B,C with index 1 copy A, shift B,C to slots 2 and 3, and place
     * the new field at 1, giving A,new,B,C. The INSERT event then names index 1.
     */
    protected int addField(final FieldInformation field, final int index)
    {
        FieldInformation[] f = _fields;
        _fields = new FieldInformation[f.length + 1];
        System.arraycopy(f, 0, _fields, 0, index);
        System.arraycopy(f, index, _fields, index + 1, f.length - index);
        _fields[index] = field;

        _databaseSupport.fireFieldChanged(DatabaseEvent.INSERT, index);
        modifiedNotify();

        return index;
    }

    /**
     * Removes one slot and closes the gap. Example: A,B,C,D with index 1 copies A, then numToEnd
     * is 4-1-1=2, so C and D move to slots 1 and 2, giving A,C,D. The DELETE event names index 1
     * and B is returned. The guards skip a copy when nothing lies before or after the index.
     */
    public FieldInformation deleteField(final int index)
    {
        final FieldInformation field = _fields[index];

        final FieldInformation[] f = new FieldInformation[_fields.length - 1];
        if (index > 0)
            System.arraycopy(_fields, 0, f, 0, index);
        final int numToEnd = _fields.length - index - 1;
        if (numToEnd > 0)
            System.arraycopy(_fields, index + 1, f, index, numToEnd);
        _fields = f;

        _databaseSupport.fireFieldChanged(DatabaseEvent.DELETE, index);
        modifiedNotify();

        return field;
    }

    // -------- records --------

    public boolean allowAddRecord()
    {
        // A subclass that supports adding records overrides this together with addRecord, which
        // otherwise throws.
        return false;
    }

    public int addRecord(final List newValues)
    {
        throw new UnsupportedOperationException("addRecord not implemented");
    }

    /**
     * Paired with deleteRecord, which throws unless overridden.
     */
    public boolean allowDeleteRecord()
    {
        return false;
    }

    public void deleteRecord(final int recordIndex)
    {
        throw new UnsupportedOperationException("deleteRecord not implemented");
    }

    // -------- values --------

    public boolean allowSetValue(final int recordIndex, final int fieldIndex)
    {
        // Answers false for every cell; setValue throws unless overridden with it.
        return false;
    }

    public void setValue(final int recordIndex, final int fieldIndex, final Object value)
    {
        throw new UnsupportedOperationException("setValue not implemented");
    }

    ////////////////////////////////////////////////////////////////////////////
    // edu.sydario.myworld.selection.SelectionSource implementation

    public String getSourceName()
    {
        return getName();
    }

    public DatabaseLayer getLayer()
    {
        return this;
    }

    public IntegerCollection getRecords()
    {
        // Returns a new collection covering every record of this layer on each call.
        return new DatabaseCollection.AllRecords(this);
    }        
}
