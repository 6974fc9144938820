/*
 * Base table model for per-field statistics, holding the field index, the record indices being
 * summarized and the field name, which is read once at construction. The database is held only
 * weakly, so subclasses that need it later go through getDatabase and must cope with null.
 */
package edu.sydario.myworld.database.stats;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.gui.RowHeaderModel;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import javax.swing.table.AbstractTableModel;

public abstract class FieldStatistics extends AbstractTableModel
  implements RowHeaderModel {

  //*************************************************************************
  // Member variables
  //*************************************************************************

  /**
   * Reference to the database.
   */
  private final Reference _databaseRef;

  /**
   * The field index.
   */
  protected final int _fieldIndex;

  /**
   * Indices of selected records.
   */
  protected final IntegerCollection _records;

  /**
   * Name of field these statistics are calculated for.
   */
  protected final String _name;


  //*************************************************************************
  // Constructor
  //*************************************************************************

  protected FieldStatistics (Database database,
                             int fieldIndex, IntegerCollection records) {
    // Weak reference, so the statistics alone do not keep the database alive.
    _databaseRef = new WeakReference(database);
    _fieldIndex = fieldIndex;
    _records = records;
    // The field name is looked up before the records check, so a null database throws
    // NullPointerException before a null collection can be reported.
    _name = database.getFieldInformation(_fieldIndex).getName();

    // A null record collection is rejected here, after the superclass fields have been set.
    if (_records == null) {
      throw new IllegalArgumentException("null records collection");
    }
  }


  //*************************************************************************
  // Protected methods
  //*************************************************************************

  /**
   * Get a strong reference to the database.
   */
  protected Database getDatabase() {
    // Returns null once the database has been garbage collected; holding the result keeps it
    // reachable.
    return (Database) _databaseRef.get();
  }
}
