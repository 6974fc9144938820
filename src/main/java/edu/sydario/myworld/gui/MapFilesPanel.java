/*
 * Edits the list of files included in a map on a private clone of the model's list, which also
 * serves as the table model. Open, add and delete act only on that copy. needsSaving compares the
 * copy with the model, and saveChanges stores a clone of the copy back into the model. The panel
 * listens to the map for "mapComponentModel" changes and reloads the copy and the table when one
 * arrives. It stays registered only while it sits in a component hierarchy.
 */
package edu.sydario.myworld.gui;

import edu.sydario.myworld.file.AbstractFileManager;
import edu.sydario.myworld.file.mapview.IncludedFile;
import edu.sydario.myworld.file.mapview.IncludedFileList;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.CorrectScrollingTable;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MapFilesPanel   extends JPanel
                             implements ActionListener,
                                        EditorPanel,
                                        ListSelectionListener,
                                        PropertyChangeListener
{
  private MapComponent         _map;
  /**
   * Working copy shown and edited by the table; it is replaced whenever the map's model changes.
   */
  private IncludedFileList     _files;
  private JTable               _filesTable;
  private JButton              _openFileButton,
                               _addFileButton,
                               _deleteFileButton;
  
  public MapFilesPanel(MapComponent  map)
  {
    super();
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    
    _map = map;
    // The model itself is not touched until saveChanges is called.
    _files = (IncludedFileList) _map.getModel().getFiles().clone();
    
    // The file list itself serves as the table's model.
    _filesTable = new CorrectScrollingTable(_files);
    _filesTable.addMouseListener(new MouseAdapter(){
      public void mousePressed(MouseEvent  event){
        // A double-click on a selected row outside cell editing acts like pressing Open.
        if ((event.getClickCount() == 2) &&
            (_filesTable.getSelectedRow() >= 0) &&
            (! _filesTable.isEditing()))
          _openFileButton.doClick();
      }});
    // Single selection matches the actions, which all read the one row from getSelectedRow.
    _filesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    _filesTable.setRowSelectionAllowed(true);
    _filesTable.setColumnSelectionAllowed(false);
    _filesTable.setRowHeight(20);
    _filesTable.getSelectionModel().addListSelectionListener(this);

    Box  box = new Box(BoxLayout.LINE_AXIS);
    _deleteFileButton = new JButton(I18n.getString("map.files.button.delete"));
    // Delete and Open start disabled; valueChanged enables them once a row is selected.
    _deleteFileButton.setEnabled(false);
    _deleteFileButton.addActionListener(this);
    ComponentUtils.reduceFontsize(_deleteFileButton);
    
    _openFileButton = new JButton(I18n.getString("map.files.button.open"));
    _openFileButton.setEnabled(false);
    _openFileButton.addActionListener(this);
    ComponentUtils.reduceFontsize(_openFileButton);

    _addFileButton = new JButton(I18n.getString("map.files.button.add"));
    _addFileButton.addActionListener(this);
    ComponentUtils.reduceFontsize(_addFileButton);
    
    box.add(_deleteFileButton);
    box.add(Box.createRigidArea(new Dimension(3, 0)));
    box.add(_openFileButton);
    box.add(Box.createRigidArea(new Dimension(3, 0)));
    box.add(Box.createHorizontalGlue());
    box.add(Box.createRigidArea(new Dimension(3, 0)));
    box.add(_addFileButton);
    
    add(new JScrollPane(_filesTable));
    add(Box.createRigidArea(new Dimension(0, 3)));
    add(box);
    add(Box.createRigidArea(new Dimension(0, 6)));
    add(ComponentUtils.createSeparator(SwingConstants.HORIZONTAL));
    
    setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
    
    // Registered here so the panel receives model changes as soon as it is built.
    _map.addPropertyChangeListener(this);
    addAncestorListener(new AncestorListener(){
      public void ancestorRemoved(AncestorEvent  event){
        // Leaving the hierarchy unregisters the panel so the map stops notifying it.
        _map.removePropertyChangeListener(MapFilesPanel.this);
      }
      public void ancestorAdded(AncestorEvent  event){
        // Removing before adding prevents a second registration when the panel is first shown,
        // since the constructor has already registered it.
        _map.removePropertyChangeListener(MapFilesPanel.this);
        _map.addPropertyChangeListener(MapFilesPanel.this);
      }
      public void ancestorMoved(AncestorEvent  event){}});
  }  // method
  
  public void actionPerformed(ActionEvent  event)
  {
    if (event.getSource() == _openFileButton)
    {
      // The selected row is used directly as an index into _files; the button is enabled only
      // while a row is selected.
      URL  url = _files.get(_filesTable.getSelectedRow()).getURL();
      
      FileLinkUI.open(url, FileUtils.getFileName(url), this);
    }
    
    else if (event.getSource() == _addFileButton)
    {
      File file = AbstractFileManager.getInstance()
                  .getFile(I18n.getString("dialog.open.importfile.title"),
                           AbstractFileManager.ACCEPT_ALL);
      
      if (file != null)
        try
        {
          // Adding the file changes only the working copy.
          _files.add(new IncludedFile(file.toURL()));
        }
        catch (MalformedURLException exception)
        {
          // A MalformedURLException from File.toURL is rethrown unchecked with the original as its
          // cause.
          IllegalStateException  abnormal = new IllegalStateException(
                                                "this should never happen");
          
          abnormal.initCause(exception);
          throw abnormal;
        }
    }
    
    else if (event.getSource() == _deleteFileButton)
    {
      // The confirmation message includes the selected file's name.
      int  response = WindowManager.getInstance().showConfirmDialog(
                                       I18n.getString("map.files.dialog.confirmdelete.message",
                                                      FileUtils.getFileName(
                                                        _files.get(_filesTable.getSelectedRow()).getURL())),
                                       I18n.getString("map.files.dialog.confirmdelete.title"),
                                       JOptionPane.OK_CANCEL_OPTION,
                                       JOptionPane.PLAIN_MESSAGE);
                        
      // Removal happens only when the user confirms; cancelling or closing the dialog leaves the
      // list unchanged.
      if (response == JOptionPane.OK_OPTION)
        _files.remove(_filesTable.getSelectedRow());
    }
  }  // method
  
  public boolean needsSaving()
  {
    // After saveChanges the two lists are equal until the next add or delete.
    return ! _files.equals(_map.getModel().getFiles());
  }  // method
  
  public String getConfirmSaveChangesMessage()
  {
    return I18n.getString("map.files.dialog.confirmsavechanges.message");
  }  // method
  
  public void saveChanges()
  {
    // Storing a clone keeps later edits in this panel out of the model until the next save.
    _map.getModel().setFiles((IncludedFileList) _files.clone());
  }  // method

  public void valueChanged(ListSelectionEvent  event)
  {
    // getSelectedRow returns -1 when nothing is selected, so both buttons are enabled exactly when
    // a row is selected.
    _openFileButton.setEnabled(_filesTable.getSelectedRow() >= 0);
    _deleteFileButton.setEnabled(_filesTable.getSelectedRow() >= 0);
  }  // method
  
  public void propertyChange(PropertyChangeEvent  event)
  {
    // A model replacement discards any unsaved edits in the working copy.
    if (event.getPropertyName().equals("mapComponentModel"))
    {
      _files = (IncludedFileList) _map.getModel().getFiles().clone();
      // The table is pointed at the new copy so it shows the new model's files.
      _filesTable.setModel(_files);
    }  // if
  }  // method
}
