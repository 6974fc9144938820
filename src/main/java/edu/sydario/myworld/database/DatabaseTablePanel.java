package edu.sydario.myworld.database;

import edu.sydario.myworld.analysis.selection.SelectionResult;
import edu.sydario.myworld.app.window.MyWorldWindowManager;
import edu.sydario.myworld.database.io.DataExporter;
import edu.sydario.myworld.database.table.DatabaseTable;
import edu.sydario.myworld.layer.DatabaseLayerView;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.gui.TableSearchPanel;
import edu.sydario.myworld.util.window.OpaqueFrame;
import edu.sydario.myworld.util.window.OpaqueFrameObserver;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/** A database table panel is a panel for holding a JTable containing the
  * records from a specified database and a panel of buttons for some common
  * operations on the data table (e.g., converting data records into a new
  * selection) and database (e.g., search).
  */
public class DatabaseTablePanel extends JPanel
                                implements ActionListener, ListSelectionListener, TableModelListener {

  private Database _database;
  private String _name;
  private String _description;

  private JLabel _countLabel;
  private JButton _searchButton;
  private OpaqueFrame _searchFrame;
  private JButton _makeSelectionFromAllButton;
  private JButton _makeSelectionFromSelectedButton;
  private JButton _makeLayerButton;
  private JCheckBox _keepButton;
  private JCheckBox _transposeButton;
  private JButton _exportButton;

  private DatabaseTable _table;

  /** Flag indicating whether or not the frame in which the table is
    * embedded should be resized when records are added.
    */
  private boolean _autoResizeFrame;

  /** Creates a new database table panel containing the data records in the
    * database of the specified selection and a panel of general buttons for
    * common data table/database operations.
    * @param selection the database records to display
    * @param view the view used for highlighting table records
    */
  public DatabaseTablePanel(Selection selection, DatabaseLayerView view) {
    // The delegated constructor set the description to the name; it is replaced here by the
    // selection's own description.
    this(selection.getLayer(), selection.getRecords(), selection.getName(), view);
    _description = selection.getDescription();
  }

  /** Creates a new database table panel containing the data records in the
    * specified database.
    * @param database the database whose records to display
    */
  public DatabaseTablePanel(Database database, DatabaseLayerView view) {
    // Null records makes the table show every database record. The database's string form serves
    // as the panel name.
    this(database, null, database.toString(), view);
  }

  /**
   * Creates the panel. Null records shows all database records. The name is the default for new
   * selection names and descriptions, and it starts as the description too.
   */
  public DatabaseTablePanel(Database database, IntegerCollection records,
                             String name, DatabaseLayerView view) {
    super();

    _database = database;
    _name = name;
    _description = name;
    _autoResizeFrame = true;
    _searchFrame = null;

    // Create layout
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    // Create box of control buttons
    Box buttonBox = new Box(BoxLayout.X_AXIS);

    // Create count label
    _countLabel = new JLabel("");

    // Create search button
    _searchButton = new JButton(I18n.getString("database.table.button.search"));
    ComponentUtils.reduceFontsize(_searchButton);
    // The mnemonic is the first character of the localized label, so it changes with the language.
    _searchButton.setMnemonic(_searchButton.getText().charAt(0));
    _searchButton.addActionListener(this);

    // Create make selection buttons (the from-selected button is only visible
    // if database is a selection source; the from-all button is initially
    // hidden)
    _makeSelectionFromSelectedButton = new JButton();
    ComponentUtils.reduceFontsize(_makeSelectionFromSelectedButton);
    // Stays disabled until the table has at least one selected row (see valueChanged).
    _makeSelectionFromSelectedButton.setEnabled(false);
    // Visible only for SelectionSource databases. The selection and layer actions cast the
    // database to SelectionSource.
    _makeSelectionFromSelectedButton.setVisible(_database instanceof
    SelectionSource);
    _makeSelectionFromSelectedButton.addActionListener(this);
    _makeSelectionFromAllButton = new JButton(I18n.getString(
    "database.table.button.makeselectionfromall"));
    ComponentUtils.reduceFontsize(_makeSelectionFromAllButton);
    // Hidden until setConvertAllToSelectionEnabled(true). Its enabled state then follows whether
    // the table has rows (see tableChanged).
    _makeSelectionFromAllButton.setVisible(false);
    _makeSelectionFromAllButton.addActionListener(this);

    _makeLayerButton = new JButton(I18n.getString("database.table.button.makelayer"));
    ComponentUtils.reduceFontsize(_makeLayerButton);
    _makeLayerButton.setVisible(false);
    _makeLayerButton.addActionListener(this);

    // Create "keep" checkbox (initially hidden)
    _keepButton = new JCheckBox(I18n.getString("database.table.button.keep"));
    ComponentUtils.reduceFontsize(_keepButton);
    _keepButton.setVisible(false);
    // The keep state is read only in setRecords, where a visible and checked box stops existing
    // records from being removed.
    _keepButton.addActionListener(this);

    // Create transpose button
    _transposeButton = new JCheckBox(I18n.getString(
    "database.table.button.transpose"));
    ComponentUtils.reduceFontsize(_transposeButton);
    _transposeButton.addActionListener(this);

    // Create export button
    _exportButton = new JButton(I18n.getString("database.table.button.export"));
    ComponentUtils.reduceFontsize(_exportButton);
    _exportButton.addActionListener(this);

    // Layout buttons
    buttonBox.add(_countLabel);
    buttonBox.add(Box.createRigidArea(new Dimension(12, 0)));
    buttonBox.add(_searchButton);
    buttonBox.add(Box.createRigidArea(new Dimension(6, 0)));
    buttonBox.add(_makeSelectionFromSelectedButton);
    buttonBox.add(Box.createRigidArea(new Dimension(6, 0)));
    buttonBox.add(_makeSelectionFromAllButton);
    buttonBox.add(Box.createRigidArea(new Dimension(6, 0)));
    buttonBox.add(_makeLayerButton);
    buttonBox.add(Box.createRigidArea(new Dimension(6, 0)));
    buttonBox.add(_keepButton);
    buttonBox.add(Box.createRigidArea(new Dimension(6, 0)));
    buttonBox.add(Box.createHorizontalGlue());
    buttonBox.add(_transposeButton);
    buttonBox.add(Box.createRigidArea(new Dimension(6, 0)));
    buttonBox.add(_exportButton);
    buttonBox.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

    // Create data table
    _table = new DatabaseTable(_database);
    // Null records means show all records rather than an empty table.
    if (records != null)
      _table.addRecords(records);
    else
      _table.setShowAllRecords(true);
    _table.setHideMissingValues(true);
    _table.setHighlightView(view);
    // The listeners are registered after the initial records are added, so those additions raise
    // no events. The count label is therefore updated explicitly at the end of the constructor.
    _table.getModel().addTableModelListener(this);
    _table.getSelectionModel().addListSelectionListener(this);

    // Create scroll pane for table and table header
    JScrollPane scrollPane = new JScrollPane(_table);

    // Get row header from table and add it to scroll pane
    scrollPane.setRowHeaderView(_table.getRowHeader());

    // Update transpose button and "to selection from selected" button text
    if (_table.transpose()) {
      // The table may start out transposed. The checkbox and the button text follow the table's
      // actual state, so the button says columns or rows correctly.
      _transposeButton.setSelected(true);
      _makeSelectionFromSelectedButton.setText(I18n.getString(
      "database.table.button.makeselectionfromselectedcols"));
    }
    else {
      _transposeButton.setSelected(false);
      _makeSelectionFromSelectedButton.setText(I18n.getString(
      "database.table.button.makeselectionfromselectedrows"));
    }

    // Layout panel
    add(buttonBox);
    add(scrollPane);

    // Update count label
    updateCountLabel();
  }

  // **** DATABASE TABLE PANEL CLIENT METHODS ****

  /** Returns true if records are always sorted in their original order. */
  public boolean getKeepSorted() {
    return _table.getDefaultSortByRecordIndex();
  }

  /** Sets whether or not records are always sorted in their original order.
    * @param keepSorted true always to sort in original order
    */
  public void setKeepSorted(boolean keepSorted) {
    _table.setDefaultSortByRecordIndex(keepSorted);
  }

  /** Returns true if the convert-selected-to-selection button is enabled. */
  public boolean isConvertSelectedToSelectionEnabled() {
    // Here "enabled" means visible. The button's Swing enabled state separately tracks whether any
    // rows are selected.
    return _makeSelectionFromSelectedButton.isVisible();
  }

  /** Sets whether or not the convert-selected-to-selection button is enabled.
    * The button is initially enabled unless the specified database is not a
    * SelectionSource.
    * @param enabled flag indicating whether or not the button is enabled
    */
  public void setConvertSelectedToSelectionEnabled(boolean enabled) {
    _makeSelectionFromSelectedButton.setVisible(enabled);
  }

  /** Returns true if the convert-to-selection button is enabled. */
  public boolean isConvertAllToSelectionEnabled() {
    return _makeSelectionFromAllButton.isVisible();
  }

  /** Sets whether or not the convert-to-selection button is enabled. The button
    * is initially disabled.
    * @param enabled flag indicating whether or not the button is enabled
    */
  public void setConvertAllToSelectionEnabled(boolean enabled) {
    _makeSelectionFromAllButton.setVisible(enabled);
  }

  /**
   * Returns true if the convert-to-layer button is visible. It is hidden initially.
   */
  public boolean isConvertToLayerEnabled() {
    return _makeLayerButton.isVisible();
  }

  /**
   * Shows or hides the convert-to-layer button. That action also casts the database to
   * SelectionSource.
   */
  public void setConvertToLayerEnabled(boolean enabled) {
    _makeLayerButton.setVisible(enabled);
  }

  /** Returns true if the keep button is enabled. */
  public boolean isKeepAllItemsEnabled() {
    return _keepButton.isVisible();
  }

  /** Sets whether or not the keep button is enabled. The button is initially
    * hidden.
    * @param enabled flag indicating whether or not the button is enabled
    */
  public void setKeepAllItemsEnabled(boolean enabled) {
    _keepButton.setVisible(enabled);
  }

  /** Returns true if the frame in which the database table panel is embedded is
    * resized when records are added to the table. This property, if enabled, is
    * useful when the database table panel is appended with records as they are
    * to ensure that the frame size matches the new panel size.
    */
  public boolean isAutoResizeFrameEnabled() {
    return _autoResizeFrame;
  }

  /** Sets whether or not the frame in which the database table panel is embedded
    * should be resized when records are added to the table. This property is
    * enabled by default.
    * @see #isAutoResizeFrameEnabled
    */
  public void setAutoResizeFrameEnabled(boolean enabled) {
    _autoResizeFrame = enabled;
  }

  /** Returns the number of records in the table (not the number of records
    * in the database, if displaying only a subset).
    */
  public int getRecordCount() {
    return _table.getRowCount();
  }

  /** Sets the records in the data table to the records in the specified
    * collection. If the append flag is true, then any existing records are
    * kept (and any previously "kept" selection records, if keeping is enabled).
    * @param records the records to display
    * @param append flag true to append records rather than to set them
    */
  public void setRecords(IntegerCollection records, boolean append) {
    // Set records
    if (records == null)
      _table.setShowAllRecords(true);
    else {
      // A non-null collection always turns off show-all, even when appending. Existing records are
      // removed only if append is false and the keep box is hidden or unchecked. A visible,
      // checked keep box preserves them even without append.
      _table.setShowAllRecords(false);
      // If appending, do not remove existing records
      if (!append && (!_keepButton.isVisible() || !_keepButton.isSelected()))
        _table.removeAllRecords();
      _table.addRecords(records);
      ComponentUtils.sizeColumns(_table, -1);
    }

    // Update frame size, if necessary
    if (_autoResizeFrame)
      WindowManager.getInstance().getFrameAncestor(this).pack();
  }

  /** Updates the display of the count label, which counts the number of
    * displayed records previous to the total number of records in the
    * database.
    */
  private void updateCountLabel() {
    // Shows displayed records against the database total. For example, 12 rows taken from a
    // 340-record database passes 12 and 340 to the format string.
    _countLabel.setText(I18n.getString("database.table.label.count",
    new Integer(_table.getRecordCount()),
    new Integer(_database.getRecordCount())));
  }

  // **** ACTION LISTENER INTERFACE ****

  /** Action handler. */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == _searchButton) {
      // Create search dialog (if not already created)
      OpaqueFrame parentFrame = WindowManager.getInstance().
      getFrameAncestor(this);
      // The search frame is created once and reused. The observer vetoes closing and only hides
      // it, so the same TableSearchPanel and its state survive later clicks.
      if (_searchFrame == null) {
        _searchFrame = WindowManager.getInstance().createFloatingFrame(
        parentFrame, new TableSearchPanel(_table), I18n.getString(
        "database.table.dialog.search.title"), false, true);
        _searchFrame.addObserver(new OpaqueFrameObserver() {
          // Never close the dialog (just hide it)
          public boolean allowFrameClosing(OpaqueFrame frame) {
            frame.setVisible(false);
            // Returning false cancels the close after the frame has been hidden.
            return false;
          }
          public void notifyFrameClosed(OpaqueFrame frame) {
          }
        });
      }
      // Show search dialog
      WindowManager.getInstance().showFrame(_searchFrame, parentFrame);
    }
    else if (e.getSource() == _makeSelectionFromSelectedButton) {
      // Query for selection name
      String selectionName = (String)WindowManager.getInstance().showInputDialog(
        I18n.getString("database.table.dialog.selectionname.message"),
        I18n.getString("database.table.dialog.selectionname.title"),
        JOptionPane.PLAIN_MESSAGE, null, null,
        I18n.getString("database.table.description.selectionfromselected", _name));
      // Make selection for selected table elements
      if (selectionName != null) {
        // The cast needs a SelectionSource database. The description always uses the panel name,
        // whatever name the user enters.
        Selection selection = new Selection((SelectionSource)_database, selectionName,
          I18n.getString("database.table.description.selectionfromselected", _name),
          _table.getSelectedRecords());
        ((MyWorldWindowManager)WindowManager.getInstance()).selectionCreated(
          new SelectionResult(selection));
      }
    }
    else if (e.getSource() == _makeSelectionFromAllButton) {
      // Query for selection name
      String selectionName = (String)WindowManager.getInstance().showInputDialog(
        I18n.getString("database.table.dialog.selectionname.message"),
        I18n.getString("database.table.dialog.selectionname.title"),
        JOptionPane.PLAIN_MESSAGE, null, null, _name);
      // Make selection for all table elements
      if (selectionName != null) {
        // Every table record goes into the selection. The panel name is both the default selection
        // name and the description.
        Selection selection = new Selection((SelectionSource)_database, selectionName,
          _name, _table.getRecords());
        ((MyWorldWindowManager)WindowManager.getInstance()).selectionCreated(
          new SelectionResult(selection));
      }
    }
    else if (e.getSource() == _makeLayerButton) {
      // No name is asked for. The layer selection takes the panel name and its description, which
      // for a selection-built panel is that selection's description.
      Selection selection = new Selection((SelectionSource)_database, _name, _description, _table.getRecords());
      ((MyWorldWindowManager)WindowManager.getInstance()).convertToLayer(selection);
    }
    else if (e.getSource() == _transposeButton) {
      // Update transpose state and set makeselectionfromselected text
      _table.setTranspose(_transposeButton.isSelected());
      // In transposed mode the selected items are columns, otherwise rows, and the button text
      // says which.
      if (_table.transpose()) {
        _makeSelectionFromSelectedButton.setText(I18n.getString(
        "database.table.button.makeselectionfromselectedcols"));
      }
      else {
        _makeSelectionFromSelectedButton.setText(I18n.getString(
        "database.table.button.makeselectionfromselectedrows"));
      }
      // Repack frame
      WindowManager.getInstance().getFrameAncestor(this).pack();
    }
    else if (e.getSource() == _exportButton) {
      // The transpose state is passed to the exporter chooser. A null exporter skips the export.
      DataExporter exporter = DataExporter.exportData(_table.transpose());
      if (exporter != null)
        try {
        // Only the records shown in the table are exported, limited to the database's displayed
        // fields.
        exporter.export(_database, new DatabaseCollection.DisplayedFields(
        _database), _table.getRecords());
        }
        catch (IOException ex) {
          ErrorReporter.getInstance().reportFileWriteException(I18n.getString(
          "error.action.writing.table"), exporter.toString(), ex);
        }
    }
  }

  // **** LIST SELECTION LISTENER INTERFACE ****

  /** List selection handler. */
  public void valueChanged(ListSelectionEvent e) {
    // Record selection summary info has changed
    _makeSelectionFromSelectedButton.setEnabled(_table.getSelectedRows().length >
    0);
  }

  // **** TABLE MODEL LISTENER INTERFACE *****

  /** Table model handler. */
  public void tableChanged(TableModelEvent e) {
    // Record summary info has changed
    _makeSelectionFromAllButton.setEnabled(_table.getRowCount() > 0);
    // Adding or removing records changes the displayed count, so the label is refreshed on every
    // model change.
    updateCountLabel();
  }

}
