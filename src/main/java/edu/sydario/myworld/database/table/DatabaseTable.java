package edu.sydario.myworld.database.table;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.gui.FileLinkUI;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.DatabaseLayerView;
import edu.sydario.myworld.util.Cell;
import edu.sydario.myworld.util.ColorUtils;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.HTMLTagValue;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.gui.CorrectScrollingTable;
import edu.sydario.myworld.util.gui.EmptyIcon;
import edu.sydario.myworld.util.gui.RowHeader;
import edu.sydario.myworld.util.unit.Unit;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Class DatabaseTable implements a table view of a database.
 * It provides sorting, and the display may be transposed to
 * show fields as rows rather than as columns.
 */
public class DatabaseTable extends CorrectScrollingTable {
    private static final Cursor TAG_CURSOR =
          ImageFactory.getImageCursor(ImageFactory.LINK_CURSOR, "link");
    private static final Icon ASCENDING_ICON =
      ImageFactory.getImageIcon("Ascending10x20.gif");
    private static final Icon DESCENDING_ICON =
      ImageFactory.getImageIcon("Descending10x20.gif");
    /**
     * Shown in place of the order icons on headers that are not sorted.
     */
    private static final Icon UNSORTED_ICON =
      new EmptyIcon(ASCENDING_ICON);


    private final DatabaseTableModel _model;
    private DatabaseLayerView _view;
    private boolean _hideMissingValues = false;
    private boolean _highlightRowAndColumn = false;
    private Cell _tagCell;          // non null if have pressed in a tag cell
    /**
     * Meaningful only while _tagCell is non-null.
     */
    private boolean _isMouseInTagCell;
    private PropertyChangeListener _viewPropertyChangeListener;
    private ListSelectionListener _selectionModelListener;


    /**
     * Constructor.
     * @param database the data for this table.
     */
    public DatabaseTable(Database database) {
        super(new DatabaseTableModel(database));
        // Must follow super(): the model instance is the one the constructor above passed to
        // JTable, fetched back here because a field cannot be set before the super call.
        _model = (DatabaseTableModel) getModel();
        _view = null;
        _tagCell = null;
        _isMouseInTagCell = false;
        _viewPropertyChangeListener = new ViewPropertyChangeListener();
        _selectionModelListener = new SelectionModelListener();

        // set up to show columns sorted
        getTableHeader().setDefaultRenderer(new SortedColumnHeaderRenderer());
        getTableHeader().addMouseListener(new TableHeaderMouseListener());
        TableMouseListener tableMouseListener = new TableMouseListener();
        addMouseListener(tableMouseListener);
        addMouseMotionListener(tableMouseListener);

        setDefaultRenderer(Object.class, new DatabaseValueRenderer());
        setDefaultEditor(Object.class, _model.getCellEditor());

        // enable column selection if transposed, row selection if not
        if (_model.transpose()) {
            setRowSelectionAllowed(false);
            getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            setColumnSelectionAllowed(true);
            getColumnModel().getSelectionModel().setSelectionMode(
              ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        } else {
            setRowSelectionAllowed(true);
            getSelectionModel().setSelectionMode(
              ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            setColumnSelectionAllowed(false);
            getColumnModel().getSelectionModel().setSelectionMode(
              ListSelectionModel.SINGLE_SELECTION);
        }

        // Add a property change listener to sync selectionModelListener'
        // state with changes to columnSelectionAllowed
        addPropertyChangeListener(
          new PropertyChangeListener() {
              // Keeps the row selection model listener registered exactly when column selection is
              // allowed and highlighting is on, matching setHighlightRowAndColumn. JTable fires
              // this property only when the value actually changes, so the listener is not added
              // twice from here.
              public void propertyChange(PropertyChangeEvent evt) {
                  if (evt.getPropertyName().equals(
                      "columnSelectionAllowed")) {
                      // With highlighting off the listener is not registered, so there is nothing
                      // to add or remove.
                      if (_highlightRowAndColumn) {
                          if (((Boolean) evt.getNewValue()).booleanValue()) {
                              getSelectionModel().addListSelectionListener(
                                _selectionModelListener);
                          } else {
                              getSelectionModel().removeListSelectionListener(
                                _selectionModelListener);
                          }
                      }
                  }
              }
          });

        // Turn off auto resizing of columns, but size them nicely intially.
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        ComponentUtils.sizeColumns(this, getColumnCount() - 1);

        // If changes to model causes columns to be resized, resize them
        // in event loop
        _model.addTableModelListener(
          new TableModelListener() {
              public void tableChanged(TableModelEvent evt) {
                  // HEADER_ROW marks a structure change, after which JTable rebuilds its columns
                  // and their widths. Sizing is deferred to the event loop so it runs after the
                  // table has finished handling the same event, whichever listener is notified
                  // first.
                  if (evt.getFirstRow() == TableModelEvent.HEADER_ROW) {
                      SwingUtilities.invokeLater(
                        new Runnable() {
                            public void run() {
                                ComponentUtils.sizeColumns(
                                  DatabaseTable.this,
                                  getColumnCount() - 1);
                            }
                        });
                  }
              }
          });
    }

    // Overriden to notify the model as well
    public void addNotify() {
        // The model is told when the table becomes displayable, paired with removeNotify so the
        // two calls stay balanced.
        super.addNotify();
        _model.addNotify();
        ComponentUtils.sizeColumns(this, getColumnCount() - 1);
    }

    // Overriden to notify the model as well
    public void removeNotify() {
        super.removeNotify();
        _model.removeNotify();
    }

    // DatabaseTable has this own model, so others may not set other models...
    public void setModel(TableModel model) {
        // JTable's constructor calls setModel before _model has been assigned, so that first call
        // passes while _model is still null. Every later call throws, so the table always shows
        // the model it built itself.
        if (_model != null) {
            throw new UnsupportedOperationException(
              "setModel not permitted");
        }
        super.setModel(model);
    }

    /**
     * Return whether missing values should be hidden.
     * @return whether missing values should be hidden
     */
    public boolean getHideMissingValues() {
        return _hideMissingValues;
    }

    /**
     * Set whether missing values should be hidden.
     * @param value whether missing values should be hidden
     */
    public void setHideMissingValues(boolean value) {
        _hideMissingValues = value;
        // The renderer reads the flag at paint time, so a repaint is enough to apply it.
        repaint();
    }

    /**
     * Return whether row and column of selections should be highlighted.
     * (Makes sense only when column selection mode).
     * @return whether row and column of selections should be highlighted
     */
    public boolean getHighlightRowAndColumn() {
        return _highlightRowAndColumn;
    }

    /**
     * Set whether rows and column of selections should be highlighted.
     * (Makes sense only when column selection mode).
     * @param value whether rows and columns of selections should be highlighted
     */
    public void setHighlightRowAndColumn(boolean value) {
        _highlightRowAndColumn = value;
        // When column selection is off, nothing is registered now. The property listener in the
        // constructor adds the row model listener later, once column selection is turned on.
        if (getColumnSelectionAllowed()) {
            if (_highlightRowAndColumn) {
                getSelectionModel().addListSelectionListener(_selectionModelListener);
                getColumnModel().getSelectionModel().addListSelectionListener(_selectionModelListener);
            } else {
                getSelectionModel().removeListSelectionListener(_selectionModelListener);
                getColumnModel().getSelectionModel().removeListSelectionListener(_selectionModelListener);
            }
            repaint();
        }
    }

    /**
     * Get the view whose selection is highlighted.
     * @return view whose selection is highlighted
     */
    public DatabaseLayerView getHighlightView() {
        return _view;
    }

    /**
     * Set the view whose selection is to be highlighted.
     * @param view view whose selection is highlighted
     */
    public void setHighlightView(DatabaseLayerView view) {
        // Detach from the previous view first, otherwise it would keep triggering repaints of this
        // table.
        if (_view != null) {
            _view.removePropertyChangeListener(_viewPropertyChangeListener);
        }
        _view = view;
        if (_view != null) {
            _view.addPropertyChangeListener(_viewPropertyChangeListener);
        }
    }

    /**
     * Should, by default, sort first column, do so by record index only
     * @return whether should sort first column, do so by record index only
     */
    public boolean getDefaultSortByRecordIndex() {
        return _model.getDefaultSortByRecordIndex();
    }

    /**
     * Set whether should, by default, sort first column, do so by record
     * index only.
     * @param b whether should sort first column, do so by record index only
     */
    public void setDefaultSortByRecordIndex(boolean b) {
        _model.setDefaultSortByRecordIndex(b);
    }

    /**
     * Return whether the exposed fields are editable.
     * @return whether the exposed fields are editable
     */
    public boolean isEditable() {
        return _model.isEditable();
    }

    /**
     * Set whether the exposed fields are editable.
     * @param value whether the exposed fields are editable
     */
    public void setEditable(boolean value) {
        _model.setEditable(value);
    }

    /**
     * Return whether the exposed fields may be sorted.
     * @return whether the exposed fields may be sorted
     */
    public boolean isSortable() {
        return _model.isSortable();
    }

    /**
     * Set whether the exposed fields may be sorted.
     * @param value whether the exposed fields may be sorted
     */
    public void setSortable(boolean value) {
        _model.setSortable(value);
    }

    /**
     * Return whether table is transposed such that fields are shown
     * as rows, and records as columns.
     * @return whether table is transposed
     */
    public boolean transpose() {
        return _model.transpose();
    }

    /**
     * Set whether table should be transposed such that fields are shown
     * as rows, and records as columns.  When the table is transposed,
     * columns rather than rows are selected.
     * @param value whether table should be transposed
     */
    public void setTranspose(boolean value) {
        _model.setTranspose(value);
        // enable column selection if transposed, row selection if not
        if (_model.transpose()) {
            setRowSelectionAllowed(false);
            getSelectionModel().setSelectionMode(
              ListSelectionModel.SINGLE_SELECTION);
            setColumnSelectionAllowed(true);
            getColumnModel().getSelectionModel().setSelectionMode(
              ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        } else {
            setRowSelectionAllowed(true);
            getSelectionModel().setSelectionMode(
              ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            setColumnSelectionAllowed(false);
            getColumnModel().getSelectionModel().setSelectionMode(
              ListSelectionModel.SINGLE_SELECTION);
        }
    }

    /**
     * Return whether all non-deleted records are in table.
     * @return whether all non-deleted records are in table
     */
    public boolean getShowAllRecords() {
        return _model.getShowAllRecords();
    }

    /**
     * Set whether all non-deleted records should be in table.
     * @param value whether all non-deleted records should be in table
     */
    public void setShowAllRecords(boolean value) {
        _model.setShowAllRecords(value);
    }

    /**
     * Add records to the table.
     * @param records records to add
     */
    public void addRecords(IntegerCollection records) {
        _model.addRecords(records);
    }

    /**
     * Remove records from the table.
     * @param recordIndices indices of the records to remove
     */
    public void removeRecords(int[] recordIndices) {
        _model.removeRecords(recordIndices);
    }

    /**
     * Remove all records from the table.
     */
    public void removeAllRecords() {
        _model.removeAllRecords();
    }

    /**
     * Return collection of records in table.
     * @return collection of records in table
     */
    public IntegerCollection getRecords() {
        return _model.getRecords();
    }

    /**
     * Return count of records in table.
     * @return count of records in table
     */
    public int getRecordCount() {
        return _model.getRecords().size();
    }

    /**
     * Return collection of selected records in table.
     * @return collection of selected records in table
     */
    public IntegerCollection getSelectedRecords() {
        int[] rows;
        // When transposed, records are columns, so the selected view columns are mapped through
        // the same row-to-record lookup used for rows.
        if (transpose()) {
            rows = getColumnModel().getSelectedColumns();
        } else {
            rows = getSelectedRows();
        }
        // Records come out in the order the selection model reports its indices, one per selected
        // row or column.
        IntegerList records = new IntegerList(rows.length);
        for (int i = 0; i < rows.length; i++) {
            records.add(_model.getRowRecordIndex(rows[i]));
        }
        return records;
    }

    /**
     * Get the record index associated with a table row.
     * @param row the table row
     * @return the record index
     */
    public int getRowRecordIndex(int row) {
        return _model.getRowRecordIndex(row);
    }

    /**
     * Get row associated with a record.
     * @param recordIndex the record index
     * @return the table row
     */
    public int getRecordIndexRow(int recordIndex) {
        return _model.getRecordIndexRow(recordIndex);
    }

    /**
     * Get the field index associated with a column.
     * @param column index of column
     * @return the field index
     */
    public int getColumnFieldIndex(int column) {
        return _model.getColumnFieldIndex(column);
    }

    /**
     * Return a new row header for this object.
     * @return a row header for this table
     */
    public RowHeader getRowHeader() {
        // Each call builds a fresh header and registers another listener on the model for it.
        RowHeader result = new RowHeader(this, _model);
        result.setRenderer(new SortedRowHeaderRenderer());
        result.setMouseAdapter(new RowHeaderMouseListener());
        // when the table changes its rows, invalidate the row header
        _model.addTableModelListener(
          new TableModelListener() {
              public void tableChanged(TableModelEvent e) {
                  // ALL_COLUMNS events are row inserts, deletes and updates, which can change the
                  // header's row count. Invalidating makes it re-layout.
                  if (e.getColumn() == TableModelEvent.ALL_COLUMNS)
                      result.invalidate();
              }
          });
        return result;
    }

    /**
     * Add an <code>UndoableEditListener</code>. The table's model notifies
     * its <code>UndoableEditListeners</code> when an undoable edit occurs.
     * @param l the <code>UndoableEditListener</code> to be added
     */
    public void addUndoableEditListener(UndoableEditListener l) {
        _model.addUndoableEditListener(l);
    }

    /**
     * Remove an <code>UndoableEditListener</code>.
     *
     * @param l the <code>UndoableEditListener</code> to be removed
     */
    public void removeUndoableEditListener(UndoableEditListener l) {
        _model.removeUndoableEditListener(l);
    }

    // -----------------
    // Private Methods
    // -----------------

    /**
     * Repaint a cell.
     * @param c the cell.
     */
    private void repaint(Cell c) {
        // false leaves out intercell spacing, so only the cell itself is repainted.
        Rectangle r = getCellRect(c.getRow(), c.getColumn(), false);
        repaint(r.x, r.y, r.width, r.height);
    }

    /**
     * Get cell at a point.
     * @param p the point
     * @return the cell at point, or null if none
     */
    private Cell getCellAt(Point p) {
        // rowAtPoint and columnAtPoint return -1 outside the table, which yields null here.
        int row = rowAtPoint(p);
        int column = columnAtPoint(p);
        Cell c;
        if (row < 0 || column < 0) {
            c = null;
        } else {
            c = new Cell(row, column);
        }
        return c;
    }

    // --------------------
    // Inner Classes
    // --------------------

    /**
     * Listens to views of records in table.  If the
     * highlightedSelection or records selected changes, a repaint
     * is done because the records in the highlighted selection have
     * a different background.
     */
    private class ViewPropertyChangeListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("highlightedSelection") ||
              evt.getPropertyName().equals("selectionsVisible")) {
                repaint();
            }
        }
    }

    /**
     * Listens to selection changes in the table, to force the
     * table to completely repaint itself when column selection is
     * allowed and highlightRowAndColumn property is set because
     * it's easier to repaint everything than try to just repaint the
     * row and column of the newly selected cells.
     */
    private class SelectionModelListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            repaint();
        }
    }

    /**
     * Listens to mouse presses in the table.  If mouse is pressed
     * in a cell that has a tag and released there, the link of
     * that tag is opened.
     */
    private class TableMouseListener extends MouseInputAdapter {
        public void mousePressed(MouseEvent e) {
            Cell c = getCellAt(e.getPoint());
            // Only a press on a cell holding a tag starts tracking. The link opens on release only
            // if the mouse is still over that cell.
            if (c!=null && _model.getTagAt(c) != null) {
                _tagCell = c;   // remember cell we pressed in
                _isMouseInTagCell = true;
                repaint(_tagCell);
                e.consume();
            }
        }

        public void mouseReleased(MouseEvent e) {
            // Only _tagCell is cleared on release. The stale _isMouseInTagCell is harmless because
            // every reader also requires _tagCell to be non-null.
            if (_tagCell != null) {
                if (_isMouseInTagCell) {
                    HTMLTagValue tag = _model.getTagAt(_tagCell);
                    FileLinkUI.open(tag.getURI(), tag.toString(), DatabaseTable.this);
                }
                // Clear _tagCell before repainting so the renderer draws the cell unpressed.
                Cell c = _tagCell;
                _tagCell = null;
                repaint(c);
                e.consume();
            }
        }

        public void mouseDragged(MouseEvent e) {
            if (_tagCell != null) {
                Cell c = getCellAt(e.getPoint());
                // track whether the mouse is still over the pressed cell
                if (!_tagCell.equals(c) && _isMouseInTagCell) {
                    _isMouseInTagCell = false;
                    repaint(_tagCell);
                } else if (_tagCell.equals(c) && !_isMouseInTagCell) {
                    _isMouseInTagCell = true;
                    repaint(_tagCell);
                }
                e.consume();
            }
        }

        public void mouseMoved(MouseEvent e) {
            Cell c = getCellAt(e.getPoint());
            if (c!=null && _model.getTagAt(c) != null) {
                setCursor(TAG_CURSOR);
            } else {
                // A null cursor makes the table use its parent's cursor again.
                setCursor(null);
            }
        }
    }

    /**
     * Listener to select rows in a manner corresponding to the
     * header.
     */
    private class RowHeaderMouseListener extends MouseInputAdapter {
        public void mousePressed(MouseEvent e) {
            JComponent c = (JComponent) e.getSource();
            // When transposed, fields are rows, so the row header serves as the sort header.
            // Clicks on the sorted row cycle ascending, descending, then unsorted (-1).
            if (_model.isSortable() && _model.transpose()) {
                // determine clicked row
                Point p = new Point(0, e.getY());
                int row = rowAtPoint(p);
                if (row >= 0) {
                    try {
                        // we may take a while to sort...
                        WindowManager.getInstance().getFrameAncestor(c).
                          useWaitCursor();
                        if (row == _model.getSortColumnIndex()) {
                            if (_model.sortAscending()) {
                                _model.setSortAscending(false);
                            } else {
                                // third click removes sort
                                _model.setSortColumnAndAscending(-1, true);
                            }
                        } else {
                            // first click sorts ascending
                            _model.setSortColumnAndAscending(row, true);
                        }
                    } finally {
                        WindowManager.getInstance().getFrameAncestor(c).
                          restoreCursor();
                    }
                    // must revalidate header and repaint it
                    c.revalidate();
                    c.repaint();
                }
            } else {
                // Outside sort mode the header selects rows like clicks in the table, with Ctrl
                // toggling and Shift extending.
                if (getRowSelectionAllowed()) {
                    Point p = new Point(0, e.getY());
                    int row = rowAtPoint(p);
                    if (row >= 0)
                        changeSelection(row, 0, e.isControlDown(), e.isShiftDown());
                }
            }
        }

        public void mouseDragged(MouseEvent e) {
            if ((!_model.isSortable() || !_model.transpose()) &&
                getRowSelectionAllowed()) {
                Point p = new Point(0, e.getY());
                int row = rowAtPoint(p);
                if (row >= 0)
                    changeSelection(row, 0, false, true);
            }
        }
    }

    /**
     * Listener for column header.
     */
    private class TableHeaderMouseListener extends MouseInputAdapter {
        public void mousePressed(MouseEvent e) {
            JTableHeader c = (JTableHeader) e.getSource();
            // if resizing currently, ignore last mouse presses
            if (c.getResizingColumn() != null) {
                return;
            }
            if (_model.isSortable() && !_model.transpose()) {
                TableColumnModel columnModel = c.getTable().getColumnModel();
                int index = columnModel.getColumnIndexAtX(e.getX());
                if (index >= 0) {
                    TableColumn column = columnModel.getColumn(index);
                    // Converts the view index to a model index, because columns may have been
                    // dragged into another order and the sort refers to model columns.
                    index = column.getModelIndex();
                    try {
                        // we may take a while to sort...
                        WindowManager.getInstance().getFrameAncestor(c).useWaitCursor();
                        if (index == _model.getSortColumnIndex()) {
                            if (_model.sortAscending()) {
                                _model.setSortAscending(false);
                            } else {
                                // third click removes sort
                                _model.setSortColumnAndAscending(-1, true);
                            }
                        } else {
                            // first click sorts ascending
                            _model.setSortColumnAndAscending(index, true);
                        }
                    } finally {
                        WindowManager.getInstance().getFrameAncestor(c).restoreCursor();
                    }
                    // must revalidate header and repaint it
                    c.revalidate();
                    c.repaint();
                }
            } else {
                if (c.getTable().getColumnSelectionAllowed()) {
                    // we have a selectable column model
                    int vColumn = c.getTable().getColumnModel().getColumnIndexAtX(e.getX());
                    if (vColumn >= 0)
                        c.getTable().setColumnSelectionInterval(vColumn, vColumn);
                }
            }
        }
    }

    /**
     * Renderer to show values "nicely" (e.g., formatted for column).
     */
    private class DatabaseValueRenderer extends JLabel
      implements TableCellRenderer {

        public DatabaseValueRenderer() {
            // A JLabel is not opaque by default and would not paint its background.
            setOpaque(true); //MUST do this for background to show up.
            setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        }

        public Component getTableCellRendererComponent(
          JTable table, Object value, boolean isSelected,
          boolean hasFocus, int row, int column) {
            setFont(table.getFont());
            // One renderer instance paints every cell, so border, colors and text are set on every
            // call, never left from the previous cell.
            setBorder((hasFocus)
              ? UIManager.getBorder("Table.focusCellHighlightBorder")
              : BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else if (_highlightRowAndColumn &&
              getColumnSelectionAllowed() && getRowSelectionAllowed() &&
              (table.isColumnSelected(column) || table.isRowSelected(row))) {
                // cell shares a row or column with the selection
                setForeground(table.getForeground());
                setBackground(ColorUtils.interpolateColorsRGB(
                  table.getSelectionBackground(), table.getBackground(), 0.5d));
            } else {
                setForeground(table.getForeground());
                // highlight backgrounds for records selected in the view
                if (_view != null && _view.getHighlightedSelection() != null &&
                  _view.isRecordSelected(
                    _model.getRowRecordIndex(_model.transpose() ? column : row))) {
                    setBackground(
                      ColorUtils.interpolateColorsRGB(
                        table.getBackground(), Color.yellow, 0.25));
                } else {
                    setBackground(table.getBackground());
                }
            }
            // show links in blue, or red while pressed
            if (value instanceof HTMLTagValue) {
                // Red only while the pressed cell is still under the mouse. Otherwise links are
                // blue, overriding the colors chosen above.
                if (_tagCell != null && _isMouseInTagCell &&
                    row == _tagCell.getRow() && column == _tagCell.getColumn()) {
                    setForeground(Color.red);
                } else {
                    setForeground(Color.blue);
                }
            }
            // format the value according to its field
            int columnFieldIndex = _model.getColumnFieldIndex(_model.transpose() ? row : column);
            // A hidden missing value shows as empty text. Everything else goes through its field's
            // format.
            if (_hideMissingValues &&
                _model.isMissingValue(value, columnFieldIndex)) {
                setText("");
            } else {
                setText(_model.getDatabase().getFieldInformation(columnFieldIndex).getFormat().format(value));
            }
            return this;
        }

        /**
         * Overriden for performance reasons.
         */
        public void validate() {
        }

        /**
         * Overriden for performance reasons.
         */
        public void revalidate() {
        }

        /**
         * Overriden for performance reasons.
         */
        public void repaint(long tm, int x, int y, int width, int height) {
        }

        /**
         * Overriden for performance reasons.
         */
        public void repaint(Rectangle r) {
        }

    }

    private class SortedColumnHeaderRenderer extends JPanel
      implements TableCellRenderer {

        private JComponent _textLabelsPanel;
        private JLabel _nameLabel;
        private JLabel _unitsLabel;
        private JLabel _orderLabel;

        public SortedColumnHeaderRenderer() {
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            _textLabelsPanel = new Box(BoxLayout.Y_AXIS);
            _nameLabel = new JLabel("");
            _unitsLabel = new JLabel("");
            _textLabelsPanel.add(_nameLabel);
            _textLabelsPanel.add(_unitsLabel);
            _textLabelsPanel.setOpaque(false);
            _orderLabel = new JLabel(UNSORTED_ICON);
            add(_textLabelsPanel);
            add(Box.createHorizontalGlue());
            add(_orderLabel);
            add(Box.createRigidArea(new Dimension(4, 0)));
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // retrieve colors to use from current table header, if any
            JTableHeader header = table.getTableHeader();
            // Apple has some odd LAF specific requirements, so look for
            // and account for them here.
            boolean isApple = UIManager.getLookAndFeel().getClass().getName().startsWith("apple");
            setBorder(isApple ? BorderFactory.createEtchedBorder() : UIManager.getBorder("TableHeader.cellBorder"));
            // Sort state and units are keyed by model column, not by the column's position in the
            // view.
            int index = table.getColumnModel().getColumn(column).getModelIndex();
            // Without a header, colors and fonts keep whatever the previous call left on this
            // reused renderer.
            if (header != null) {
                _nameLabel.setForeground(header.getForeground());
                _unitsLabel.setForeground(header.getForeground());
                // highlight the background of sorted column for emphasis
                if (_model.isSortable() && index == _model.getSortColumnIndex() &&
                    !_model.transpose()) {
                    setBackground(isApple ? UIManager.getColor("controlHighlight") : UIManager.getColor("controlLtHighlight"));
                    _orderLabel.setIcon(_model.sortAscending() ? ASCENDING_ICON : DESCENDING_ICON);
                } else {
                    setBackground(isApple ? UIManager.getColor("control") : header.getBackground());
                    _orderLabel.setIcon(UNSORTED_ICON);
                }
                _nameLabel.setFont(header.getFont());
                _unitsLabel.setFont(header.getFont());
            }
            _nameLabel.setText(value != null ? value.toString() : "");
            // if transposed, hide these units...
            if (_model.transpose()) {
                _unitsLabel.setVisible(false);
            } else {
                _unitsLabel.setVisible(true);
                Unit units = _model.getColumnFieldInformation(index).getUnits();
                if (units != null) {
                    _unitsLabel.setText(units.getSymbol());
                } else {
                    // A single space rather than "" keeps the units line at text height, so
                    // headers with and without units stay the same height.
                    _unitsLabel.setText(" ");
                }
            }
            // The renderer is reused with new text each call, so its layout must be recomputed
            // before it is painted.
            _textLabelsPanel.invalidate();
            invalidate();
            return this;
        }

    }

    private class SortedRowHeaderRenderer extends JPanel implements TableCellRenderer {
        private JLabel _nameLabel;
        private JLabel _orderLabel;

        public SortedRowHeaderRenderer() {
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            _nameLabel = new JLabel("");
            _orderLabel = new JLabel(UNSORTED_ICON);
            add(_nameLabel);
            add(Box.createHorizontalGlue());
            add(_orderLabel);
            add(Box.createRigidArea(new Dimension(4, 0)));
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // retrieve colors to use from the look and feel
            boolean isApple = UIManager.getLookAndFeel().getClass().getName().startsWith("apple");
            setBorder(isApple ? BorderFactory.createEtchedBorder() : UIManager.getBorder("TableHeader.cellBorder"));
            _nameLabel.setForeground(UIManager.getColor("TableHeader.foreground"));
            // When transposed the sort index names a row (a field), so it is compared with row
            // here.
            if (_model.isSortable() && row == _model.getSortColumnIndex() && _model.transpose()) {
                setBackground(isApple ?
                              UIManager.getColor("controlHighlight") :
                              UIManager.getColor("controlLtHighlight"));
                _orderLabel.setIcon(_model.sortAscending() ? ASCENDING_ICON : DESCENDING_ICON);
            } else {
                setBackground(isApple ? UIManager.getColor("control") : UIManager.getColor("TableHeader.background"));
                _orderLabel.setIcon(UNSORTED_ICON);
            }
            _nameLabel.setFont(UIManager.getFont("TableHeader.font"));
            _nameLabel.setText(value != null ? value.toString() : "");
            invalidate();
            return this;
        }

    }

}
