package edu.sydario.myworld.database;

import edu.sydario.myworld.event.DatabaseListener;

import java.util.List;

/**
 * The Database interface contains methods necessary for managing spatial information.
 * Databases can be static (where the fields and the records do not change over time) or
 * dynamic (where records/fields change over time. This interface is to be implemented by database implementations.
 * Abstract implementations of Database are available in AbstractDatabase.
 *
 */
public interface Database
{
  /**
     * Adds a listener for this database
     */
  public void addDatabaseListener (DatabaseListener l);

  /**
   * Removes a listener from this database
   */
  public void removeDatabaseListener (DatabaseListener l);

  /**
   * Sets the field-adjusting state of this database
   */
  public void setFieldsAreAdjusting (boolean state);

  /**
   * Sets the record-adjusting state of this database
   */
  public void setRecordsAreAdjusting (boolean state);

  /**
   *
   * @return the number of fields in this database
   */
  public int getFieldCount ();

  /**
   * Returns the FieldInformation for the specified field index.
   *
   * @param fieldIndex the index of a field
   * @return the FieldInformation for the specified field
   * @exception IndexOutOfBoundsException if fieldIndex
   * is out of range (fieldIndex < 0 || fieldIndex >= getFieldCount())
   */
  public FieldInformation getFieldInformation (int fieldIndex);

  /**
   * Sets the FieldInformation for the specified field in this database, and fires an appropriate DatabaseEvent.
   *
   * @param fieldIndex the index of a field
   * @exception IndexOutOfBoundsException if fieldIndex
   * is out of range (fieldIndex < 0 || fieldIndex >= getFieldCount())
   */
  public void setFieldInformation (int fieldIndex, FieldInformation fi);

  /**
   * Returns the index of the first field that matches the specified object,
   * or -1 if no fields match.
   */
  public int getFieldIndex (Object fieldId);

  /**
   * Appends a field with the specified FieldInformation to this database, and fires an appropriate DatabaseEvent
   *
   * @param fi the FieldInformation to append to this database
   */
  public int addField (FieldInformation fi);

  /**
   * Deletes the specified field from this database, fires an approriate DatabaseEvent, and
   * returns the FieldInformation of the deleted field.
   *
   * @param fieldIndex the index of a field
   * @exception IndexOutOfBoundsException if fieldIndex
   * is out of range (fieldIndex < 0 || fieldIndex >= getFieldCount())
   */
  public FieldInformation deleteField (int fieldIndex);
  
  /**
   * Returns the number of records in this database
   *
   * @return the number of records in this database
   */
  public int getRecordCount ();

  /**
   * Returns <code>true</code> if this database allows records to be added, and <code>false</code>
   * otherwise.  If <code>addRecord()</code> is overriden to do something, this method
   * must be overriden to return <code>true</code>.
   */
  public boolean allowAddRecord ();

  /**
   * Adds the specified values as a record to this database
   *
   * @param values A list of values to set for the given record; the number of values
   *               should equal the number of fields in this database; if null, then this
   *               method adds an empty record with all blank values
   * @return the index of the record that was added
   */
  public int addRecord(List values);

  /**
   * Returns <code>true</code> if this database allows records to be deleted, and
   * <code>false</code> otherwise.  If <code>delteRecord()</code> is overriden to
   * do something, this method must be overriden to return <code>true</code>.
   */
  public boolean allowDeleteRecord ();

  /**
   * Deletes the specified record
   *
   * @param recordIndex the index of a record
   * @exception IndexOutOfBoundsException if recordIndex
   * is out of range (recordIndex < 0 || recordIndex >= getRecordCount())
   */
  public void deleteRecord (int recordIndex);

  /**
   *
   * @param fieldIndex the index of a field
   * @param recordIndex the index of a record
   * @return the value in the specified record for the specified field
   * @exception IndexOutOfBoundsException if fieldIndex or recordIndex
   * are out of range (fieldIndex < 0 || fieldIndex >= getFieldCount(),
   * or recordIndex < 0 || recordIndex >= getRecordCount())
   */
  public Object getValue (int fieldIndex, int recordIndex);

  /**
   * Returns <code>true</code> if this database allows values to be set, and <code>false</code>
   * otherwise.  If <code>setValue()</code> is overriden to do something, this method must be
   * overriden to return <code>true</code>.
   */
  public boolean allowSetValue (int fieldIndex, int recordIndex);

  /**
   * Sets the value at the specified record and field to the given object; fires an appropriate DatabaseEvent.
   *
   * @param fieldIndex the index of a field
   * @param recordIndex the index of a record
   * @exception IndexOutOfBoundsException if fieldIndex or recordIndex
   * are out of range (fieldIndex < 0 || fieldIndex >= getFieldCount(),
   * or recordIndex < 0 || recordIndex >= getRecordCount())
   */
  public void setValue (int fieldIndex, int recordIndex, Object value);

  /**
   * Tells the database that it will no longer be used, and so it is free to do any
   * housekeeping (closing files, unlocking, etc.)
   */
  public void dispose ();

}
