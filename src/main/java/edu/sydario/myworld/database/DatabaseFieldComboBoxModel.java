package edu.sydario.myworld.database;

import edu.sydario.myworld.event.DatabaseEvent;
import edu.sydario.myworld.event.DatabaseListener;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;
import edu.sydario.myworld.util.MyArrayListComboBoxModel;
import edu.sydario.myworld.util.gui.InternalComboBoxModel;

/**
 * A ComboBoxModel that automatically maintains the fields of a database.
 *
 */
public final class DatabaseFieldComboBoxModel extends MyArrayListComboBoxModel
                                              implements DatabaseListener,
                                                         InternalComboBoxModel
{
  /**
   * The Database whose fields this model maintains
   */
  private Database _database;

  /**
   * The object representing no field; this is by default null
   */
  private Object _noFieldObject;

  /**
   * Whether to display hidden fields
   */
  private boolean _showHiddenFields;

  /**
   * The ListFilter used to filter fields
   */
  private ListFilter _filter;


  /**
   * The string representing no field
   */
  public static final transient String NO_FIELD_STRING = I18n.getString("database.nullfield.name");


  /**
   * Constructs a DatabaseFieldComboBoxModel for the specified Database
   *
   * @param database the Database whose fields to model in this ComboBoxModel
   */
  public DatabaseFieldComboBoxModel (Database database) {
    super();
    _database = database;
    _noFieldObject = null;
    _showHiddenFields = false;

    // The fields are read here, but database events are listened to only between addNotify and
    // removeNotify.
    readFields(_database);

    if (size() > 0) {
      setSelectedItem(get(0));
    }
  }


  /**
   * @return the object used to represent no field in this combo box model; this is null by default,
   * and can be set to any object (typically a string or ResultType)
   */
  public Object getNoFieldObject () {
    return _noFieldObject;
  }


  /**
   * Sets the object to use to represent no field in this combo box model; this is null by default,
   * and can be set to any object (typically a string or ResultType)
   */
  public void setNoFieldObject (Object obj) {
    Object oldNoFieldObj = _noFieldObject;
    // While the no-field object is non-null, it always occupies index 0, ahead of all fields.
    if (oldNoFieldObj != null) {
      if (obj != null) {
        set(0, obj);
      }
      else {
        remove(0);
      }
    }
    else {
      // Going from null to null changes nothing, so it returns before any selection logic.
      if (obj == null) {
        return;
      }
      add(0, obj);
    }
    _noFieldObject = obj;

    if (getSelectedItem() != null) {
      // The comparison is by identity. The selection follows the new object only when the old
      // no-field object was selected; with a null obj the selection becomes null.
      if (getSelectedItem() == oldNoFieldObj) {
        setSelectedItem(obj);
      }
    }
  }


  /**
   * Returns <code>true</code> if hidden fields (fields that are not visible in a DatabaseTable) are displayed,
   * and <code>false</code> otherwise.
   */
  public boolean getShowHiddenFields () {
    return _showHiddenFields;
  }


  /**
   * Sets whether hidden fields (fields that are not visible in a DatabaseTable) are displayed, and <code>false</code> otherwise
   */
  public void setShowHiddenFields (boolean showHid) {
    if (showHid != _showHiddenFields) {
      _showHiddenFields = showHid;
      readFields(_database);
      fireListData(0, 0, size() - 1);
    }
  }


  /**
   * @return the ListFilter that filters fields in this model, or null if none
   */
  public ListFilter getFilter () {
    return _filter;
  }


  /**
   * Sets the ListFilter to filter fields in this model; the filter receive
   * FieldInformation objects.
   */
  public void setFilter (ListFilter f) {
    _filter = f;
    readFields(_database);
    fireListData(0, 0, size() - 1);
  }


  /**
   * Reads the fields from the Database
   */
  private void readFields (Database database) {
    // The "+ 1" reserves a slot for the no-field object. Every field can then be written directly
    // into _elementData below without overflow.
    ensureCapacity(database.getFieldCount() + 1);
    int index = 0;

    //--- Add first element
    if (_noFieldObject != null) {
      _elementData[index++] = _noFieldObject;
    }

    //--- Read and add each field
    FieldInformation fi;
    int count = database.getFieldCount();
    for (int i = 0; i < count; i++) {
      fi = database.getFieldInformation(i);
      // Hidden fields are dropped before the filter is consulted, so the filter only ever receives
      // displayed fields unless hidden ones are shown.
      if (_showHiddenFields || fi.isDisplayed()) {
        if (_filter == null || _filter.accept(fi)) {
          _elementData[index++] = fi;
        }
      }
    }

    //--- Null out the rest of the array
    for (int i = index; i < _elementData.length; i++) {
      _elementData[i] = null;
    }
    _elementCount = index;

    // A selection that survives the reread is kept. Otherwise the first item is selected, or null
    // when the list is empty.
    if (contains(getSelectedItem())) {
      //--- Do nothing; the selected element still exists
    }
    else {
      setSelectedItem(size() > 0 ? get(0) : (Object)null);
    }
  }


  //------------------------------------------------
  //  DatabaseListener interface
  //------------------------------------------------

  public void fieldsChanged (DatabaseEvent event) {
    // The database is taken from the event rather than _database.
    readFields(event.getDatabase());
    fireListData(0, 0, size() - 1);
  }


  public void recordsChanged (DatabaseEvent event) {
    //--- This model does not deal with records
  }


  //------------------------------------------------
  //  InternalComboBoxModel interface
  //------------------------------------------------

  /**
   * Registers this combo box model as a listener on the Database
   */
  public void addNotify () {
    // Registering only while attached lets a detached model be released. Rereading here picks up
    // changes made while no listener was registered.
    if (_database != null) {
      _database.addDatabaseListener(this);
      readFields(_database);
      fireListData(0, 0, size() - 1);
    }
  }


  /**
   * Removes the listener on the Database
   */
  public void removeNotify () {
    if (_database != null) {
      _database.removeDatabaseListener(this);
    }
  }


}
