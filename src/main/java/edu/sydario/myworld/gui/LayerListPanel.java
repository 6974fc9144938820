/*
 * Shows the layers of a map's layer list as a scrolling column of per-layer control panels, with
 * an optional toolbar of map actions above it, and lets the user reorder, add or drop layers by
 * drag and drop. setModel builds one panel per layer view and registers for list structure events,
 * and listStructureChanged keeps the panel order in step with the model, so child index i of the
 * panel container always matches layer index i. Drags start from gesture recognizers attached to
 * every panel and its descendants. Drops are handled by the scroll pane's drop target, which
 * tracks an insertion index in _dropIndex and _savedDropIndex between dragEnter, dragOver,
 * dragExit and drop.
 */
package edu.sydario.myworld.gui;

import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.SciVizSelection;
import edu.sydario.myworld.app.MyWorldActions;
import edu.sydario.myworld.app.window.MyWorldWindowManager;
import edu.sydario.myworld.event.ListStructureEvent;
import edu.sydario.myworld.event.ListStructureListener;
import edu.sydario.myworld.file.mapview.MapviewDataFile;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.gui.ComponentListLayout;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class LayerListPanel extends JPanel
  implements ContainerListener, DragGestureListener, DragSourceListener, DropTargetListener, ListStructureListener
{
  private static final Icon GETTING_STARTED_ICON = ImageFactory.getImageIcon("GettingStarted157x64.gif");

  /**
   * Holds the layer panels and, as a Scrollable, follows the viewport's width so only vertical
   * scrolling occurs, scrolling one pixel per unit or block step.
   */
  private static final class LayerPanelContainer extends JComponent implements Scrollable
  {
    public LayerPanelContainer ( )
    {
      setLayout(new ComponentListLayout());
    }

    /**
     * With no layers it asks for a huge viewport of Short.MAX_VALUE in both directions, so the
     * scroll pane takes whatever room its parent layout gives it instead of collapsing to nothing.
     */
    public Dimension getPreferredScrollableViewportSize ( )
    {
      if (getComponentCount() > 0)
        return getPreferredSize();
      else
        return new Dimension(Short.MAX_VALUE, Short.MAX_VALUE);
    }

    public int getScrollableUnitIncrement (Rectangle visibleRect, int orientation, int direction)
    {
      return 1;
    }

    public int getScrollableBlockIncrement (Rectangle visibleRect, int orientation, int direction)
    {
      return 1;
    }

    public boolean getScrollableTracksViewportWidth ( )
    {
      return true;
    }

    public boolean getScrollableTracksViewportHeight ( )
    {
      return false;
    }
  }

  /**
   * Icon-only toolbar button: zero margin, a 4-pixel empty border and a fully transparent,
   * non-opaque background, so only the action's icon shows.
   */
  private static final class MapActionButton extends JButton
  {
    private Border _defaultBorder;

    public MapActionButton (Action a)
    {
      super(a);

      setMargin(new Insets(0, 0, 0, 0));
      _defaultBorder = BorderFactory.createEmptyBorder(4, 4, 4, 4);
      setBorder(_defaultBorder);
      setBackground(new Color(0, 0, 0, 0));
      setOpaque(false);

      // Clearing the text and setting the Swing "hideActionText" client property keeps the
      // action's name from being shown on the button.
      setText(null);
      putClientProperty("hideActionText", Boolean.TRUE);
    }
  }

  /**
   * Shared across instances; each panel takes the next value as its _listID, so a list-index drag
   * can be matched to the panel it started from.
   */
  private static int listIDCounter = 0;

  private MapComponent _map;
  private LayerViewList _model;
  private int _detailLevel;

  private JComponent _layerPanelContainer;
  private JComponent _toolbar;

  private boolean _showGettingStartedGraphic;
  private DragSource _dragSource;
  /**
   * Insertion index currently marked by the XOR drop bar, or -1 when no bar is drawn; it ranges
   * from 0 to the panel count.
   */
  private int _dropIndex;
  /**
   * Copy of _dropIndex kept by dragExit, because the drop event can arrive after the exit has
   * cleared _dropIndex; dragEnter resets it to -1.
   */
  private int _savedDropIndex;
  /**
   * Maps each component that has a drag gesture recognizer to a WeakReference to it; the
   * WeakHashMap lets the entry go once the component is unreachable.
   */
  private Map _componentRecognizersTable;
  private final int _listID;

  public LayerListPanel (MapComponent map, int detailLevel)
  {
    _map = map;
    _model = null;
    _detailLevel = detailLevel;

    _showGettingStartedGraphic = false;
    _dragSource = DragSource.getDefaultDragSource();
    _dropIndex = -1;
    _savedDropIndex = -1;
    _componentRecognizersTable = new WeakHashMap(11);
    _listID = listIDCounter++;

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    Box labelBox = new Box(BoxLayout.LINE_AXIS);
    JLabel label = new JLabel(I18n.getString("layerlist.label"));
    ComponentUtils.reduceFontsize(label);
    labelBox.add(Box.createHorizontalGlue());
    labelBox.add(label);
    labelBox.add(Box.createHorizontalGlue());

    _toolbar = new MyWorldToolbarPanel(JToolBar.HORIZONTAL);

    // Detail level picks the toolbar: 0 leaves it empty with no border and hides the label; 1
    // gives new-layer and GPS import; 2 gives metadata, appearance, table and delete; 3 or more
    // adds a 16-pixel gap plus statistics and histogram.
    if (detailLevel > 0)
    {
      if (_detailLevel > 1)
      {
        _toolbar.add(new MapActionButton(_map.getActions().getShowLayerMetadataAction()));
        _toolbar.add(new MapActionButton(_map.getActions().getEditLayerAppearanceAction()));
        _toolbar.add(new MapActionButton(_map.getActions().getShowSelectedTableAction()));
        _toolbar.add(new MapActionButton(_map.getActions().getDeleteSelectedAction()));

        if (_detailLevel > 2)
        {
          _toolbar.add(Box.createRigidArea(new Dimension(16, 0)));
          _toolbar.add(new MapActionButton(_map.getActions().getShowSelectedStatisticsAction()));
          _toolbar.add(new MapActionButton(_map.getActions().getShowSelectedHistogramAction()));
        }
      }
      else
      {
        _toolbar.add(new MapActionButton(_map.getActions().getNewLayerAction()));
        _toolbar.add(new MapActionButton(MyWorldActions.getInstance().getImportGPSAction()));
      }

      _toolbar.add(Box.createHorizontalGlue());

      _toolbar.setBorder(BorderFactory.createEtchedBorder());
    }

    _layerPanelContainer = new LayerPanelContainer();
    // Drags start from the container and its descendants, while drops go to the scroll pane's drop
    // target below, so the whole visible area, including empty space below the last layer, accepts
    // drops.
    addDragNDropListeners(_layerPanelContainer);

    JScrollPane scrollPane = new JScrollPane(_layerPanelContainer);
    scrollPane.setDropTarget(new DropTarget(scrollPane, DnDConstants.ACTION_MOVE, this, true));

    if (detailLevel > 0)
      add(labelBox);

    add(_toolbar);
    add(scrollPane);

    // Must run after _layerPanelContainer exists, since setModel clears and refills it.
    setModel(_map.getModel());
  }

  /**
   * Takes the larger of the panel's own preferred width and the layer container's, since the
   * scroll pane may report less than its content needs.
   */
  public int getPreferredWidth ( )
  {
    return Math.max(getPreferredSize().width, _layerPanelContainer.getPreferredSize().width);
  }

  public void scrollLayerToVisible (Layer layer)
  {
    // Uses the model index as the container child index, which holds because both lists are kept
    // in the same order.
    int layerIndex = _model.getLayers().indexOf(layer);

    if (layerIndex >= 0)
    {
      Component layerControlPanel = _layerPanelContainer.getComponent(layerIndex);
      _layerPanelContainer.scrollRectToVisible(layerControlPanel.getBounds());
    }
  }

  public MapComponent getMap ( )
  {
    return _map;
  }

  public LayerViewList getModel ( )
  {
    return _model;
  }

  /**
   * The new model must not be null: its size is read and a listener is added. The old model's
   * listener is removed first so it no longer changes this panel.
   */
  public void setModel (LayerViewList model)
  {
    if (_model != null)
      _model.removeListStructureListener(this);

    // Removing the old panels fires componentRemoved, which detaches their drag recognizers before
    // the new panels are added.
    _layerPanelContainer.removeAll();

    _model = model;

    for (int i = 0; i < _model.getSize(); i++)
      _layerPanelContainer.add(createLayerControls(_model.getView(i)));
    
    _model.addListStructureListener(this);

    revalidate();
    repaint();
  }

  public boolean showGettingStartedGraphic ( )
  {
    return _showGettingStartedGraphic;
  }

  public void setShowGettingStartedGraphic (boolean showLogo)
  {
    _showGettingStartedGraphic = showLogo;

    repaint();
  }

  /**
   * The getting-started icon is painted after the children, centred over the whole panel, and only
   * while the model has no layers.
   */
  public void paint (Graphics g)
  {
    super.paint(g);

    if (_showGettingStartedGraphic && _model.getSize() == 0)
    {
      GETTING_STARTED_ICON.paintIcon(this, g,
                                     (getWidth() - GETTING_STARTED_ICON.getIconWidth()) / 2,
                                     (getHeight() - GETTING_STARTED_ICON.getIconHeight()) / 2);
    }
  }

  /**
   * A drag is accepted only if it offers a map view file, a layer file or a list index.
   */
  private boolean acceptDrag (DropTargetDragEvent event)
  {
    return event.isDataFlavorSupported(SciVizSelection.MAPVIEW_FILE_FLAVOR) ||
           event.isDataFlavorSupported(SciVizSelection.LAYER_FILE_FLAVOR) ||
           event.isDataFlavorSupported(SciVizSelection.LIST_INDEX_FLAVOR);
  }

  private void drawDragHighlight ( )
  {
    ComponentUtils.drawDragHighlight((JComponent) _layerPanelContainer.getParent());
  }

  /**
   * Draws a 4-pixel bar in XOR mode onto the viewport, so drawing the same index a second time
   * erases it; every bar drawn is later redrawn once to remove it.
   */
  private void drawDropBar (int dropIndex)
  {
    Graphics g = _layerPanelContainer.getParent().getGraphics();
    int dropTop;

    // Index 0 puts the bar at the top; index equal to the panel count puts it 2 pixels above the
    // bottom of the last panel; any other index puts it at the top of that panel.
    if (dropIndex == 0)
    {
      dropTop = 0;
    }
    else if (dropIndex == _layerPanelContainer.getComponentCount())
    {
      Component comp = _layerPanelContainer.getComponent(dropIndex - 1);
      dropTop = comp.getY() + comp.getHeight() - 2;
    }
    else
    {
      Component comp = _layerPanelContainer.getComponent(dropIndex);
      dropTop = comp.getY();
    }

    g.setXORMode(UIManager.getColor("controlHighlight"));
    // Adding the container's Y converts from container to viewport coordinates; when scrolled down
    // by 50 pixels the container's Y is -50, so a panel at y=80 gets its bar at 30.
    g.fillRect(2, dropTop + _layerPanelContainer.getY(), _layerPanelContainer.getWidth() - 7, 4);
    g.dispose();
  }

  private Component createLayerControls (LayerView layerView)
  {
    Component panel = new LayerControlPanel(layerView, _detailLevel);
    // New panels take this panel's component orientation so right-to-left layouts apply to them
    // too.
    panel.applyComponentOrientation(getComponentOrientation());

    return panel;
  }

  /**
   * Called for containers registered in addDragNDropListeners, so components added later inside a
   * layer panel also get drag support.
   */
  public void componentAdded (ContainerEvent event)
  {
    addDragNDropListeners(event.getChild());
  }

  public void componentRemoved (ContainerEvent event)
  {
    removeDragNDropListeners(event.getChild());
  }

  protected void addDragNDropListeners (Component comp)
  {
    // Tables, combo boxes and buttons, and everything inside them, get no recognizer and no
    // container listener, leaving their own mouse handling alone.
    if (comp instanceof JTable ||
        comp instanceof JComboBox ||
        comp instanceof AbstractButton)
      return;

    // The containsKey check keeps a component from getting a second recognizer when it is visited
    // again.
    if (!_componentRecognizersTable.containsKey(comp))
    {
      DragGestureRecognizer dgr =
        _dragSource.createDefaultDragGestureRecognizer(comp, DnDConstants.ACTION_MOVE, this);

      _componentRecognizersTable.put(comp, new WeakReference(dgr));
    }

    if (comp instanceof Container)
    {
      Container container = (Container) comp;
      container.addContainerListener(this);

      Component[] children = container.getComponents();
      for (int i = 0; i < children.length; i++)
      {
        addDragNDropListeners(children[i]);
      }
    }
  }

  /**
   * Walks the same tree as addDragNDropListeners; a recognizer is detached with setComponent(null)
   * and its table entry dropped only while the weak reference still resolves.
   */
  protected void removeDragNDropListeners (Component comp)
  {
    WeakReference recognizerRef = (WeakReference) _componentRecognizersTable.get(comp);
    if (recognizerRef != null)
    {
      DragGestureRecognizer dgr = (DragGestureRecognizer) recognizerRef.get();
      if (dgr != null)
      {
        dgr.setComponent(null);
        _componentRecognizersTable.remove(comp);
      }
    }

    if (comp instanceof Container)
    {
      Container container = (Container) comp;
      container.removeContainerListener(this);

      Component[] children = container.getComponents();
      for (int i = 0; i < children.length; i++)
      {
        removeDragNDropListeners(children[i]);
      }
    }
  }

  // =======================================
  // DragGestureListener methods
  // =======================================

  public void dragGestureRecognized (DragGestureEvent dge)
  {
    MouseEvent e = (MouseEvent) dge.getTriggerEvent();
    // Double clicks don't start a drag.
    if (e.getClickCount() > 1)
      return;

    try
    {
      Component comp = (Component) e.getSource();

      // Climbs from the component under the mouse to its ancestor that is a direct child of the
      // container, that is, the layer panel; if there is none, comp ends as null and index stays
      // -1.
      while (comp != null && comp.getParent() != _layerPanelContainer)
        comp = comp.getParent();

      int index = -1;
      for (int i = 0; i < _layerPanelContainer.getComponentCount(); i++)
      {
        if (_layerPanelContainer.getComponent(i) == comp)
        {
          index = i;
          break;
        }
      }

      // The selection carries the layer's file, this panel's list ID and the model index, so a
      // drop on the same panel can reorder and a drop elsewhere can add the file.
      if (index >= 0 && index < _model.getSize())
      {
        SciVizSelection selection =
          new SciVizSelection(_model.getView(index).getLayer().getInputMethod().getFile(), _listID, index);

        if (Platform.getInstance().isMacOSX())
        {
          Point eventPoint =
            SwingUtilities.convertPoint((Component) e.getSource(), e.getPoint(), comp);
          // The offset is the negative of the grab point inside the panel, so a panel grabbed at
          // (30, 10) is drawn with its corner at (-30, -10) from the cursor, keeping the image
          // under the pointer.
          eventPoint.setLocation(-eventPoint.x, -eventPoint.y);

          _dragSource.startDrag(dge, null, ComponentUtils.getImage(comp), eventPoint, selection, this);
        }
        else
        {
          _dragSource.startDrag(dge, null, selection, this);
        }
      }
    }
    catch (InvalidDnDOperationException ex)
    {
      // ignore
    }
  }

  // =======================================
  // DragSourceListener methods
  // =======================================

  public void dragDropEnd (DragSourceDropEvent dsde)
  {
    // A drag from this panel that failed and ended outside its bounds removes that layer, so
    // dragging a layer off the panel deletes it. A drag that ends inside the bounds, or comes from
    // another list, changes nothing.
    if (!dsde.getDropSuccess())
    {
      try
      {
        DragSourceContext dsc = dsde.getDragSourceContext();
        SciVizSelection.ListIndex listIndexData =
          (SciVizSelection.ListIndex) dsc.getTransferable().getTransferData(SciVizSelection.LIST_INDEX_FLAVOR);

        if (listIndexData.getListID() != _listID)
          return;
        
        // The drop location is in screen coordinates; after conversion, a point with x from 0 to
        // width-1 and y from 0 to height-1 counts as inside.
        Point p = new Point(dsde.getLocation());
        SwingUtilities.convertPointFromScreen(p, this);

        if (p.x < 0 || p.x >= this.getWidth() || p.y < 0 || p.y >= this.getHeight())
          _model.getLayers().remove(listIndexData.getIndexInList());
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
  }

  public void dragEnter (DragSourceDragEvent dsde)
  {
    // ignore
  }

  public void dragExit (DragSourceEvent dse)
  {
    // ignore
  }

  public void dragOver (DragSourceDragEvent dsde)
  {
    // ignore
  }

  public void dropActionChanged (DragSourceDragEvent dsde)
  {
    // ignore
  }

  // =======================================
  // DropTargetListener methods
  // =======================================

  public void dragEnter (DropTargetDragEvent event)
  {
    // Starts each new drag over the target with no saved index, so an index kept by an earlier
    // exit is not reused.
    _savedDropIndex = -1;

    if (acceptDrag(event))
    {
      event.acceptDrag(DnDConstants.ACTION_MOVE);
      drawDragHighlight();
    }
    else
    {
      event.rejectDrag();
    }
  }

  /**
   * Erases any drop bar but keeps its index in _savedDropIndex for a drop that follows the exit.
   * drawDragHighlight is called here, on enter and after a drop.
   */
  public void dragExit (DropTargetEvent event)
  {
    if (_dropIndex >= 0)
    {
      drawDropBar(_dropIndex);
      _savedDropIndex = _dropIndex;
      _dropIndex = -1;
    }

    drawDragHighlight();
  }

  public void dragOver (DropTargetDragEvent event)
  {
    if (acceptDrag(event))
    {
      event.acceptDrag(DnDConstants.ACTION_MOVE);

      // Map view drags mark no insertion point, which leaves both indices at -1 so drop opens the
      // map view instead of inserting.
      if (!event.isDataFlavorSupported(SciVizSelection.MAPVIEW_FILE_FLAVOR))
      {
        // The location is relative to the scroll pane and is converted into container coordinates
        // so it can be compared with the panels' bounds.
        Point dragPoint = event.getLocation();
        dragPoint = SwingUtilities.convertPoint(event.getDropTargetContext().getComponent(),
                                                dragPoint, _layerPanelContainer);

        int count = _layerPanelContainer.getComponentCount();
        int newDropIndex = -1;

        for (int i = 0; i < count; i++)
        {
          Component comp = _layerPanelContainer.getComponent(i);
          int compTop = comp.getY();
          int compHeight = comp.getHeight();

          // Example: a panel at y=40 with height 30; a point at y=50 is above the midpoint 55 and
          // gives index i, while y=60 gives i+1.
          if (dragPoint.y >= compTop && dragPoint.y < compTop + compHeight)
          {
            // hovering over this component, so check whether closer to top or bottom half
            if (dragPoint.y < compTop + compHeight / 2)
              newDropIndex = i;
            else
              newDropIndex = i + 1;
          }
        }

        // A point inside no panel, such as empty space below the list, maps to the end of the
        // list.
        if (newDropIndex < 0)
          newDropIndex = count;

        // The bar is redrawn only when the index changes: the old bar is XOR-erased first, then
        // the new one is drawn.
        if (newDropIndex != _dropIndex)
        {
          if (_dropIndex >= 0)
            drawDropBar(_dropIndex);

          _dropIndex = newDropIndex;

          drawDropBar(_dropIndex);
        }
      }
    }
    else
    {
      event.rejectDrag();

      if (_dropIndex >= 0)
      {
        drawDropBar(_dropIndex);
        _dropIndex = -1;
      }
    }
  }

  public void drop (DropTargetDropEvent event)
  {
    boolean dropSuccess = false;

    // With no insertion index, only a map view file is accepted. It is opened through the window
    // manager later on the event queue, outside the drop handler.
    if (_savedDropIndex < 0 && _dropIndex < 0)
    {
      // no valid drop point
      if (event.isDataFlavorSupported(SciVizSelection.MAPVIEW_FILE_FLAVOR))
      {
        event.acceptDrop(event.getDropAction());

        try
        {
          final MapviewDataFile mapviewFile =
            (MapviewDataFile) event.getTransferable().getTransferData(SciVizSelection.MAPVIEW_FILE_FLAVOR);

          SwingUtilities.invokeLater(new Runnable() {
            public void run ( ) { ((MyWorldWindowManager) WindowManager.getInstance()).openMapview(mapviewFile); }});

          dropSuccess = true;
        }
        catch (Exception e)
        {
          ErrorReporter.getInstance().reportSeriousException(
            I18n.getString("error.action.dropping"), e);
        }
      }
      else
      {
        event.rejectDrop();
      }
    }
    else
    {
      // valid drop point

      if (_dropIndex >= 0)
        drawDropBar(_dropIndex);

      // A saved index from dragExit wins over the current one.
      int dropIndex = _savedDropIndex >= 0 ? _savedDropIndex : _dropIndex;
      boolean dropped = false;

      if (event.isDataFlavorSupported(SciVizSelection.LIST_INDEX_FLAVOR))
      {
        try
        {
          SciVizSelection.ListIndex listIndexData =
            (SciVizSelection.ListIndex) event.getTransferable().getTransferData(SciVizSelection.LIST_INDEX_FLAVOR);

          // A list-index drop is a reorder only when it came from this same panel. A list index
          // from another panel falls through to the layer-file branch if that flavor is offered.
          if (listIndexData != null && listIndexData.getListID() == _listID)
          {
            event.acceptDrop(event.getDropAction());
            dropped = true;

            int oldIndex = listIndexData.getIndexInList();
            int count = _layerPanelContainer.getComponentCount();
            if (oldIndex != dropIndex)
            {
              // Moving the last layer to one past the end leaves it in place, so that call is
              // skipped; for example, with 3 layers, oldIndex 2 and dropIndex 3.
              if (oldIndex != count - 1 || dropIndex != count) // new index could be one past the end
                _model.getLayers().move(oldIndex, dropIndex);
            }

            dropSuccess = true;
          }
        }
        catch (Exception e)
        {
          ErrorReporter.getInstance().reportSeriousException(
            I18n.getString("error.action.dropping"), e);
        }
      }

      if (!dropped && event.isDataFlavorSupported(SciVizSelection.LAYER_FILE_FLAVOR))
      {
        event.acceptDrop(event.getDropAction());
        dropped = true;

        try
        {
          // Adds the layer file at the insertion index, with the field index only if the transfer
          // offers one, otherwise null. The panel itself is created by listStructureChanged when
          // the model reports the insert.
          _model.add(dropIndex,
                     (LayerDataFile) event.getTransferable().getTransferData(SciVizSelection.LAYER_FILE_FLAVOR),
                     event.isDataFlavorSupported(SciVizSelection.FIELD_INDEX_FLAVOR) ?
                      (Integer) event.getTransferable().getTransferData(SciVizSelection.FIELD_INDEX_FLAVOR) :
                      null);

          dropSuccess = true;
        }
        catch (Exception e)
        {
          ErrorReporter.getInstance().reportSeriousException(
            I18n.getString("error.action.dropping"), e);
        }
      }

      // Both indices are cleared so the next drag starts with no insertion point.
      _savedDropIndex = -1;
      _dropIndex = -1;

      if (!dropped)
        event.rejectDrop();
    }

    // dropComplete is reached on every path, reporting failure when nothing was accepted or
    // transfer data could not be read.
    event.dropComplete(dropSuccess);

    drawDragHighlight();
  }

  public void dropActionChanged (DropTargetDragEvent event)
  {
    event.acceptDrag(DnDConstants.ACTION_MOVE);
  }

  // =======================================
  // ListStructureListener methods
  // =======================================

  public void listStructureChanged (ListStructureEvent event)
  {
    // Keeps container children in model order; event types other than these three only trigger the
    // relayout and repaint below.
    switch (event.getType())
    {
      case ListStructureEvent.INSERT: // layer added
        _layerPanelContainer.add(createLayerControls(_model.getView(event.getIndex())), event.getIndex());
        break;

      case ListStructureEvent.DELETE: // layer removed
        // Removing the panel fires componentRemoved, which detaches its drag recognizers.
        _layerPanelContainer.remove(_layerPanelContainer.getComponent(event.getIndex()));
        break;

      case ListStructureEvent.MOVE: // layer moved
        Component panel = _layerPanelContainer.getComponent(event.getIndex());

        _layerPanelContainer.remove(panel);
        // The new index counts the moved panel's old slot, so moving forward subtracts one after
        // the removal: with 3 panels, moving index 0 to new index 2 removes it and reinserts it at
        // 1, between the two others.
        _layerPanelContainer.add(panel, event.getNewIndex() > event.getIndex() ? event.getNewIndex() - 1 : event.getNewIndex());

        break;
    }

    revalidate();
    repaint();
  }
}
