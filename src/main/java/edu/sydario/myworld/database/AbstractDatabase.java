package edu.sydario.myworld.database;

import edu.sydario.myworld.event.DatabaseListener;
import edu.sydario.myworld.event.DatabaseSupport;

import java.util.List;

/**
 * A skeletal implementation of the Database interface that maintains a database listener list and fires events.
 * Also provides implementations for the optional methods that allow adding and deleting records and changing values.
 *
 */
public abstract class AbstractDatabase implements Database
{
  /**
   * The DatabaseSupport that maintains the list of DatabaseListeners and fires events
   */
  protected final DatabaseSupport _databaseSupport;

  /**
   * Constructor for AbstractDatabase
   */
  public AbstractDatabase () {
    // The listener support is created here, in the base constructor, so it exists before any
    // subclass constructor body runs.
    _databaseSupport = new DatabaseSupport(this);
  }

  /**
   *
   * @return the number of fields in this database
   */
  public abstract int getFieldCount ();

  /**
   *
   * @param fieldIndex the index of a field
   * @return FieldInformation for the specified field
   * @exception IndexOutOfBoundsException if fieldIndex
   * is out of range (fieldIndex < 0 || fieldIndex >= getFieldCount())
   */
  public abstract FieldInformation getFieldInformation (int fieldIndex);

  /**
   * Sets the FieldInformation for the specified field in this database, and fires an appropriate DatabaseEvent.
   *
   * @param fieldIndex the index of a field
   * @param fi
   * @exception IndexOutOfBoundsException if fieldIndex
   * is out of range (fieldIndex < 0 || fieldIndex >= getFieldCount())
   */
  public abstract void setFieldInformation (int fieldIndex, FieldInformation fi);

  /**
   * Appends a field with the specified FieldInformation to the database, and fires an appropriate DatabaseEvent
   *
   * @param fi the FieldInformation to append to the database
   */
  public abstract int addField (FieldInformation fi);

  /**
   * Deletes the specified field from this database, fires an appropriate DatabaseEvent, and
   * returns the FieldInformation of the deleted field.
   *
   * @param fieldIndex the index of a field
   * @exception IndexOutOfBoundsException if fieldIndex
   * is out of range (fieldIndex < 0 || fieldIndex >= getFieldCount())
   */
  public abstract FieldInformation deleteField (int fieldIndex);

  /**
   *
   * @return the number of records in this database
   */
  public abstract int getRecordCount ();

  /**
   *
   * @param fieldIndex the index of a field
   * @param recordIndex the index of a record
   * @return the value in the specified record for the specified field
   */
  public abstract Object getValue (int fieldIndex, int recordIndex);
  
  /**
   * Adds a listener for this database
   */
  public void addDatabaseListener (DatabaseListener l) {
    _databaseSupport.addListener(l);
  }

  /**
   * Removes a listener from this database
   */
  public void removeDatabaseListener (DatabaseListener l) {
    _databaseSupport.removeListener(l);
  }

  /**
   * Sets the field-adjusting state of this database
   */
  public void setFieldsAreAdjusting (boolean state) {
    _databaseSupport.setFieldsAreAdjusting(state);
  }

  /**
   * Sets the record-adjusting state of this database
   */
  public void setRecordsAreAdjusting (boolean state) {
    _databaseSupport.setRecordsAreAdjusting(state);
  }

  /**
   * Returns the index of the first field that matches the specified object,
   * or -1 if no fields match
   */
  public int getFieldIndex (Object fieldId) {
    // The count is read once, so the loop only visits indices that were valid when it started.
    int count = getFieldCount();
    for (int i = 0; i < count; i++) {
      // A match is decided by FieldInformation.equals against fieldId, so which id objects can
      // match depends on that method. When several fields match, the lowest index wins.
      if (getFieldInformation(i).equals(fieldId)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * By default, no, this database does not allow records to be added
   */
  public boolean allowAddRecord () {
    // This pairs with addRecord returning -1. A subclass that overrides addRecord must also
    // override this to return true, or callers that check it first will never offer adding.
    return false;
  }

  /**
   * By default, this does nothing and returns -1
   */
  public int addRecord (List values) {
    // -1 means that no record was added.
    return -1;
  }

  /**
   * By default, no, this database does not allow records to be deleted
   */
  public boolean allowDeleteRecord () {
    // This pairs with the no-op deleteRecord below. Override both together.
    return false;
  }

  /**
   * By default, this does nothing
   */
  public void deleteRecord (int record) {
  }

  /**
   * By default, no, this database does not allow values to be set
   */
  public boolean allowSetValue (int field, int record) {
    // This pairs with the no-op setValue below. Override both together.
    return false;
  }

  /**
   * By default, this does nothing
   */
  public void setValue (int field, int record, Object value) {
  }

  /**
   * By default, this does nothing
   */
  public void dispose () {
  }
  
}
