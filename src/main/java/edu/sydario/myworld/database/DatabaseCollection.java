package edu.sydario.myworld.database;

import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.IntegerList;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * An IntegerCollection that provides access to the fields or records
 * in a database.  This is accomplished by maintaining a weak reference to 
 * the database.  The collection contains elements that represent the
 * field/record indices.
 *
 */
public abstract class DatabaseCollection implements IntegerCollection
{
  /**
   * The reference to the database
   */
  protected final Reference _databaseRef;


  /**
   * Constructor for DatabaseCollection
   */
  protected DatabaseCollection(Database database) {
    // The weak reference keeps this collection from holding the database in memory. Once the
    // database is collected, get() returns null and the sizes below fall back to 0.
    _databaseRef = new WeakReference(database);
  }


  /**
   * A DatabaseCollection that provides access to all of the records in a database in order;
   * the size of this collection is the current number of records in the database, or 0
   * if the database is no longer reachable.
   *
   */
  public static final class AllRecords extends DatabaseCollection
  {
    /**
     * Constructor for DatabaseCollection.AllRecords
     */
    public AllRecords (Database database) {
      super(database);
    }

    /**
     * @return the record index for the specified element index
     */
    public int get (int index) {
      // Element i is record i. Nothing checks index against size().
      return index;
    }

    /**
     * @return the current number of records, or 0 if the database is gone
     */
    public int size () {
      Database database = (Database)_databaseRef.get();
      // The size is read on every call, so it tracks records added or deleted since an earlier
      // call.
      return database != null ? database.getRecordCount() : 0;
    }

  }


  /**
   * A DatabaseCollection that mirrors all of the fields in a database in order;
   * the size of this collection is the current number of fields in the database, or 0
   * if the database is no longer reachable.
   *
   */
  public static final class AllFields extends DatabaseCollection
  {
    /**
     * Constructor for DatabaseCollection.AllFields
     */
    public AllFields (Database database) {
      super(database);
    }

    /**
     * @return the field index for the specified element index
     */
    public int get (int index) {
      // Element i is field i. Nothing checks index against size().
      return index;
    }

    /**
     * @return the current number of fields, or 0 if the database is gone
     */
    public int size () {
      Database database = (Database)_databaseRef.get();
      return database != null ? database.getFieldCount() : 0;
    }

  }


  /**
   * A DatabaseCollection that returns only the displayed fields; the size
   * of this collection is the number of displayed fields.
   *
   */
  public static final class DisplayedFields extends DatabaseCollection
  {
    /**
     * The array of field indices that are displayed at construction time
     */
    private int[] _fieldIndices;

    /**
     * Constructor for DatabaseCollection.DisplayedFields
     */
    public DisplayedFields (Database database) {
      super(database);
      // This uses the strong constructor argument rather than the reference, so database must not
      // be null here.
      IntegerList fieldIndices = new IntegerList(database.getFieldCount());
      // The displayed fields are captured once. Later changes to fields or their display flags are
      // not reflected in get() or size().
      for (int i = 0; i < database.getFieldCount(); i++) {
        if (database.getFieldInformation(i).isDisplayed()) {
          fieldIndices.add(i);
        }
      }
      _fieldIndices = fieldIndices.toArray();
    }

    /**
     * @return the field index for the specified element index
     */
    public int get (int index) {
      // An index outside 0..size()-1 throws ArrayIndexOutOfBoundsException.
      return _fieldIndices[index];
    }

    /**
     * @return the number of displayed fields when this collection was constructed
     */
    public int size () {
      return _fieldIndices.length;
    }

  }


}
