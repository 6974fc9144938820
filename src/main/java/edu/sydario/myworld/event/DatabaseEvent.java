package edu.sydario.myworld.event;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.util.IntegerCollection;

import java.util.EventObject;

/**
 * An event that characterizes a change in the Database. A DatabaseEvent
 * is used to notify interested parties that the Database has changed in
 * some way.
 *
 * DatabaseEvent instances provides metadata of the database, but no record
 * data.
 */
public class DatabaseEvent extends EventObject implements Cloneable {
  /**
   * Type constants. The constructor does not check that a type is one of them.
   */
  public static final int INSERT = 0;
  public static final int DELETE = 1;
  public static final int UPDATE = 2;

  private final int _type;

  /**
   * Null means not set. The getters then return the shared empty collection rather than null.
   */
  private IntegerCollection _fieldIndices;
  private IntegerCollection _recordIndices;

  /**
   * Creates a new DatabaseEvent of the specified type related to a data item
   * in the specified Database.
   */
  public DatabaseEvent(Database db, int type) {
    // db must be non-null because EventObject rejects a null source. getDatabase relies on the
    // source being this Database.
    super(db);

    _type = type;

    _fieldIndices = null;
    _recordIndices = null;
  }

  /**
   * Returns the Database of which the data item that initiated this
   * DatabaseEvent is a part.
   *
   * This method's return value is equivalent to getSource()'s.
   */
  public Database getDatabase() {
    return (Database) getSource();
  }

  /**
   * Returns a constant denoting how the Database has changed.
   */
  public int getType() {
    return _type;
  }

  /**
   * Return an IntegerCollection denoting those fields affected by the
   * changes.
   * 
   * If no field indices were set then return the empty collection,
   * which denotes that no fields were changed.
   */
  public IntegerCollection getFieldIndices() {
    if (_fieldIndices != null) {
      return _fieldIndices;
    } else {
      return IntegerCollection.EMPTY_COLLECTION;
    }
  }

  /**
   * Sets the single field index to which the event applies.
   */
  public void setFieldIndex(int fieldIndex) {
    // A range from fieldIndex to fieldIndex; e.g. setFieldIndex(4) covers index 4 only. It
    // replaces any earlier indices.
    _fieldIndices = new IntegerCollection.Range(fieldIndex, fieldIndex);
  }

  /**
   * Sets the field indices to which the event applies.
   */
  public void setFieldIndices(IntegerCollection fieldIndices) {
    // Stores the given collection itself, not a copy. Null restores the empty default.
    _fieldIndices = fieldIndices;
  }

  /**
   * Return an IntegerCollection denoting those records affected by the
   * changes.
   * 
   * If no record indices were set then return the empty collection.
   */
  public IntegerCollection getRecordIndices() {
    if (_recordIndices != null) {
      return _recordIndices;
    } else {
      return IntegerCollection.EMPTY_COLLECTION;
    }
  }

  /**
   * Sets the single record index to which the event applies.
   */
  public void setRecordIndex(int recordIndex) {
    // As with fields, e.g. setRecordIndex(7) covers record 7 only and replaces earlier record
    // indices.
    _recordIndices = new IntegerCollection.Range(recordIndex, recordIndex);
  }

  /**
   * Sets the record indices to which the event applies.
   */
  public void setRecordIndices(IntegerCollection recordIndices) {
    _recordIndices = recordIndices;
  }

  /**
   * Defines DatabaseEvent's implementation of the clone method as public.
   */
  public Object clone() {
    try {
      // Object.clone is shallow, so the clone shares the index collections with this event.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      // We should never get here as DatabaseEvent implements Cloneable
      InternalError newError = new InternalError("this should never happen");
      newError.initCause(e);
      throw newError;
    }
  }

}
