/*
 * Presents a database's displayed fields and a chosen set of records as a Swing table, optionally
 * transposed so that fields become rows and records become columns. _fieldIndices maps view
 * positions to field indices and _recordIndices maps view positions to record indices, and every
 * cell lookup, edit and header name goes through those two lists. Database listener callbacks keep
 * the record list in step with inserts, deletes and updates, while sortRecords reorders it using
 * this object as the comparator. Cell edits write straight to the database and post an undoable
 * edit that restores the old value.
 */
package edu.sydario.myworld.database.table;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.DatabaseCollection;
import edu.sydario.myworld.database.DatabaseUtils;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.event.DatabaseEvent;
import edu.sydario.myworld.event.DatabaseListener;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.layer.LayerEdit;
import edu.sydario.myworld.util.Cell;
import edu.sydario.myworld.util.HTMLTagValue;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.IntegerComparator;
import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.gui.RowHeaderModel;

import javax.swing.event.UndoableEditListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEditSupport;

/**
 * Serves as its own record comparator, and in transposed mode also supplies the field names shown
 * as row headers.
 */
final class DatabaseTableModel extends AbstractTableModel
  implements DatabaseListener, IntegerComparator, RowHeaderModel {

  private final Database _database;

  /**
   * Record indices in display order; a record may appear at most once because additions move an
   * existing entry instead of inserting it again.
   */
  private final IntegerList _recordIndices;

  private IntegerCollection _fieldIndices;

  private boolean _showAllRecords;

  private boolean _isSortable;

  /**
   * View column used as the sort key, or -1 when no column sort is active.
   */
  private int _sortColumnIndex;

  private boolean _defaultSortByRecordIndex;

  private boolean _sortAscending;

  private boolean _isEditable;

  private UndoableEditSupport _editSupport;

  private DatabaseCellEditor _cellEditor;

  private boolean _transpose;

  public DatabaseTableModel(Database database) {
    _database = database;

    _fieldIndices = new DatabaseCollection.DisplayedFields(_database);

    _recordIndices = new IntegerList(database.getRecordCount());

    _showAllRecords = false;

    _isSortable = true;

    _sortColumnIndex = -1;
    _defaultSortByRecordIndex = true;
    _sortAscending = true;

    _isEditable = false;

    _editSupport = new UndoableEditSupport(this);

    _cellEditor = new DatabaseCellEditor();

    _transpose = false;
  }

  /**
   * Reloads every record before subscribing to database events when all records are shown, so the
   * first sort sees the complete list.
   */
  public void addNotify() {
    fireTableStructureChanged();

    if (_showAllRecords) {
      _recordIndices.clear();
      _recordIndices.addAll(new DatabaseCollection.AllRecords(_database));
      sortRecords();
    }
    _database.addDatabaseListener(this);
  }

  public void removeNotify() {
    _database.removeDatabaseListener(this);
  }

  public Database getDatabase() {
    return _database;
  }

  public boolean getShowAllRecords() {
    return _showAllRecords;
  }

  /**
   * Turning the flag off leaves the current record list as it is; turning it on replaces the list
   * with every record and sorts it.
   */
  public void setShowAllRecords(boolean showAllRecords) {
    _showAllRecords = showAllRecords;
    if (_showAllRecords) {
      _recordIndices.clear();
      _recordIndices.addAll(new DatabaseCollection.AllRecords(_database));
      sortRecords();
    }
  }

  public boolean isSortable() {
    return _isSortable;
  }

  /**
   * Disabling sorting drops any active column sort, so the order falls back to record index when
   * that default is on, or stays unchanged otherwise.
   */
  public void setSortable(boolean sortable) {
    _isSortable = sortable;
    if (!_isSortable && _sortColumnIndex >= 0) {
      _sortColumnIndex = -1;
      sortRecords();
    }
  }

  public int getSortColumnIndex() {
    return _sortColumnIndex;
  }

  public boolean sortAscending() {
    return _sortAscending;
  }
  

  public void setSortAscending(boolean sortAscending) {
    boolean oldSortAscending = _sortAscending;
    _sortAscending = sortAscending;
    if (sortAscending != oldSortAscending) {
      sortRecords();
    }
  }

  /**
   * Re-sorts only when the column or the direction actually differs, avoiding a needless table
   * refresh.
   */
  public void setSortColumnAndAscending(int sortColumnIndex,
      boolean sortAscending) {
    int oldSortColumnIndex = _sortColumnIndex;
    boolean oldSortAscending = _sortAscending;
    _sortColumnIndex = sortColumnIndex;
    _sortAscending = sortAscending;
    if (sortColumnIndex != oldSortColumnIndex
        || sortAscending != oldSortAscending) {
      sortRecords();
    }  
  }

  public boolean getDefaultSortByRecordIndex() {
    return _defaultSortByRecordIndex;
  }

  /**
   * Re-sorts only while no column sort is active, since a column sort takes priority over
   * record-index order in compare.
   */
  public void setDefaultSortByRecordIndex(boolean defaultSortByRecordIndex) {
    _defaultSortByRecordIndex = defaultSortByRecordIndex;
    if (_defaultSortByRecordIndex && _sortColumnIndex < 0) {
      sortRecords();
    }
  }

  public boolean isEditable() {
    return _isEditable;
  }

  public void setEditable(boolean editable) {
    _isEditable = editable;
  }

  public boolean transpose() {
    return _transpose;
  }

  public void setTranspose(boolean transpose) {
    _transpose = transpose;
    fireTableStructureChanged();
  }

  public IntegerCollection getRecords() {
    return _recordIndices;
  }

  public int getColumnFieldIndex(int column) {
    return _fieldIndices.get(column);
  }

  public FieldInformation getColumnFieldInformation(int column) {
    return _database.getFieldInformation(_fieldIndices.get(column));
  }

  /**
   * Returns -1 for rows outside the list rather than throwing.
   */
  public int getRowRecordIndex(int row) {
    if (row >= 0 && row < _recordIndices.size()) {
      return _recordIndices.get(row);
    }
    return -1;
  }

  /**
   * Linear scan returning the first row holding the record, or -1 when the record is not
   * displayed.
   */
  public int getRecordIndexRow(int recordIndex) {
    for (int row = 0; row < _recordIndices.size(); row++) {
      if (_recordIndices.get(row) == recordIndex) {
        return row;
      }
    }
    return -1;
  }

  /**
   * Each record is inserted at the front, or moved there if already present, and then the list is
   * sorted. With sorting off, adding [7, 8] to [2, 3] gives [7, 2, 3] and then [8, 7, 2, 3], so
   * new records appear at the top.
   */
  public void addRecords(IntegerCollection recordIndices) {
    for (int i = 0; i < recordIndices.size(); i++) {
      int indexOf = _recordIndices.indexOf(recordIndices.get(i));
      if (indexOf < 0) {
        _recordIndices.add(0, recordIndices.get(i));
      }
      else {
        _recordIndices.moveElement(indexOf, 0);
      }
    }
    sortRecords();
  }

  public void removeRecords(int[] recordIndices) {
    for (int i = 0; i < recordIndices.length; i++) {
      int recordIndexRow = getRecordIndexRow(recordIndices[i]);
      if (recordIndexRow >= 0) {
        _recordIndices.remove(recordIndices[i]);
        fireTableRowsDeleted(recordIndexRow, recordIndexRow);
      }
    }
  }

  /**
   * Size is captured before clearing so the deletion event can cover rows 0 to size - 1; nothing
   * is fired for an empty list.
   */
  public void removeAllRecords() {
    int size = _recordIndices.size();
    _recordIndices.clear();
    if (size > 0) {
      fireTableRowsDeleted(0, size - 1);
    }
  }

  /**
   * A value counts as missing when it is null, an empty string, a NaN number, or a number equal to
   * the field's own NaN value.
   */
  public boolean isMissingValue(Object value, int fieldIndex) {
    if (value == null) {
      return true;
    }
    else if (value instanceof Number) {
      if (Float.isNaN(((Number)value).floatValue())
          || Double.isNaN(((Number)value).doubleValue())) {
        return true;
      }
      return DatabaseUtils.compare(
          (Comparable)_database.getFieldInformation(fieldIndex).getNaNValue(),
          (Comparable)value) == 0;
    }
    else if (value instanceof String) {
      return value.equals("");
    }
    return false;
  }

  public TableCellEditor getCellEditor() {
    return _cellEditor;
  }

  public void addUndoableEditListener(UndoableEditListener listener) {
    _editSupport.addUndoableEditListener(listener);
  }

  public void removeUndoableEditListener(UndoableEditListener listener) {
    _editSupport.removeUndoableEditListener(listener);
  }

  /**
   * Yields a tag only while the table is read-only and the cell holds an HTMLTagValue.
   */
  HTMLTagValue getTagAt(Cell cell) {
    if (_isEditable) {
      return null;
    }
    Object valueAt = getValueAt(cell.getRow(), cell.getColumn());
    if (valueAt != null && valueAt instanceof HTMLTagValue) {
      return (HTMLTagValue)valueAt;
    }
    return null;
  }

  /**
   * Without a sort column and with the record-index default off, the order is kept and only a
   * refresh event is fired. Records are columns when transposed, so the column structure must be
   * rebuilt instead of just the data.
   */
  private void sortRecords() {
    if (_sortColumnIndex >= 0 || _defaultSortByRecordIndex) {
      _recordIndices.sort(this);
    }
    if (_transpose) {
      fireTableStructureChanged();
    }
    else {
      fireTableDataChanged();
    }
  }

  /**
   * Rebuilds the displayed field list from the database each time fields change, because columns
   * may have been added, removed or hidden.
   */
  public void fieldsChanged(DatabaseEvent event) {
    _fieldIndices = new DatabaseCollection.DisplayedFields(_database);
    fireTableStructureChanged();
  }

  public void recordsChanged(DatabaseEvent event) {
    IntegerCollection recordIndices =
        event.getRecordIndices();
    switch (event.getType()) {
      // Inserted records are added only when all records are shown; otherwise the displayed subset
      // is unchanged.
      case DatabaseEvent.INSERT: // records added
        if (_showAllRecords) {
          addRecords(recordIndices);
        }
        break;
      // The loops run backwards so removeElementAt does not skip the next entry and each removed
      // index is still the original one. Removing record 3 from [2, 3, 5] leaves [2, 4].
      case DatabaseEvent.DELETE: // records removed; later indices shift down by one
        for (int i = recordIndices.size() - 1; i >= 0; i--) {
          // The row is looked up before the indices are shifted, so it refers to the record as it
          // stood before this deletion.
          int recordIndexRow = getRecordIndexRow(recordIndices.get(i));
          for (int j = _recordIndices.size() - 1; j >= 0; j--) {
            if (_recordIndices.get(j) > recordIndices.get(i)) {
              _recordIndices.set(j, _recordIndices.get(j) - 1);
            }
            else if (_recordIndices.get(j) == recordIndices.get(i)) {
              _recordIndices.removeElementAt(j);
            }
          }
          if (recordIndexRow >= 0) {
            fireTableRowsDeleted(recordIndexRow, recordIndexRow);
          }
        }
        break;
      case DatabaseEvent.UPDATE: // records updated
        // Fires an update for each displayed updated record, and pushes the new value into an
        // active editor on that row so it does not keep a stale value.
        for (int i = 0; i < recordIndices.size(); i++) {
          int recordIndexRow = getRecordIndexRow(recordIndices.get(i));
          if (recordIndexRow >= 0) {
            fireTableRowsUpdated(recordIndexRow, recordIndexRow);
            if (_cellEditor != null && _cellEditor.isEditing()
                && _cellEditor.getRow() == recordIndexRow) {
              _cellEditor.setCellEditorValue(
                  getValueAt(recordIndexRow, _cellEditor.getColumn()));
            }
          }
        }
        break;
    }
  }

  /**
   * With no sort column, records are ordered by index ascending regardless of _sortAscending;
   * compare(5, 3) returns 2. Otherwise missing values are turned into null before both values go
   * to DatabaseUtils.compare with the sort direction.
   */
  public int compare(int recordIndex1, int recordIndex2) {
    if (_sortColumnIndex < 0) {
      return recordIndex1 - recordIndex2;
    }
    int fieldIndex = _fieldIndices.get(_sortColumnIndex);
    Object value1 = _database.getValue(fieldIndex, recordIndex1);
    if (isMissingValue(value1, fieldIndex)) {
      value1 = null;
    }
    Object value2 = _database.getValue(fieldIndex, recordIndex2);
    if (isMissingValue(value2, fieldIndex)) {
      value2 = null;
    }
    return
        DatabaseUtils.compare(
        (Comparable)value1, (Comparable)value2, _sortAscending);
  }

  /**
   * Transposed rows are named by field; otherwise rows get 1-based numbers, so row 0 shows "1".
   */
  public String getRowName(int row) {
    if (_transpose) {
      return _database.getFieldInformation(_fieldIndices.get(row)).toString();
    }
    else {
      return Integer.toString(row + 1);
    }
  }

  public int getColumnCount() {
    return _transpose ? _recordIndices.size() : _fieldIndices.size();
  }

  public Class getColumnClass(int column) {
    return Object.class;
  }

  public String getColumnName(int column) {
    if (_transpose) {
      return Integer.toString(column + 1);
    }
    else  {
      return _database.getFieldInformation(_fieldIndices.get(column)).toString();
    }
  }

  public int getRowCount() {
    return _transpose ? _fieldIndices.size() : _recordIndices.size();
  }

  public Object getValueAt(int row, int column) {
    if (_transpose) {
      return _database.getValue(_fieldIndices.get(row), _recordIndices.get(column));
    }
    else {
      return _database.getValue(_fieldIndices.get(column), _recordIndices.get(row));
    }
  }

  /**
   * A cell is editable only when the model is editable and the database allows setting that field
   * of that record.
   */
  public boolean isCellEditable(int row, int column) {
    if (_isEditable) {
      if (_transpose) {
        return _database.allowSetValue(_fieldIndices.get(row), _recordIndices.get(column));
      }
      else {
        return _database.allowSetValue(_fieldIndices.get(column), _recordIndices.get(row));
      }
    }
    return false;
  }
  
  /**
   * The transpose flag decides which view coordinate is the field and which is the record. An
   * undoable edit is posted only when the value changed, using a null-safe comparison, so
   * rewriting an equal value adds nothing to the undo history.
   */
  public void setValueAt(Object value, int row, int column) {
    int fieldIndex;
    int recordIndex;
    if (_transpose) {
      fieldIndex = _fieldIndices.get(row);
      recordIndex = _recordIndices.get(column);
    }
    else {
      fieldIndex = _fieldIndices.get(column);
      recordIndex = _recordIndices.get(row);
    }
    Object oldValue = _database.getValue(fieldIndex, recordIndex);
    _database.setValue(fieldIndex, recordIndex, value);
    if (oldValue == null ? value != null : !oldValue.equals(value)) {
      _editSupport.postEdit(
          new DatabaseEdit(_database, fieldIndex, recordIndex, oldValue, value));
    }
  }


  /**
   * Records a single cell change so it can be undone or redone by writing the stored old or new
   * value back to the database.
   */
  private static class DatabaseEdit extends AbstractUndoableEdit
      implements LayerEdit {

    private Database _database;

    private int _fieldIndex;

    private int _recordIndex;

    private Object _oldValue;

    private Object _newValue;

    public DatabaseEdit(Database database, int fieldIndex, int recordIndex,
        Object oldValue, Object newValue) {
      _database = database;
      _fieldIndex = fieldIndex;
      _recordIndex = recordIndex;
      _oldValue = oldValue;
      _newValue = newValue;
    }

    /**
     * super.undo() runs first so that an edit which cannot be undone throws before the database is
     * touched.
     */
    public void undo() throws CannotUndoException {
      super.undo();
      _database.setValue(_fieldIndex, _recordIndex, _oldValue);
    }

    public void redo() throws CannotRedoException {
      super.redo();
      _database.setValue(_fieldIndex, _recordIndex, _newValue);
    }

    public String getPresentationName() {
      return I18n.getString("database.tableeditor.edit.description");
    }

    /**
     * Reports the database as the owning layer only when it is a Layer, and null otherwise.
     */
    public Layer getLayer() {
      return (_database instanceof Layer ? (Layer)_database : null);
    }

  }
}
