/*
 * Shows a database in an editable DatabaseTable under a row of buttons for adding and deleting
 * records and fields and for joining. The constructor builds the buttons, then the table, and
 * registers this panel on both the table's row and column selection models, so valueChanged runs
 * on any selection change. valueChanged updates the delete buttons and notifies ChangeListeners.
 * actionPerformed dispatches on the event source: record actions call the database directly, while
 * new fields and join results go to the window manager as a FieldsResult. Undo listeners are
 * passed through to the table.
 */
package edu.sydario.myworld.database;

import edu.sydario.myworld.analysis.field.FieldResult;
import edu.sydario.myworld.analysis.field.FieldsResult;
import edu.sydario.myworld.app.window.MyWorldWindowManager;
import edu.sydario.myworld.database.table.DatabaseTable;
import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.window.OpaqueFrame;
import edu.sydario.myworld.util.window.WindowManager;
import edu.sydario.myworld.util.worker.Worker;
import edu.sydario.myworld.util.worker.WorkerCompletionListener;
import edu.sydario.myworld.util.worker.WorkerProgressPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.TableColumn;

/**
 * A panel to display and edit the attributes of a database.
 *
 */
public class DatabaseEditingPanel extends JPanel
                                  implements ActionListener,
                                             ListSelectionListener
{
  /**
   * The database being viewed and edited
   */
  private final Database _database;

  /**
   * The DatabaseTable for displaying the database and editing attributes
   */
  private DatabaseTable _table;

  /**
   * The ChangeSupport for notifying listeners when the state of this panel has changed
   */
  private ChangeSupport _changeSupport;

  /**
   * Buttons for adding, removing, and joining fields and for adding records
   */
  private JButton _newRecordButton,
                  _deleteRecordButton,
                  _newFieldButton,
                  _deleteFieldButton,
                  _joinButton;


  /**
   * Constructor
   */
  public DatabaseEditingPanel (Database database) {
    _database = database;
    _table = null;
    _changeSupport = new ChangeSupport(this);

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    Box buttonBox = new Box(BoxLayout.X_AXIS);
    _newRecordButton = new JButton(I18n.getString("database.editingpanel.button.newrecord"));
    ComponentUtils.reduceFontsize(_newRecordButton);
    _newRecordButton.addActionListener(this);
    // The new-record button's state is read from allowAddRecord only here. Unlike the delete
    // buttons, it is not updated afterwards.
    _newRecordButton.setEnabled(_database.allowAddRecord());

    _deleteRecordButton = new JButton(I18n.getString("database.editingpanel.button.deleterecord"));
    ComponentUtils.reduceFontsize(_deleteRecordButton);
    _deleteRecordButton.addActionListener(this);
    // Both delete buttons start disabled because nothing is selected yet; valueChanged enables
    // them once a row or column is selected.
    _deleteRecordButton.setEnabled(false);

    _newFieldButton = new JButton(I18n.getString("database.editingpanel.button.newfield"));
    ComponentUtils.reduceFontsize(_newFieldButton);
    // The new-field and join buttons have no enabled check. They are only shown or hidden,
    // together with the delete-field button, through setFieldEditingEnabled.
    _newFieldButton.addActionListener(this);

    _deleteFieldButton = new JButton(I18n.getString("database.editingpanel.button.deletefield"));
    ComponentUtils.reduceFontsize(_deleteFieldButton);
    _deleteFieldButton.addActionListener(this);
    _deleteFieldButton.setEnabled(false);

    _joinButton = new JButton(I18n.getString("database.editingpanel.button.join"));
    ComponentUtils.reduceFontsize(_joinButton);
    _joinButton.addActionListener(this);

    buttonBox.add(_newRecordButton);
    // Four-pixel rigid gaps separate the buttons, and the trailing glue keeps them packed at the
    // left of the box.
    buttonBox.add(Box.createRigidArea(new Dimension(4, 0)));
    buttonBox.add(_deleteRecordButton);
    buttonBox.add(Box.createRigidArea(new Dimension(4, 0)));
    buttonBox.add(_newFieldButton);
    buttonBox.add(Box.createRigidArea(new Dimension(4, 0)));
    buttonBox.add(_deleteFieldButton);
    buttonBox.add(Box.createRigidArea(new Dimension(4, 0)));
    buttonBox.add(_joinButton);
    buttonBox.add(Box.createHorizontalGlue());

    buttonBox.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

    _table = new DatabaseTable(database);
    // The table shows every record in a fixed order, allows cell editing, and selects individual
    // cells while highlighting the selected row and column.
    _table.setShowAllRecords(true);
    _table.setSortable(false);
    _table.setEditable(true);
    _table.setCellSelectionEnabled(true);
    _table.setHighlightRowAndColumn(true);
    _table.getSelectionModel().addListSelectionListener(this);
    // Both selection models are needed because cell selection can change the row without the
    // column, or the reverse, and each delete button depends on one of them.
    _table.getColumnModel().getSelectionModel().addListSelectionListener(this);

    add(buttonBox);
    add(new JScrollPane(_table));
  }


  /**
   * @return the Database that this panel displays and edits
   */
  public Database getDatabase () {
    return _database;
  }


  /**
   * Returns the first selected record
   */
  public int getSelectedRecord () {
    // The selected row is a table position, so the table translates it into a database record
    // index.
    return _table.getRowRecordIndex(_table.getSelectedRow());
  }


  /**
   * Sets the selection for the specified record, and ensures that
   * it is visible
   */
  public void setSelectedRecord (int recordIndex) {
    // An already selected record is left alone, so repeated calls neither reset the selection nor
    // scroll.
    if (recordIndex != getSelectedRecord()) {
      int row = _table.getRecordIndexRow(recordIndex);
      // A negative row means the record has no row in the table, so the selection is cleared
      // rather than set.
      if (row < 0) {
        _table.clearSelection();
      }
      else {
        _table.setRowSelectionInterval(row, row);
        int col = _table.getSelectedColumn();
        // Scrolling targets the selected column, or column 0 if none is selected. For example, a
        // record shown at row 3 with no column selected scrolls to cell (3, 0).
        if (col < 0) {
          col = 0;
        }
        _table.scrollRectToVisible(_table.getCellRect(row, col, true));
      }
    }
  }


  /**
   * Returns <code>true</code> if adding/deleting fields and joining is allowed, and
   * <code>false</code> otherwise
   */
  public boolean isFieldEditingEnabled () {
    // Field editing counts as enabled only if all three field buttons are visible.
    return _newFieldButton.isVisible() && _deleteFieldButton.isVisible() && _joinButton.isVisible();
  }


  /**
   * Sets whether adding/deleting fields and joining is allowed
   */
  public void setFieldEditingEnabled (boolean enable) {
    _newFieldButton.setVisible(enable);
    _deleteFieldButton.setVisible(enable);
    _joinButton.setVisible(enable);
    // Revalidating lets the button box lay itself out again after the visibility changes.
    revalidate();
  }


  /**
   * Adds a ChangeListener
   */
  public void addChangeListener (ChangeListener l) {
    _changeSupport.addListener(l);
  }


  /**
   * Removes a ChangeListener
   */
  public void removeChangeListener (ChangeListener l) {
    _changeSupport.removeListener(l);
  }


  /**
   * Adds an UndoableEditListener
   */
  public void addUndoableEditListener (UndoableEditListener l) {
    // Undoable edits come from the table, so listeners are registered there rather than on this
    // panel.
    _table.addUndoableEditListener(l);
  }


  /**
   * Removes an UndoableEditListener
   */
  public void removeUndoableEditListener (UndoableEditListener l) {
    _table.removeUndoableEditListener(l);
  }


  /**
   * Create a new field, delete a field, delete a record, or join
   */
  public void actionPerformed (ActionEvent e) {
    if (e.getSource() == _newRecordButton) {
      // Passing null asks the database for a record of blank values. The returned index is then
      // selected and scrolled into view.
      setSelectedRecord(_database.addRecord(null));
    }
    else if (e.getSource() == _newFieldButton) {
      FieldResult field = NewFieldPanel.getNewField(_database, true);
      // A null field means the new-field dialog produced nothing, so no action is taken.
      if (field == null) {
        return;
      }
      // The panel does not call addField itself. The single field is wrapped in a FieldsResult and
      // handed to the window manager.
      FieldsResult result = new FieldsResult(_database, new FieldResult[] { field });
      ((MyWorldWindowManager)WindowManager.getInstance()).fieldsCreated(result);
    }
    else if (e.getSource() == _deleteFieldButton) {
      int col = _table.getSelectedColumn();
      // The selected column is a view index, so it goes through the TableColumn's model index
      // before being mapped to a field index.
      TableColumn tableCol = _table.getColumnModel().getColumn(col);
      int modelIndex = tableCol.getModelIndex();
      int field = _table.getColumnFieldIndex(modelIndex);
      // Deletion is skipped when the column does not map to a valid field of the database.
      if (field < 0 || field >= _database.getFieldCount()) {
        return;
      }
      int i =
          WindowManager.getInstance().showConfirmDialog(I18n.getString("database.editingpanel.dialog.confirmdeletefield.message"),
                                                        I18n.getString("database.editingpanel.dialog.confirmdeletefield.title"),
                                                        JOptionPane.OK_CANCEL_OPTION,
                                                        JOptionPane.QUESTION_MESSAGE);
      // Any answer other than OK, including closing the dialog, cancels the deletion.
      if (i != JOptionPane.OK_OPTION) {
        return;
      }
      _database.deleteField(field);
    }
    else if (e.getSource() == _deleteRecordButton) {
      int row = _table.getSelectedRow();
      // The record index is resolved before the dialog opens, from the row selected when the
      // button was pressed.
      int record = _table.getRowRecordIndex(row);

      int i =
          WindowManager.getInstance().showConfirmDialog(I18n.getString("database.editingpanel.dialog.confirmdeleterecord.message"),
                                                        I18n.getString("database.editingpanel.dialog.confirmdeleterecord.title"),
                                                        JOptionPane.OK_CANCEL_OPTION,
                                                        JOptionPane.QUESTION_MESSAGE);
      if (i != JOptionPane.OK_OPTION) {
        return;
      }
      _database.deleteRecord(record);
    }
    else if (e.getSource() == _joinButton) {
      // When no worker is returned, the join does nothing further.
      Worker worker = DatabaseJoinPanel.getJoinWorker(_database);
      if (worker != null) {
        OpaqueFrame progressFrame = WorkerProgressPanel.createFrame(I18n.getString("database.join.progressframe.title"),
                                                                    I18n.getString("database.join.progressframe.message"),
                                                                    worker);
        WindowManager.getInstance().showFrame(progressFrame, WindowManager.CENTER);
        // The completion listener is attached before start() is called, so it is in place when the
        // worker finishes.
        worker.addCompletionListener(new WorkerCompletionListener() {
          public void workerComplete (Worker worker) {
            Object result = worker.get();
            // A FieldsResult is forwarded the same way as a new field, a Throwable is reported as
            // an error, and any other result is ignored.
            if (result instanceof FieldsResult) {
              ((MyWorldWindowManager)WindowManager.getInstance()).fieldsCreated((FieldsResult)result);
            }
            else if (result instanceof Throwable) {
              ErrorReporter.getInstance().reportSeriousException(I18n.getString("error.action.importing"), (Throwable)result);
            }
          }
        });
        worker.start();
      }
    }
  }


  /**
   * Update the button's enabled states, and fire a ChangeEvent
   */
  public void valueChanged (ListSelectionEvent e) {
    // Deleting a record requires both the database's permission and a selected row. Deleting a
    // field only requires a selected column.
    _deleteRecordButton.setEnabled(_database.allowDeleteRecord() && _table.getSelectedRow() >= 0);
    _deleteFieldButton.setEnabled(_table.getSelectedColumn() >= 0);
    // Listeners are notified on every selection change of either model, even when the button
    // states stay the same.
    _changeSupport.fireChange();
  }


}
