package edu.sydario.myworld.gui;

import edu.sydario.myworld.DataLibrary;
import edu.sydario.myworld.DataLibraryList;
import edu.sydario.myworld.file.DataFile;
import edu.sydario.myworld.gui.dataset.DataCollectionPanel;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.gui.ListModelInternalComboBoxModel;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.window.OpaqueFrame;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 *	Panel for displaying a data library.
 *
 */

public class DataLibraryPanel extends JPanel implements
  ActionListener, DragGestureListener, DragSourceListener, ListDataListener,
  TreeSelectionListener {

  private LayerContainer _map;
  private JComboBox _libraryMenu;
  private JTree _dataTree;
  private JComboBox _listModeMenu;
  private JButton _metadataButton;
  private DragSource _dragSource = DragSource.getDefaultDragSource();
  private DataLibraryPopupMenu _popupMenu;

  /**
  	The concrete implementation of the data library tree.
  */

  private class DataLibraryTree extends JTree {

    public DataLibraryTree() {
      // The tree starts on an empty DataLibrary so the model is never null, and getDataLibrary()
      // can always cast it. Any later setModel must also be given a DataLibrary.
      super(new DataLibrary());
      // A JTree gets no tooltips unless it is registered with the ToolTipManager. The overridden
      // getToolTipText below would never be asked without this.
      ToolTipManager.sharedInstance().registerComponent(this);
    }

    public void updateUI() {
      super.updateUI();
      // Let the row height be computed from the cell renderer.
      setRowHeight(-1);
    }

    public JToolTip createToolTip() {
      // Override this method so that the tooltip will use the same font as
      // the tree.

      JToolTip toolTip = super.createToolTip();
      toolTip.setFont(getFont());
      return toolTip;
    }

    /**
     * Returns null, which means no tooltip, unless the row under the mouse is cut off by the
     * viewport. For example, a row at x=40 that is 200 wide, in a view at x=0 that is 180 wide,
     * ends at 240 > 180, so its name is shown. This assumes the tree sits inside a JViewport, as
     * the JScrollPane in the constructor provides.
     */
    public String getToolTipText(MouseEvent event) {
      // Here we show the tooltip giving the entry name when that entry is
      // cropped by the panel.

      TreePath path = getPathForLocation(event.getX(), event.getY());
      String text = null;
      if(path != null) {
        Rectangle bounds = getPathBounds(path);
        JViewport viewPort = (JViewport)SwingUtilities.getAncestorOfClass(
        		                                           JViewport.class,
                                                               this);
        Point position = viewPort.getViewPosition();
        if(bounds.x < position.x ||
        		    bounds.x + bounds.width > position.x + viewPort.getWidth())
          text = path.getLastPathComponent().toString();
      }
      return text;
    }

    /**
     * Uses the same cropping test as getToolTipText, so a custom location is given only when a
     * tooltip is shown. Null lets the ToolTipManager place it.
     */
    public Point getToolTipLocation(MouseEvent event) {
      TreePath path = getPathForLocation(event.getX(), event.getY());
      Point location = null;
      if(path != null) {
        Rectangle bounds = getPathBounds(path);
        JViewport viewPort = (JViewport)SwingUtilities.getAncestorOfClass(
        		                                           JViewport.class,
                                                               this);
        Point position = viewPort.getViewPosition();
        if(bounds.x < position.x ||
        		    bounds.x + bounds.width > position.x + viewPort.getWidth())
          location = new Point(bounds.x + 18, bounds.y + 1);
      }
      return location;
    }
  }

  /**
  	The popup menu handler.
  */

  private class DataLibraryPopupMenu extends JPopupMenu implements
    ActionListener, MouseListener {

    private JMenuItem _addToMapItem = new JMenuItem(I18n.getString(
    		                           "datalibrary.popupmenu.addtomap"));
    private JMenuItem _openAsCollectionItem;

    /**
    	Construct the popup menu.
    */

    public DataLibraryPopupMenu() {
      _addToMapItem.addActionListener(this);
      _openAsCollectionItem = new JMenuItem(I18n.getString(
      		                  "datalibrary.popupmenu.opencollection"));
      _openAsCollectionItem.addActionListener(this);
      add(_addToMapItem);
      add(_openAsCollectionItem);
    }

    /**
    	Show the popup menu at the spot of this mouse event.
    */

    public void doPopup(MouseEvent event) {
      // Clear first so only the row under the mouse ends up selected. A click on empty space
      // leaves nothing selected and shows no menu.
      _dataTree.clearSelection();

      // Find out what row the tree we're under
      TreePath path = _dataTree.getPathForLocation(event.getX(), event.getY());
      if(path != null) {
        // Select it
        _dataTree.addSelectionPath(path);
        // Find out the layer type that's selected
        LayerDataFile file = getDataLibrary().getPathLayerFile(path);
        // Can we add it to the map?
        _addToMapItem.setEnabled(file != null && file.hasInputMethod());
        // Can it be opened as a collection?
        _openAsCollectionItem.setEnabled(file != null && file.hasCollection());
        // And show the menu
        show(_dataTree, event.getX()+10, event.getY());
      }
    }

    /**
    	Do an action for our context menu.
    */

    public void actionPerformed(ActionEvent event) {
      // Both items act on the anchor path, which doPopup set with addSelectionPath just before
      // showing the menu.
      if(event.getSource() == _addToMapItem) {
        TreePath path = _dataTree.getAnchorSelectionPath();
        // The layer is inserted at position 0 of the map model. The field index is passed only
        // when the path carries one, and null otherwise.
        DataLibrary library = getDataLibrary();
        // Get the selected layer file
        LayerDataFile file = library.getPathLayerFile(path);
        // Make into a layer of the map model, with the field index if it has one
        _map.getModel().add(0, file, (library.pathHasFieldIndex(path) ?
        		  library.getPathFieldIndex(path) : null));
      } else if(event.getSource() == _openAsCollectionItem) {
        TreePath path = _dataTree.getAnchorSelectionPath();
        LayerDataFile file = getDataLibrary().getPathLayerFile(path);
        // The finally block restores the cursor on every exit, including an IOException or an
        // unchecked exception.
        try {
          // Show the wait cursor
          WindowManager.getInstance().useWaitCursor();

          // Show a data view for the file's collection
          DataCollectionPanel view = new DataCollectionPanel(
          					         file.getDataCollection(), _map);

          // Find the top window.  We'll use that as our parent
          OpaqueFrame parent =
              WindowManager.getInstance().getFrameAncestor(_map);

          // Show a frame for these data
          OpaqueFrame frame = WindowManager.getInstance().
          	createFloatingFrame(parent, view,
                      I18n.getString("layer.importer.collection.frametitle"),
                        			     true, true);

          WindowManager.getInstance().showFrame(frame, WindowManager.CENTER);

        } catch(IOException exception) {
          ErrorReporter.getInstance().reportSeriousException(
                  I18n.getString("error.action.reading.collection"), exception);
        } finally {
          // No need for a wait cursor now.
          WindowManager.getInstance().restoreCursor();
        }

      }
    }

    /**
     * The popup trigger comes on press on some platforms and on release on others, so both are
     * checked.
     */
    public void mousePressed(MouseEvent event) {
      if(event.isPopupTrigger())
        doPopup(event);
    }

    public void mouseReleased(MouseEvent event) {
      if(event.isPopupTrigger())
        doPopup(event);
    }

    public void mouseEntered(MouseEvent event) {}
    public void mouseExited(MouseEvent event) {}
    public void mouseClicked(MouseEvent event) {}
  }

  /**
  	Construct a panel to display the data libraries for this map.
  */

  public DataLibraryPanel(LayerContainer map, Action newMapAction) {
    // Vertical layout
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    _map = map;

    // The title box
    Box titleBox = new Box(BoxLayout.LINE_AXIS);
    JLabel titleLabel = new JLabel(I18n.getString("datalibrary.label"));
    ComponentUtils.reduceFontsize(titleLabel);
    titleBox.add(Box.createHorizontalGlue());
    titleBox.add(titleLabel);
    titleBox.add(Box.createHorizontalGlue());

    // Box for the control panel at the top
    JComponent northBox = new MyWorldToolbarPanel(BoxLayout.LINE_AXIS);

    // Data library selection
    JLabel libraryMenuLabel = new JLabel(I18n.getString(
    			       "datalibrary.label.menu"));

    // Combo box over the data library list; the model's addNotify and
    // removeNotify do nothing.
    _libraryMenu = new MyJComboBox(new ListModelInternalComboBoxModel(
    		                 DataLibraryList.getInstance()) {

      public void addNotify() {}

      public void removeNotify() {}
    });

    _libraryMenu.addActionListener(this);
    libraryMenuLabel.setLabelFor(_libraryMenu);
    DataLibraryList.getInstance().addListDataListener(this);
    // Width may grow without limit but height is held at the preferred size, so BoxLayout
    // stretches the menu only sideways.
    _libraryMenu.setMaximumSize(new Dimension(Short.MAX_VALUE,
                           _libraryMenu.getPreferredSize().height));

    // Add our action button.
    JButton iconButton = new JButton(newMapAction);
    iconButton.setMargin(new Insets(0, 0, 0, 0));
    iconButton.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    // A transparent, non-opaque button with hidden action text shows only the action's icon.
    iconButton.setBackground(new Color(0, 0, 0, 0));
    iconButton.setOpaque(false);
    iconButton.setText(null);
    iconButton.putClientProperty("hideActionText", Boolean.TRUE);

    // Add these to our layout
    northBox.add(Box.createRigidArea(new Dimension(4, 0)));
    northBox.add(libraryMenuLabel);
    northBox.add(Box.createRigidArea(new Dimension(6, 0)));
    northBox.add(_libraryMenu);
    northBox.add(Box.createRigidArea(new Dimension(8, 0)));
    northBox.add(iconButton);

    // Context menu
    _popupMenu = new DataLibraryPopupMenu();

    // The panel where the tree is shown
    _dataTree = new DataLibraryTree();
    // With the root hidden, the handles let the top-level entries be expanded.
    _dataTree.setRootVisible(false);
    _dataTree.setShowsRootHandles(true);
    _dataTree.setEditable(false);
    _dataTree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    _dataTree.setCellRenderer(DataLibrary.TREE_CELL_RENDERER);
    _dataTree.addTreeSelectionListener(this);
    // Single selection keeps getSelectionPath and getAnchorSelectionPath pointing at the same row.
    _dataTree.getSelectionModel().setSelectionMode(
                   TreeSelectionModel.SINGLE_TREE_SELECTION);
    // Here we let users drag treenodes out
    _dragSource.createDefaultDragGestureRecognizer(
        _dataTree, DnDConstants.ACTION_MOVE, this);
    // The popup menu is also the tree's mouse listener and opens itself.
    _dataTree.addMouseListener(_popupMenu);

    // South panel
    JComponent southBox = new MyWorldToolbarPanel(BoxLayout.LINE_AXIS);
    JLabel listModeLabel = new JLabel(I18n.getString(
    			     "datalibrary.label.listby"));

    // List-by menu
    _listModeMenu = new MyJComboBox();
    _listModeMenu.addItem(DataLibrary.LIST_BY_LAYER);
    _listModeMenu.addItem(DataLibrary.LIST_BY_CATEGORY);
    _listModeMenu.addActionListener(this);
    listModeLabel.setLabelFor(_listModeMenu);
    ComponentUtils.reduceFontsize(listModeLabel);
    ComponentUtils.reduceFontsize(_listModeMenu);

    // Metadata button
    _metadataButton = new JButton(ImageFactory.getImageIcon(
                                     "Information16.gif"));
    _metadataButton.setToolTipText(
        I18n.getString("toolbar.button.metadata.tooltip"));
    _metadataButton.setMargin(new Insets(2, 2, 2, 2));
    _metadataButton.addActionListener(this);
    // Stays disabled until valueChanged sees a layer file selected.
    _metadataButton.setEnabled(false);

    _listModeMenu.setMaximumSize(new Dimension(Short.MAX_VALUE,
                           _listModeMenu.getPreferredSize().height));

    southBox.add(Box.createRigidArea(new Dimension(2, 0)));
    southBox.add(listModeLabel);
    southBox.add(Box.createRigidArea(new Dimension(6, 0)));
    southBox.add(_listModeMenu);
    southBox.add(Box.createHorizontalGlue());
    southBox.add(Box.createRigidArea(new Dimension(8, 0)));
    southBox.add(_metadataButton);
    southBox.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

    // Now fill out our layout
    add(titleBox);
    add(ComponentUtils.createSeparator(SwingConstants.HORIZONTAL));
    add(northBox);
    add(new JScrollPane(_dataTree));
    add(southBox);
  }

  /**
  	Listen to the shared library list while the panel is displayable.
  */

  public void addNotify() {
    super.addNotify();
    DataLibraryList.getInstance().removeListDataListener(this);
    DataLibraryList.getInstance().addListDataListener(this);
  }

  /**
  	Stop listening to the shared library list when the panel is removed.
  */

  public void removeNotify() {
    DataLibraryList.getInstance().removeListDataListener(this);
    super.removeNotify();
  }

  /**
  	Get the data library being shown by this panel.
  */

  public DataLibrary getDataLibrary() {
    // Valid only while the tree model is a DataLibrary.
    return (DataLibrary)_dataTree.getModel();
  }

  /**
  	Set the datalibrary we want to show.
  */

  public void setDataLibrary(DataLibrary library) {
    // The identity check stops a loop. setSelectedItem on the library menu fires actionPerformed,
    // which calls back here with the same library, and that call returns at once. setModel must
    // come first so the call-back sees the new model.
    if(library != _dataTree.getModel()) {
      _dataTree.setModel(library);
      _libraryMenu.setSelectedItem(library);
      // This also fires actionPerformed, which sets the same list mode again on the new library.
      _listModeMenu.setSelectedItem(library.getListMode());
    }
  }

  /**
  	Get the tree being used.
  */

  public JTree getTree() {
    return _dataTree;
  }

  /**
  	Select this file in the 'all files' data library, which is shown.  If the
  	file is not in that library, then we'll add it.
  */

  public void selectFile(DataFile file) {
    // Show the "All files" library
    _libraryMenu.setSelectedItem(
                     DataLibraryList.getInstance().getAllDataFilesLibrary());

    // Now add this file if its not already there
    if(!DataLibraryList.getInstance().getAllDataFilesLibrary().containsFile(file)) {
      DataLibraryList.getInstance().getAllDataFilesLibrary().addFile(file);
    }

    // Now find and select the file's row
    DataLibrary library = getDataLibrary();
    // getDataLibrary() now returns the all-files library only because the menu selection above
    // switched the tree model through actionPerformed. getRowCount counts only rows that are
    // shown. A file under a collapsed node is never found, and the selection is then left
    // unchanged.
    for(int i = 0; i < _dataTree.getRowCount(); i++) {
      TreePath path = _dataTree.getPathForRow(i);

      // Rows such as category or collection nodes may hold no file, so check before calling
      // getPathFile.
      if(library.pathHasFile(path)) {
        DataFile shownFile = library.getPathFile(path);
        if(shownFile.equals(file)) {
          // Select it
          _dataTree.clearSelection();
          _dataTree.addSelectionPath(path);
          // And be sure it's visible to user
          _dataTree.scrollRowToVisible(i);
          return;
        }
      }
    }
  }

  /**
  	Handle the library menu, the list mode menu and the metadata button.
  */

  public void actionPerformed(ActionEvent event) {
    if(event.getSource() == _libraryMenu) {
      // Find out what library they want to show
      DataLibrary library = (DataLibrary)_libraryMenu.getSelectedItem();
      setDataLibrary(library);
    } else if(event.getSource() == _listModeMenu) {
      // The items are only the two list-mode constants added in the constructor.
      String mode = (String)_listModeMenu.getSelectedItem();
      getDataLibrary().setListMode(mode);
    } else if(event.getSource() == _metadataButton) {
      LayerDataFile file = getDataLibrary().getPathLayerFile(_dataTree.getSelectionPath());
      if(file != null) {
        OpaqueFrame frame = LayerMetadataPanel.getMetadataFrame(file);
        // There is one metadata frame per file. A visible frame is brought forward instead of
        // being shown again.
        if(frame.isVisible()) {
          frame.select();
        } else {
          WindowManager.getInstance().showFrame(frame,
              WindowManager.getInstance().getFrameAncestor(this));
        }
      }
    }
  }

  /**
  	Start dragging the selected path when a gesture is detected.
  */

  public void dragGestureRecognized(DragGestureEvent event) {
    // The drag uses the current selection, not the row under the gesture point.
    TreePath path = _dataTree.getSelectionModel().getSelectionPath();

    if(path != null) {
      Transferable transferable = getDataLibrary().getPathTransferable(path);
      if(transferable != null) {
        // startDrag throws InvalidDnDOperationException if a drag is already in progress. The
        // gesture is then dropped without notice.
        try {
          // The image offset is the row origin minus the mouse point. With row bounds at (20,40)
          // and the mouse at (35,48), the offset is (-15,-8), so the row image keeps its place
          // under the cursor.
          if(Platform.getInstance().isMacOSX()) {
            // Where we grabbed this off the screen
            MouseEvent mouseEvent = (MouseEvent)event.getTriggerEvent();
            // The bounds of this path
            Rectangle bounds = _dataTree.getPathBounds(path);
            // Where the mouse was during this event
            Point location = mouseEvent.getPoint();
            // Reset relative to the path bounds
            location.setLocation(bounds.x - location.x,
                                 bounds.y - location.y);
            // Start begin the drag, using the image of this path as an icon.
            _dragSource.startDrag(event, null,
                                  ComponentUtils.getImage(_dataTree,
                                          bounds),
                                          location, transferable, this);
          } else {
            // Start begin the drag
            _dragSource.startDrag(event, null, transferable, this);
          }
        } catch(InvalidDnDOperationException exception) {
          // Just do nothing...
        }
      }
    }
  }

  /**
   * The source does nothing once the drop ends, so a MOVE drag never removes anything from the
   * tree.
   */
  public void dragDropEnd(DragSourceDropEvent event) {}
  public void dragEnter(DragSourceDragEvent event) {}
  public void dragExit(DragSourceEvent event) {}
  public void dragOver(DragSourceDragEvent event) {}
  public void dropActionChanged(DragSourceDragEvent event) {}

  /**
   * Selects the last entry of the list whatever indices the event carries, then moves to the
   * default library if the list holds it. Each selection change fires actionPerformed and swaps
   * the tree model. For example, with 3 libraries and the default at 0, the menu briefly selects 2
   * and then 0.
   */
  public void intervalAdded(ListDataEvent event) {
    // Find out the new library, and make this menu select it.
    ListModel model = (ListModel)event.getSource();
    _libraryMenu.setSelectedIndex(model.getSize()-1);

    // Then switch to the default library, if there is one.
    DataLibrary defaultLibrary = DataLibraryList.getInstance().
                                     getDefaultLibrary();
    int index = DataLibraryList.getInstance().indexOf(defaultLibrary);
    // indexOf gives -1 when there is no default library in the list.
    if(index >= 0) {
      // Skips a second switch when the last entry is already the default.
      if(_libraryMenu.getSelectedIndex() != index)
        _libraryMenu.setSelectedIndex(index);
    }
  }

  public void intervalRemoved(ListDataEvent event) {}
  public void contentsChanged(ListDataEvent event) {}
    /**
     * Metadata is enabled only when the single selected path maps to a layer file.
     */
    public void valueChanged(TreeSelectionEvent event) {
    // Metadata is only available for a selected layer file
    TreePath path = _dataTree.getSelectionPath();
    _metadataButton.setEnabled(path != null && getDataLibrary().getPathLayerFile(path) != null );
  }

  }
