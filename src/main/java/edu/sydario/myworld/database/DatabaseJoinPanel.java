package edu.sydario.myworld.database;

import edu.sydario.myworld.analysis.field.JoinWorker;
import edu.sydario.myworld.database.io.DataImporter;
import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** A dialog for selecting a field to join on from a source database
  * (in an outside file that has yet to be imported).
  */
public class DatabaseJoinPanel extends JPanel implements ActionListener {

  private Database _targetDatabase;
  private DataImporter _sourceImporter;

  private ChangeSupport _changeSupport;

  private JComboBox _targetFieldMenu;
  private JComboBox _sourceFieldMenu;

  /** Shows a dialog allowing the user to define a join between the specified
    * target database and some other source database data. If the "Join" button
    * is clicked, an appropriate integer field mapping JoinWorker object
    * is constructed and returned; otherwise, if the user cancels, null is
    * returned.
    */
  public static JoinWorker getJoinWorker(Database targetDatabase) {
    // A null importer ends the join before any dialog is shown, so the caller gets null exactly as
    // if the user had cancelled.
    DataImporter sourceImporter = DataImporter.importData(I18n.getString(
    "database.join.importdialog.title"));
    if (sourceImporter != null) {
      final DatabaseJoinPanel joinPanel = new DatabaseJoinPanel(targetDatabase,
      sourceImporter);

      // Create join button (include in option dialog, but disable while
      // panel is incomplete)
      final JButton joinButton = new JButton(I18n.getString(
      "database.join.button.join"));
      // The initial state comes from the panel itself, because the change listener below only
      // reacts to later selection changes.
      joinButton.setEnabled(joinPanel.isComplete());
      joinButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // The join button is listed first in the options array below, so the result check
          // against 0 treats this return as the join choice.
          WindowManager.getInstance().returnFromDialog(joinButton);
        }
      });
      joinPanel.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          joinButton.setEnabled(joinPanel.isComplete());
        }
      });

      // Only the join choice (option index 0) builds a worker. Cancel or any other result falls
      // through to the null return.
      if (WindowManager.getInstance().showOptionDialog(joinPanel, I18n.getString(
      "database.join.frametitle"), JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, new Object[] {joinButton,
      I18n.getString("dialog.button.cancel")}, joinButton) == 0)
        try {
          // The source data is only read here, after the user has confirmed. A read failure is
          // reported and the method then returns null.
          return joinPanel.getWorker();
        }
        catch (IOException e) {
          ErrorReporter.getInstance().reportFileReadException(I18n.getString(
          "error.action.importing"), sourceImporter.toString(), e);
        }
      // Reached on cancel and after a reported read failure.
      return null;
    }
    else
      return null;
  }

  /** Creates a new panel for joining the specified target database with
    * the source imported database.
    */
  public DatabaseJoinPanel(Database targetDatabase,
  DataImporter sourceImporter) {
    _targetDatabase = targetDatabase;
    _sourceImporter = sourceImporter;
    _changeSupport = new ChangeSupport(this);

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    // Create target field menu
    Box targetFieldBox = new Box(BoxLayout.X_AXIS);
    JLabel targetFieldLabel1 = new JLabel(I18n.getString(
    "database.join.label.targetfield.left"));
    DatabaseFieldComboBoxModel targetFieldModel = new
    DatabaseFieldComboBoxModel(_targetDatabase);
    // Hidden target fields are listed too, so any field of the target database can serve as the
    // join key.
    targetFieldModel.setShowHiddenFields(true);
    _targetFieldMenu = new MyJComboBox(targetFieldModel);
    // Every selection change fires a change event, so listeners such as the join button re-check
    // isComplete.
    _targetFieldMenu.addActionListener(this);
    JLabel targetFieldLabel2 = new JLabel(I18n.getString(
    "database.join.label.targetfield.right"));
    targetFieldBox.add(targetFieldLabel1);
    targetFieldBox.add(Box.createRigidArea(new Dimension(6, 0)));
    targetFieldBox.add(_targetFieldMenu);
    targetFieldBox.add(Box.createRigidArea(new Dimension(6, 0)));
    targetFieldBox.add(targetFieldLabel2);
    targetFieldBox.add(Box.createHorizontalGlue());

    // Create source field menu
    Box sourceFieldBox = new Box(BoxLayout.X_AXIS);
    JLabel sourceFieldLabel1 = new JLabel(I18n.getString(
    "database.join.label.sourcefield.left"));
    // The menu lists the importer's field names in their own order. getWorker relies on this and
    // uses the selected index directly as the source field ID.
    _sourceFieldMenu = new MyJComboBox(_sourceImporter.getFieldNames());
    _sourceFieldMenu.addActionListener(this);
    JLabel sourceFieldLabel2 = new JLabel(I18n.getString(
    "database.join.label.sourcefield.right"));
    sourceFieldBox.add(sourceFieldLabel1);
    sourceFieldBox.add(Box.createRigidArea(new Dimension(6, 0)));
    sourceFieldBox.add(_sourceFieldMenu);
    sourceFieldBox.add(Box.createRigidArea(new Dimension(6, 0)));
    sourceFieldBox.add(sourceFieldLabel2);
    sourceFieldBox.add(Box.createHorizontalGlue());

    // Create source label
    Box sourceBox = new Box(BoxLayout.X_AXIS);
    JLabel sourceLabel1 = new JLabel(I18n.getString("database.join.label.source"));
    JLabel sourceLabel2 = new JLabel(_sourceImporter.toString());
    sourceLabel2.setForeground(UIManager.getColor("controlDkShadow"));
    sourceBox.add(Box.createRigidArea(new Dimension(12, 0)));
    sourceBox.add(sourceLabel1);
    sourceBox.add(Box.createRigidArea(new Dimension(2, 0)));
    sourceBox.add(sourceLabel2);
    sourceBox.add(Box.createHorizontalGlue());

    // Layout
    add(targetFieldBox);
    add(Box.createRigidArea(new Dimension(0, 16)));
    add(sourceFieldBox);
    add(Box.createRigidArea(new Dimension(0, 16)));
    add(sourceBox);
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
  }

  /** Returns true if join fields have been selected. */
  public boolean isComplete() {
    // Both menus need a selection. A menu with no entries leaves its selection null and the panel
    // incomplete.
    return _sourceFieldMenu.getSelectedItem() != null &&
    _targetFieldMenu.getSelectedItem() != null;
  }

  /** Returns an appropriate integer field mapping JoinWorker object for joining
    * the specified target database and source database data, or null when the source data
    * failed to read (the importer has reported it).
    */
  public JoinWorker getWorker() throws IOException {
    // Get target field index
    int targetFieldID = _targetDatabase.getFieldIndex(
    _targetFieldMenu.getSelectedItem());

    // Set source field type to the target field type
    int sourceFieldID = _sourceFieldMenu.getSelectedIndex();
    // The source join field takes the target field's type, so both sides of the join hold values
    // of the same type.
    _sourceImporter.setFieldType(sourceFieldID, _targetDatabase.
    getFieldInformation(targetFieldID).getType());

    // Get source database (may throw IOException)
    Database sourceDatabase = _sourceImporter.getDatabase();
    if (sourceDatabase == null)
      return null;

    // Create and return mapping object
    return new JoinWorker(sourceDatabase, sourceFieldID, _targetDatabase,
    targetFieldID);
  }

  /** Adds a ChangeListener to receive ChangeEvents from the DatabaseJoinPanel
    * when target and/or source join fields are selected or deselected.
    * @param listener the change listener to add
    */
  public void addChangeListener(ChangeListener listener) {
    _changeSupport.addListener(listener);
  }

  /** Removes a ChangeListener from the DatabaseJoinPanel.
    * @param listener the change listener to remove
    */
  public void removeChangeListener(ChangeListener listener) {
    _changeSupport.removeListener(listener);
  }

  // **** ACTION LISTENER INTERFACE ****

  /** Action handler. */
  public void actionPerformed(ActionEvent e) {
    // Both menus raise the same change event. Events from any other source are ignored.
    if (e.getSource() == _sourceFieldMenu)
      _changeSupport.fireChange();
    else if (e.getSource() == _targetFieldMenu)
      _changeSupport.fireChange();
  }

}
