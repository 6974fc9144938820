/*
 * Lets the user pick one of the user's data libraries, rename it, mark it as the default, move
 * data file entries into and out of it from the list of all data files, and save it. The left list
 * and the editing combo drive everything else: any change to a selection, or picking a library,
 * recomputes which buttons are enabled. The library being edited is shared between three places:
 * the combo's selected item, the editing list's model, and the one library this panel listens to
 * for property changes. setEditingLibrary keeps those three in step. The frame observer methods
 * ask the library list to save before the frame closes, and detach the listener once it has
 * closed.
 */
package edu.sydario.myworld.gui;

import edu.sydario.myworld.DataLibrary;
import edu.sydario.myworld.DataLibraryEntry;
import edu.sydario.myworld.DataLibraryList;
import edu.sydario.myworld.app.SciViz;
import edu.sydario.myworld.event.ActionFocusLostListener;
import edu.sydario.myworld.file.AbstractFileManager;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;
import edu.sydario.myworld.util.gui.FilteredListModelInternalComboBoxModel;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.window.OpaqueFrame;
import edu.sydario.myworld.util.window.OpaqueFrameObserver;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Serves as the action listener for its own buttons, the combo and the name field. It is the
 * selection listener for both lists and the observer of its frame and of the edited library, and
 * each callback tells its sources apart by reference.
 */
public class DataLibraryEditorPanel extends JPanel
  implements ActionListener, ListSelectionListener, OpaqueFrameObserver, PropertyChangeListener {

  /**
   * Shown as the last combo entry. The model recognizes it with ==, so only this exact String
   * instance triggers library creation, not an equal string.
   */
  private static final String NEW_DATA_LIBRARY_ITEM =
    I18n.getString("datalibrary.edit.menuitem.new");

  private DataLibraryList _libraries;
  /**
   * The left list, whose model is a DataLibrary built from the application's data file index; the
   * panel never replaces that model.
   */
  private JList _allFilesList;
  private JButton _allFilesMetadataButton;

  private JButton _addButton;
  private JButton _removeButton;

  /**
   * Its selected item is the DataLibrary being edited, or null before one is chosen, and
   * getEditingLibrary casts it.
   */
  private JComboBox _editingMenu;

  private JTextField _nameField;
  private JCheckBox _defaultButton;
  /**
   * Its model is the library being edited, or an empty DefaultListModel when there is none.
   */
  private JList _editingList;
  private JButton _saveButton;
  private JButton _saveAsButton;
  private JButton _editingMetadataButton;

  private JButton _closeButton;


  /**
   * Lists the libraries that pass the filter, followed by one trailing pseudo-entry that creates a
   * new library when it is picked.
   */
  private static class EditableDataLibrariesComboBoxModel
    extends FilteredListModelInternalComboBoxModel {
    private DataLibraryList _libraries;

    public EditableDataLibrariesComboBoxModel(DataLibraryList libraries) {
      _libraries = libraries;
      // The reference comparisons drop the two built-in libraries, so they can never be chosen for
      // editing here.
      setFilter(new ListFilter() {
        public boolean accept(Object o) {
          return o != _libraries.getAllDataFilesLibrary()
                 && o != _libraries.getAllMapViewsLibrary();
        }
      });
      add(_libraries);
    }

    public int getSize() {
      // Adds one slot beyond the filtered entries for the new-library item. For example, with two
      // user libraries the size is 3, and index 2 yields the sentinel.
      return super.getSize() + 1;
    }

    public Object getElementAt(int index) {
      if (index == super.getSize()) {
        return NEW_DATA_LIBRARY_ITEM;
      }
      else {
        return super.getElementAt(index);
      }
    }

    public void setSelectedItem(Object item) {
      // Picking the sentinel never selects the String itself. A fresh DataLibrary is added to the
      // library list and selected in its place, so the selected item is only ever a DataLibrary or
      // null, which keeps getEditingLibrary's cast valid.
      if (item == NEW_DATA_LIBRARY_ITEM) {
        DataLibrary newLibrary = new DataLibrary();
        _libraries.add(newLibrary);
        super.setSelectedItem(newLibrary);
      }
      else {
        super.setSelectedItem(item);
      }
    }
  }


  /**
   * Lays out the left list, the add/remove arrows and the editing column side by side, above a
   * separator and the close button. Every control except close starts disabled until a selection
   * or library enables it.
   */
  public DataLibraryEditorPanel(DataLibraryList libraries) {
    _libraries = libraries;

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    // Label at top
    Box labelBox = new Box(BoxLayout.LINE_AXIS);
    JLabel label = new JLabel(I18n.getString("datalibrary.edit.label"));
    ComponentUtils.reduceFontsize(label);
    labelBox.add(label);
    labelBox.add(Box.createHorizontalGlue());


    // Data file center
    Box dataFileBox = new Box(BoxLayout.LINE_AXIS);

    // Column 1: all data files list
    Box listBox = new Box(BoxLayout.Y_AXIS);

    // label
    Box allFilesLabelBox = new Box(BoxLayout.LINE_AXIS);
    allFilesLabelBox.add(new JLabel(I18n.getString("datalibrary.edit.label.alldatafiles")));
    allFilesLabelBox.add(Box.createHorizontalGlue());
    
    // list
    _allFilesList = new JList(new DataLibrary(I18n.getString("datalibrary.edit.label.alldatafiles"),
                                              SciViz.getInstance().getDataFileIndex()));
    _allFilesList.setFont(UIManager.getFont("Tree.font"));
    _allFilesList.setCellRenderer(DataLibrary.LIST_CELL_RENDERER);
    // Single selection means getSelectedValue is the one entry that the add and metadata actions
    // work on.
    _allFilesList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    _allFilesList.addListSelectionListener(this);

    // metadata button
    Box allFilesMetadataBox = new Box(BoxLayout.LINE_AXIS);
    _allFilesMetadataButton = new JButton(ImageFactory.getImageIcon("Information16.gif"));
    _allFilesMetadataButton.setToolTipText(I18n.getString("toolbar.button.metadata.tooltip"));
    _allFilesMetadataButton.setMargin(new Insets(2, 2, 2, 2));
    _allFilesMetadataButton.addActionListener(this);
    // Enabled later by updateDataFileButtons, once a layer data file is selected.
    _allFilesMetadataButton.setEnabled(false);
    allFilesMetadataBox.add(Box.createHorizontalGlue());
    allFilesMetadataBox.add(_allFilesMetadataButton);

    // assemble list box
    listBox.add(Box.createRigidArea(new Dimension(0, 6)));
    listBox.add(allFilesLabelBox);
    listBox.add(Box.createRigidArea(new Dimension(0, 6)));
    listBox.add(new JScrollPane(_allFilesList));
    listBox.add(Box.createRigidArea(new Dimension(0, 6)));
    listBox.add(allFilesMetadataBox);

    // Column 2: add/remove buttons
    Box addRemoveBox = new Box(BoxLayout.Y_AXIS);
    _addButton = new JButton(ImageFactory.getImageIcon("RightArrow24.gif"));
    _addButton.setMargin(new Insets(2, 2, 2, 2));
    _addButton.addActionListener(this);
    _addButton.setEnabled(false);
    _removeButton = new JButton(ImageFactory.getImageIcon("LeftArrow24.gif"));
    _removeButton.setMargin(new Insets(2, 2, 2, 2));
    _removeButton.addActionListener(this);
    _removeButton.setEnabled(false);
    addRemoveBox.add(Box.createVerticalGlue());
    addRemoveBox.add(_addButton);
    addRemoveBox.add(Box.createRigidArea(new Dimension(0, 10)));
    addRemoveBox.add(_removeButton);
    addRemoveBox.add(Box.createVerticalGlue());

    // Column 3: editing data library list on the right
    Box editingListBox = new Box(BoxLayout.Y_AXIS);

    // Library popup menu at top
    Box editingMenuBox = new Box(BoxLayout.LINE_AXIS);
    JLabel editingMenuLabel = new JLabel(I18n.getString("datalibrary.edit.label.library"));
    _editingMenu = new MyJComboBox(new EditableDataLibrariesComboBoxModel(_libraries));
    // Unbounded width with the preferred height lets BoxLayout stretch the combo across the column
    // without making it taller.
    _editingMenu.setMaximumSize(new Dimension(Short.MAX_VALUE,
                                              _editingMenu.getPreferredSize().height));
    // Cleared before the action listener is attached, so it causes no setEditingLibrary call and
    // the panel opens with no library chosen.
    _editingMenu.setSelectedItem(null);
    _editingMenu.addActionListener(this);
    editingMenuBox.add(editingMenuLabel);
    editingMenuBox.add(Box.createRigidArea(new Dimension(6, 0)));
    editingMenuBox.add(_editingMenu);
    editingMenuBox.add(Box.createHorizontalGlue());

    // Name field and default checkbox
    Box bundleBox = new Box(BoxLayout.LINE_AXIS);
    JLabel nameLabel = new JLabel(I18n.getString("datalibrary.edit.label.name"));
    _nameField = new JTextField(14);
    _nameField.setMaximumSize(new Dimension(Short.MAX_VALUE, _nameField.getPreferredSize().height));
    _nameField.addActionListener(this);
    _nameField.addFocusListener(new ActionFocusLostListener(this, _nameField));
    _nameField.setEnabled(false);
    nameLabel.setLabelFor(_nameField);
    _defaultButton = new JCheckBox(I18n.getString("datalibrary.edit.button.default"));
    _defaultButton.addActionListener(this);
    _defaultButton.setEnabled(false);
    bundleBox.add(nameLabel);
    bundleBox.add(Box.createRigidArea(new Dimension(6, 0)));
    bundleBox.add(_nameField);
    bundleBox.add(Box.createRigidArea(new Dimension(6, 0)));
    bundleBox.add(_defaultButton);
    bundleBox.add(Box.createHorizontalGlue());

    // data file list
    _editingList = new JList();
    _editingList.setFont(UIManager.getFont("Tree.font"));
    _editingList.setCellRenderer(DataLibrary.LIST_CELL_RENDERER);
    _editingList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    _editingList.addListSelectionListener(this);

    // save/save as/metadata buttons
    Box editingButtonBox = new Box(BoxLayout.LINE_AXIS);
    _editingMetadataButton = new JButton(ImageFactory.getImageIcon("Information16.gif"));
    _editingMetadataButton.setToolTipText(I18n.getString("toolbar.button.metadata.tooltip"));
    _editingMetadataButton.setMargin(new Insets(2, 2, 2, 2));
    _editingMetadataButton.addActionListener(this);
    _editingMetadataButton.setEnabled(false);
    _saveButton = new JButton(I18n.getString("dialog.button.save"));
    _saveButton.addActionListener(this);
    _saveButton.setEnabled(false);
    _saveAsButton = new JButton(I18n.getString("dialog.button.saveas"));
    _saveAsButton.addActionListener(this);
    _saveAsButton.setEnabled(false);
    editingButtonBox.add(_saveButton);
    editingButtonBox.add(Box.createRigidArea(new Dimension(10, 0)));
    editingButtonBox.add(_saveAsButton);
    editingButtonBox.add(Box.createRigidArea(new Dimension(10, 0)));
    editingButtonBox.add(Box.createHorizontalGlue());
    editingButtonBox.add(_editingMetadataButton);


    // assemble editingList box
    editingListBox.add(editingMenuBox);
    editingListBox.add(Box.createRigidArea(new Dimension(0, 10)));
    editingListBox.add(bundleBox);
    editingListBox.add(Box.createRigidArea(new Dimension(0, 6)));
    editingListBox.add(new JScrollPane(_editingList));
    editingListBox.add(Box.createRigidArea(new Dimension(0, 6)));
    editingListBox.add(editingButtonBox);

    // assemble data file box
    dataFileBox.add(listBox);
    dataFileBox.add(Box.createRigidArea(new Dimension(10, 0)));
    dataFileBox.add(addRemoveBox);
    dataFileBox.add(Box.createRigidArea(new Dimension(10, 0)));
    dataFileBox.add(editingListBox);

    // button at bottom
    Box buttonBox = new Box(BoxLayout.LINE_AXIS);
    _closeButton = new JButton(I18n.getString("dialog.button.close"));
    _closeButton.addActionListener(this);
    buttonBox.add(Box.createHorizontalGlue());
    buttonBox.add(_closeButton);


    // Add components to the editor panel
    add(labelBox);
    add(Box.createRigidArea(new Dimension(0, 10)));
    add(dataFileBox);
    add(Box.createRigidArea(new Dimension(0, 6)));
    // The glue takes up spare height, which keeps the separator and the close button at the
    // bottom.
    add(Box.createVerticalGlue());
    add(ComponentUtils.createSeparator(SwingConstants.HORIZONTAL));
    add(Box.createRigidArea(new Dimension(0, 8)));
    add(buttonBox);

    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
  }

  /**
   * Points the right column at library, or clears it when library is null, and recomputes every
   * control that depends on it. It runs on each combo action.
   */
  private void setEditingLibrary(DataLibrary library) {
    // Detaching from the previous library first stops it from notifying this panel and toggling
    // the save buttons after another library is shown.
    if (_editingList.getModel() instanceof DataLibrary) {
      ((DataLibrary) _editingList.getModel()).removePropertyChangeListener(this);
    }

    // JList.setModel rejects null, so an empty DefaultListModel is used when no library is chosen.
    _editingList.setModel(library != null ? library : new DefaultListModel());
    if (library != null) {
      library.addPropertyChangeListener(this);
    }

    _nameField.setText(library != null ? library.getName() : "");
    _defaultButton.setEnabled(library != null);
    // With no library this comes out unchecked, because the default library is never null, as
    // noted in actionPerformed.
    _defaultButton.setSelected(library == _libraries.getDefaultLibrary());

    _addButton.setEnabled(library != null
                          && _allFilesList.getSelectedValue() != null
                          && !library.contains(_allFilesList.getSelectedValue()));

    _nameField.setEnabled(library != null);
    // Save needs unsaved changes plus a writable source file. A library without a source file can
    // only be written through Save As, which also needs the file manager to allow choosing a new
    // file.
    _saveButton.setEnabled(library != null && library.needsSaving()
                           && library.getSourceFile() != null
                           && library.getSourceFile().canWrite());
    _saveAsButton.setEnabled(library != null && library.needsSaving()
                             && AbstractFileManager.getInstance().allowGetNewFile());

    // Recomputes add, remove and both metadata buttons from the current selections, overwriting
    // the add state set just above with the same rule.
    updateDataFileButtons();
  }

  /**
   * Uses the metadata frame that LayerMetadataPanel returns for this file: if it is already
   * visible it is selected, otherwise it is shown with this panel's frame as parent.
   */
  private void showMetadataPanel(LayerDataFile dataFile) {
    OpaqueFrame f = LayerMetadataPanel.getMetadataFrame(dataFile);
    if (f.isVisible()) {
      f.select();
    }
    else {
      WindowManager.getInstance().showFrame(f, WindowManager.getInstance().getFrameAncestor(this));
    }
  }

  /**
   * Null until a library is chosen, and a DataLibrary afterwards, because the combo model replaces
   * the sentinel on selection.
   */
  private DataLibrary getEditingLibrary() {
    return (DataLibrary) _editingMenu.getSelectedItem();
  }

  private void updateDataFileButtons() {
    DataLibraryEntry allFilesListEntry = (DataLibraryEntry) _allFilesList.getSelectedValue();
    // Metadata is enabled only for entries whose data file is a LayerDataFile, which is what lets
    // the casts in actionPerformed hold.
    _allFilesMetadataButton.setEnabled(allFilesListEntry != null
                                       && allFilesListEntry.getDataFile() instanceof LayerDataFile);
    // Add stays off while the entry is already in the library, so the same file cannot be added
    // twice from here.
    _addButton.setEnabled(allFilesListEntry != null
                          && getEditingLibrary() != null
                          && !getEditingLibrary().contains(allFilesListEntry));
    DataLibraryEntry editingListEntry = (DataLibraryEntry) _editingList.getSelectedValue();
    // Remove needs only a selection on the right; that list is empty unless a library is being
    // edited.
    _removeButton.setEnabled(editingListEntry != null);
    _editingMetadataButton.setEnabled(editingListEntry != null
                                      && editingListEntry.getDataFile() instanceof LayerDataFile);
  }

  /**
   * Dispatches on the event source by reference. Each branch relies on its control being enabled
   * only when its selection or library exists, as set by updateDataFileButtons and
   * setEditingLibrary.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == _allFilesMetadataButton) {
      LayerDataFile dataFile =
        (LayerDataFile) ((DataLibraryEntry) _allFilesList.getSelectedValue()).getDataFile();
      showMetadataPanel(dataFile);
    }
    else if (e.getSource() == _addButton) {
      getEditingLibrary().addEntry((DataLibraryEntry) _allFilesList.getSelectedValue());
      // Right after adding, contains is true for the selected file, so Add turns off. For example,
      // pressing Add once on a selected file leaves the button disabled until a different file is
      // selected.
      _addButton.setEnabled(getEditingLibrary() != null
                            && _allFilesList.getSelectedValue() != null
                            && !getEditingLibrary().contains(_allFilesList.getSelectedValue()));
    }
    else if (e.getSource() == _removeButton) {
      getEditingLibrary().removeEntry((DataLibraryEntry) _editingList.getSelectedValue());
      // After removal the left selection may no longer be in the library, which re-enables Add if
      // it was the file just removed.
      _addButton.setEnabled(getEditingLibrary() != null
                            && _allFilesList.getSelectedValue() != null
                            && !getEditingLibrary().contains(_allFilesList.getSelectedValue()));
    }
    else if (e.getSource() == _editingMenu) {
      // Fires for every combo selection, including the sentinel, in which case the model has
      // already selected the new library.
      setEditingLibrary(getEditingLibrary());
    }
    else if (e.getSource() == _nameField) {
      // Passes the field's text unchanged, including an empty string.
      getEditingLibrary().setName(_nameField.getText());
    }
    else if (e.getSource() == _defaultButton) {
      // setDefaultLibrary takes no null and getDefaultLibrary always gives a library, so an
      // unchecked box only shows again whether this library is the default.
      if (_defaultButton.isSelected())
        _libraries.setDefaultLibrary(getEditingLibrary());
      else
        _defaultButton.setSelected(getEditingLibrary() == _libraries.getDefaultLibrary());
    }
    else if (e.getSource() == _saveButton) {
      // Both save paths go through the library list rather than calling the library itself.
      _libraries.save(getEditingLibrary());
    }
    else if (e.getSource() == _saveAsButton) {
      _libraries.saveAs(getEditingLibrary());
    }
    else if (e.getSource() == _editingMetadataButton) {
      LayerDataFile dataFile =
        (LayerDataFile) ((DataLibraryEntry) _editingList.getSelectedValue()).getDataFile();
      showMetadataPanel(dataFile);
    }
    else if (e.getSource() == _closeButton) {
      // Closes the frame that holds this panel, which the window manager finds from the component.
      WindowManager.getInstance().getFrameAncestor(this).close();
    }
  }

  /**
   * Shared by both lists: a selection change on either side recomputes all four file buttons.
   */
  public void valueChanged(ListSelectionEvent e) {
    updateDataFileButtons();
  }

  public boolean allowFrameClosing(OpaqueFrame f) {
    // Returns whatever the library list's ensureSaved reports as the answer to whether this frame
    // may close.
    return _libraries.ensureSaved();
  }

  /**
   * Removes the listener from the edited library, so that library stops notifying a panel whose
   * frame has closed.
   */
  public void notifyFrameClosed(OpaqueFrame f) {
    if (_editingList.getModel() instanceof DataLibrary) {
      ((DataLibrary) _editingList.getModel()).removePropertyChangeListener(this);
    }
  }

  public void propertyChange(PropertyChangeEvent e) {
    // Only needsSaving is handled, and it refreshes the two save buttons by the same rules as
    // setEditingLibrary. It uses the event's source library, which is the edited one, since the
    // panel is registered on no other.
    if (e.getPropertyName().equals("needsSaving")) {
      DataLibrary source = (DataLibrary) e.getSource();
      _saveButton.setEnabled(source.needsSaving() && source.getSourceFile() != null
                             && source.getSourceFile().canWrite());
      _saveAsButton.setEnabled(source != null
                               && source.needsSaving()
                               && AbstractFileManager.getInstance().allowGetNewFile());
    }
  }
}
