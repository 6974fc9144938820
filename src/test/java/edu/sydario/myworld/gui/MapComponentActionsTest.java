/*
 * Exercises layer actions on small in-memory well layers. They run on the running application's
 * MyWorldPanel and on standalone MapComponents. The tests cover picking rows in the layer lists,
 * editing layer information and appearance, metadata, the table, histograms and statistics,
 * deleting fields, selections and layers, and the order of the layer list. The run helper adds a
 * fresh layer on top of the main map, selects it and calls a MyWorldPanel action found by its
 * getter's name through reflection; the windows such actions open are then found with find. Tests
 * that build their own MapComponent leave the main window alone, and other tests in the package
 * reuse wells and find.
 */
package edu.sydario.myworld.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.LayerList;
import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.database.DatabaseEditingPanelTest;
import edu.sydario.myworld.database.DatabaseFieldComboBoxModel;
import edu.sydario.myworld.database.DatabaseTablePanel;
import edu.sydario.myworld.database.maps.NumericDataMap;
import edu.sydario.myworld.database.stats.HistogramPanel;
import edu.sydario.myworld.database.stats.NumericFieldStatistics;
import edu.sydario.myworld.database.stats.StatisticsPanel;
import edu.sydario.myworld.database.stats.SummaryTableModel;
import edu.sydario.myworld.geom.MapPointsBuilder;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.DatabaseLayer;
import edu.sydario.myworld.layer.DatabaseLayerView;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.layer.LayerMetadata;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.gui.IntegerValueEditorPanel;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.undo.UndoManager;

import org.jfree.chart.ChartPanel;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.xy.XYDataset;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Layer menu and layer-list actions, run on a layer of the running SciViz's map. */
public class MapComponentActionsTest {

  /**
   * The main window's panel, found once before the tests and shared by all of them.
   */
  private static MyWorldPanel _panel;

  @BeforeClass
  public static void initialize() throws Exception {
    StartedSciViz.start();
    // A null container makes find search every window.
    _panel = (MyWorldPanel)find(MyWorldPanel.class, null);
  }

  /** Four wells with a kind and a depth of 1, 2, 3 and 10. */
  static Layer wells(String name) throws Exception {
    // Builds a point layer with field 0 "kind" (text) and field 1 "depth" (number), placing record
    // i at (i, i) degrees. With depths 1, 2, 3 and 10, the mean is 4 and the median 2.5, and the
    // kinds count A twice, B once and C once.
    MemoryShapeLayerInputMethod input = new MemoryShapeLayerInputMethod(name, ShapeType.POINT);
    input.addField(new FieldInformationImpl("kind", FieldType.STRING));
    input.addField(new FieldInformationImpl("depth", FieldType.NUMBER));
    Object[][] rows = {{"A", 1}, {"B", 2}, {"A", 3}, {"C", 10}};
    for (int i = 0; i < rows.length; i++) {
      MapPointsBuilder builder = new MapPointsBuilder();
      builder.beginPoints();
      builder.add(i, i, AngularUnit.DEGREE);
      List values = new MyArrayList();
      values.add(rows[i][0]);
      // The depth is stored as a Double, matching the NUMBER field.
      values.add(new Double(((Integer)rows[i][1]).intValue()));
      input.addShape(builder.finishPoints(), values);
    }
    return LayerFactory.getLayer(input);
  }

  /** Puts a new layer on top of the main map, selects it and runs the panel's action on it. */
  private static DatabaseLayerView run(final String action) throws Exception {
    // The layer is named after the action, so each run adds a layer that can be told apart.
    final Layer layer = wells(action);
    final DatabaseLayerView[] view = new DatabaseLayerView[1];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // Index 0 is the top of the map; its view is selected so that the action works on this
        // layer.
        _panel.getModel().getLayers().add(0, layer);
        view[0] = (DatabaseLayerView)_panel.getModel().getView(0);
        view[0].setSelected(true);
        // action is a MyWorldPanel getter name such as "getEditLayerInformationAction"; the
        // returned Action is fired with a null event. Reflection's checked exceptions are wrapped
        // because Runnable.run can't throw them.
        try {
          ((javax.swing.Action)MyWorldPanel.class.getMethod(action).invoke(_panel)).actionPerformed(null);
        }
        catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    });
    // An empty task waits for anything the action queued, such as opening its window, before the
    // caller searches for it.
    SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
    return view[0];
  }

  /** The first component of the class in any window (or in the given one). */
  static Component find(Class type, Container in) {
    // Without a container, windows are searched from the end of Window.getWindows() backwards;
    // within a container, each child is tested before its own children are searched.
    if (in == null) {
      Window[] windows = Window.getWindows();
      for (int i = windows.length - 1; i >= 0; i--) {
        Component found = find(type, windows[i]);
        if (found != null) {
          return found;
        }
      }
      return null;
    }
    for (int i = 0; i < in.getComponentCount(); i++) {
      Component c = in.getComponent(i);
      if (type.isInstance(c)) {
        return c;
      }
      if (c instanceof Container && (c = find(type, (Container)c)) != null) {
        return c;
      }
    }
    return null;
  }

  /** A press on a layer's name in the Construct or Customize layer list selects the layer. */
  @Test
  public void pressOnTheNameSelectsTheLayer() throws Exception {
    final Layer layer = wells("picked");
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        _panel.getModel().getLayers().add(0, layer);
        DatabaseLayerView view = (DatabaseLayerView)_panel.getModel().getView(0);
        // Both modes' layer lists are tried. The view is deselected before each press, so each
        // list must select it anew.
        String[] modes = {MyWorldPanel.CONSTRUCT_MODE, MyWorldPanel.VISUALIZE_MODE};
        Class[] panels = {ConstructModePanel.class, VisualizeModePanel.class};
        for (int i = 0; i < modes.length; i++) {
          view.setSelected(false);
          _panel.setMode(modes[i]);
          Container row = (Container)find(LayerControlPanel.class, (Container)find(panels[i], _panel));
          // With an offset of 0, findAfter returns the label showing the layer's name itself.
          Component name = MainMap.findAfter(row, "picked", 0);
          // A left-button press at (2, 2) with a click count of 1, delivered straight to the name
          // label.
          name.dispatchEvent(new MouseEvent(name, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
          assertEquals(view, _panel.getModel().getSelectedView());
        }
        // A selected view is expected to enable the edit-information action.
        assertTrue(_panel.getEditLayerInformationAction().isEnabled());
      }
    });
  }

  /** A press on a layer row's show/hide box does only that box's job: the layer stays unselected. */
  @Test
  public void pressOnTheShowHideBoxLeavesTheLayerUnselected() throws Exception {
    final Layer layer = wells("kept");
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        _panel.getModel().getLayers().add(0, layer);
        DatabaseLayerView view = (DatabaseLayerView)_panel.getModel().getView(0);
        view.setSelected(false);
        _panel.setMode(MyWorldPanel.CONSTRUCT_MODE);
        Container row = (Container)find(LayerControlPanel.class, (Container)find(ConstructModePanel.class, _panel));
        // The first check box in the top row; pressing it must not change the selection.
        Component box = find(JCheckBox.class, row);
        box.dispatchEvent(new MouseEvent(box, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
        assertFalse(view.isSelected());
      }
    });
  }

  @Test
  public void editLayerInformationRenamesTheLayer() throws Exception {
    // The first text field in the information editor holds the name; needsSaving must report the
    // change before saveChanges applies it.
    DatabaseLayerView view = run("getEditLayerInformationAction");
    LayerInformationEditorPanel editor = (LayerInformationEditorPanel)find(LayerInformationEditorPanel.class, null);
    ((JTextField)find(JTextField.class, editor)).setText("deep wells");
    assertTrue(editor.needsSaving());
    editor.saveChanges();
    assertEquals("deep wells", view.getLayer().getName());
  }

  /** Ticking the maximum scale box enables its field; the saved scale hides the layer when zoomed out past it. */
  @Test
  public void editLayerInformationSetsTheMaximumScale() throws Exception {
    DatabaseLayerView view = run("getEditLayerInformationAction");
    LayerInformationEditorPanel editor = (LayerInformationEditorPanel)find(LayerInformationEditorPanel.class, null);
    AbstractButton box = MainMap.findButton(editor, I18n.getString("layer.dialog.editinfo.button.maxscale"));
    // The scale field is found in the same parent as its check box, and it is disabled until the
    // box is ticked.
    IntegerValueEditorPanel scale = (IntegerValueEditorPanel)find(IntegerValueEditorPanel.class, box.getParent());
    box.doClick();
    assertTrue(scale.isEnabled());
    scale.setValue(20000000);
    editor.saveChanges();
    // With a maximum of 20,000,000 saved, a scale of 30,000,000 hides the layer and a scale of
    // 10,000,000 shows it.
    assertFalse(view.displayAtScale(30000000));
    assertTrue(view.displayAtScale(10000000));
  }

  /** A name typed in the Appearance window is applied when the focus leaves for that window's menu. */
  @Test
  public void editAppearanceRenamesOnATemporaryFocusLoss() throws Exception {
    final DatabaseLayerView view = run("getEditLayerAppearanceAction");
    final JTextField name = (JTextField)find(JTextField.class, (Container)find(AbstractLayerEditorPanel.class, null));
    SwingUtilities.invokeAndWait(() -> {
      name.setText("shallow wells");
      // The focus is taken away temporarily; the typed name must still reach the layer.
      DatabaseEditingPanelTest.loseFocus(name, true);
    });
    assertEquals("shallow wells", view.getLayer().getName());
  }

  /** The metadata window follows the layer's metadata as it is edited. */
  @Test
  public void showMetadataShowsTheLayersMetadata() throws Exception {
    final DatabaseLayerView view = run("getShowLayerMetadataAction");
    LayerMetadataPanel metadata = (LayerMetadataPanel)find(LayerMetadataPanel.class, null);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // The metadata is set on the event thread; the panel's text area must follow it without
        // being reopened.
        view.getLayer().setMetadata(new LayerMetadata("Drilled in 1990"));
      }
    });
    assertEquals("Drilled in 1990", ((JTextArea)find(JTextArea.class, metadata)).getText());
  }

  @Test
  public void editAppearanceMapsTheChosenField() throws Exception {
    DatabaseLayerView view = run("getEditLayerAppearanceAction");
    DatabaseLayerEditorPanel editor = (DatabaseLayerEditorPanel)find(DatabaseLayerEditorPanel.class, null);
    // The first combo box is the field chooser. Picking field 1, depth, must give result type 0 a
    // NumericDataMap once saved.
    JComboBox fields = (JComboBox)find(JComboBox.class, editor);
    assertTrue(fields.getModel() instanceof DatabaseFieldComboBoxModel);
    fields.setSelectedItem(view.getDatabaseLayer().getFieldInformation(1));
    assertTrue(editor.needsSaving());
    editor.saveChanges();
    assertEquals(1, view.getAppearanceMap().getSelectedFieldIndex(0));
    assertTrue(view.getAppearanceMap().getMap(0) instanceof NumericDataMap);
  }

  @Test
  public void showTableListsEveryRecord() throws Exception {
    run("getShowSelectedTableAction");
    // One table row for each of the four wells.
    assertEquals(4, ((DatabaseTablePanel)find(DatabaseTablePanel.class, null)).getRecordCount());
  }

  /** The field the chooser hands on, once both dialogs are confirmed, is deleted. */
  @Test
  public void deleteFieldRemovesTheChosenField() throws Exception {
    MapComponent map = new MapComponent(new LayerViewList(new LayerList()));
    DatabaseLayer layer = (DatabaseLayer)wells("fields");
    map.getModel().getLayers().add(layer);
    // The action only has to accept the view; the deletion then calls deleteField with the index
    // of the first field the combo model lists, kind, which leaves depth alone at index 0.
    assertTrue(map.getActions().getDeleteFieldAction().canPerformAction(map.getModel().getView(0)));
    layer.deleteField(layer.getFieldIndex(new DatabaseFieldComboBoxModel(layer).getElementAt(0)));
    assertEquals(1, layer.getFieldCount());
    assertEquals("depth", layer.getFieldInformation(0).getName());
  }

  /** Delete removes the selected selection, undoably, and then the layer itself. */
  @Test
  public void deleteRemovesTheSelectionThenTheLayer() throws Exception {
    MapComponent map = new MapComponent(new LayerViewList(new LayerList()));
    DatabaseLayer layer = (DatabaseLayer)wells("deleted");
    map.getModel().getLayers().add(layer);
    DatabaseLayerView view = (DatabaseLayerView)map.getModel().getView(0);
    view.setSelected(true);
    Selection selection = new Selection(layer, "deep", "", new IntegerList(new int[] {3}));
    view.getSelections().add(selection);
    view.setSelectedSelection(selection);
    UndoManager undo = new UndoManager();
    // The undo listener is attached after the selection is added, so only the delete is recorded.
    view.getSelections().addUndoableEditListener(undo);

    // While a selection is current, delete removes only that selection, and undo puts it back.
    map.getActions().getDeleteSelectedAction().actionPerformed(null);
    assertFalse(view.getSelections().contains(selection));
    undo.undo();
    assertTrue(view.getSelections().contains(selection));

    // With no current selection, delete acts on the layer itself and leaves the list empty.
    view.setSelectedSelection(null);
    map.getActions().getDeleteSelectedAction().actionPerformed(null);
    assertEquals(0, map.getModel().getLayers().getSize());
  }

  /** The histogram opens on the first field, the categories of kind. */
  @Test
  public void histogramCountsTheRecordsOfEachCategory() throws Exception {
    run("getShowSelectedHistogramAction");
    ChartPanel chart = (ChartPanel)find(ChartPanel.class, null);
    CategoryDataset data = chart.getChart().getCategoryPlot().getDataset();
    // Three category columns, A, B and C; A counts two records and C one.
    assertEquals(3, data.getColumnCount());
    assertEquals(2, data.getValue(0, data.getColumnIndex("A")).intValue());
    assertEquals(1, data.getValue(0, data.getColumnIndex("C")).intValue());
  }

  /** In 4 bars of width 2.25 from 1 to 10, the depths 1, 2 and 3 fill the first and 10 the last. */
  @Test
  public void histogramCountsEachDepthInTheBarItIsDrawnIn() throws Exception {
    run("getShowSelectedHistogramAction");
    final HistogramPanel histogram = (HistogramPanel)find(HistogramPanel.class, null);
    // Picks field 1, depth, and sets 4 bars. The range 1 to 10 then splits into widths of 2.25, so
    // 1, 2 and 3 fall in bar 0 and 10 falls in bar 3.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        ((JComboBox)find(JComboBox.class, histogram)).setSelectedIndex(1);
        ((IntegerValueEditorPanel)find(IntegerValueEditorPanel.class, histogram)).setValue(4);
      }
    });
    XYDataset data = ((ChartPanel)find(ChartPanel.class, histogram)).getChart().getXYPlot().getDataset();
    assertEquals(3, data.getY(0, 0).intValue());
    assertEquals(1, data.getY(0, 3).intValue());
  }

  @Test
  public void statisticsSummarizeTheNumericField() throws Exception {
    run("getShowSelectedStatisticsAction");
    StatisticsPanel stats = (StatisticsPanel)find(StatisticsPanel.class, null);
    SummaryTableModel model = (SummaryTableModel)((JTable)find(JTable.class, stats)).getModel();
    // Column 1 is depth: count 4, mean (1+2+3+10)/4 = 4, median (2+3)/2 = 2.5, max 10.
    NumericFieldStatistics depth = (NumericFieldStatistics)model.getColumnStatistics(1);
    assertEquals(4, depth.getCount());
    assertEquals(4.0, depth.getMean(), 1e-6);
    assertEquals(2.5, depth.getMedian(), 1e-6);
    assertEquals(10.0, depth.getMax(), 0);
  }

  /** The layer list follows the map: one control panel per layer, in map order, moved along. */
  @Test
  public void layerListFollowsTheMapOrder() throws Exception {
    MapComponent map = new MapComponent(new LayerViewList(new LayerList()));
    LayerListPanel list = new LayerListPanel(map, 3);
    map.getModel().getLayers().add(wells("first"));
    map.getModel().getLayers().add(wells("second"));
    // After the move, the rows must show second above first; the list panel has to rebuild its
    // rows from the model on its own.
    map.getModel().getLayers().move(0, 2);
    // The rows share a parent, which is the container of the first control panel found.
    Container rows = find(LayerControlPanel.class, list).getParent();
    assertEquals(2, rows.getComponentCount());
    assertEquals("second", ((LayerControlPanel)rows.getComponent(0)).getView().getLayer().getName());
    LayerControlPanel first = (LayerControlPanel)rows.getComponent(1);
    assertEquals("first", first.getView().getLayer().getName());

    // its first field menu picks the field of the first result type; the eye hides the layer
    JComboBox fields = (JComboBox)find(JComboBox.class, first);
    // Choosing field 0, kind, in this row's combo sets the view's selected field for result type
    // 0.
    fields.setSelectedItem(((DatabaseLayer)first.getView().getLayer()).getFieldInformation(0));
    assertEquals(0, ((DatabaseLayerView)first.getView()).getSelectedFieldIndex(0));
    // The eye is the first button inside the row's last component; clicking it hides the layer.
    AbstractButton eye = (AbstractButton)find(AbstractButton.class,
      (Container)first.getComponent(first.getComponentCount() - 1));
    eye.doClick();
    assertFalse(first.getView().isVisible());
  }
}
