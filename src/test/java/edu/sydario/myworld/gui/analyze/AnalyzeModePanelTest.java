package edu.sydario.myworld.gui.analyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.app.window.MyWorldAppWindowManager;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.geom.MapPointsBuilder;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.gui.MyWorldPanel;
import edu.sydario.myworld.layer.DatabaseLayer;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Analyze tab of the running SciViz: the user picks an operation in the tree, sets it up,
 * names the result and presses OK; the worker's result comes back into the map.
 */
public class AnalyzeModePanelTest {

  private static List find(Component c, Class type) {
    List found = new ArrayList();
    if (type.isInstance(c)) {
      found.add(c);
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        found.addAll(find(child, type));
      }
    }
    return found;
  }

  private static MyWorldPanel panel;

  /** The running SciViz, its main window shown again as a user sees it. */
  @BeforeClass
  public static void initialize() throws Exception {
    StartedSciViz.start();
    panel = (MyWorldPanel) ((MyWorldAppWindowManager) WindowManager.getInstance()).getInfoBarOwner();
    SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(panel).setVisible(true));
  }

  /** Adds a layer of three wells of depths 3, 7 and 5 and runs the titled operation on it. */
  private static DatabaseLayer run(String titleKey, Consumer<AnalyzeModePanel> setUp, String name)
      throws Exception {
    DatabaseLayer[] layer = new DatabaseLayer[1];
    SwingUtilities.invokeAndWait(() -> {
      panel.setMode(MyWorldPanel.ANALYZE_MODE);
      MemoryShapeLayerInputMethod input = new MemoryShapeLayerInputMethod("wells", ShapeType.POINT);
      input.addField(new FieldInformationImpl("depth", FieldType.NUMBER));
      int[] depths = {3, 7, 5};
      for (int i = 0; i < depths.length; i++) {
        MapPointsBuilder builder = new MapPointsBuilder();
        builder.beginPoints();
        builder.add(i, i, AngularUnit.DEGREE);
        List values = new MyArrayList();
        values.add(new Integer(depths[i]));
        input.addShape(builder.finishPoints(), values);
      }
      layer[0] = (DatabaseLayer) LayerFactory.getLayer(input);
      panel.getModel().getLayers().add(0, layer[0]);
      AnalyzeModePanel analyze = (AnalyzeModePanel) find(panel, AnalyzeModePanel.class).get(0);
      analyze.modeActivated();
      JTree tree = (JTree) find(analyze, JTree.class).get(0);
      for (int row = 0; row < tree.getRowCount(); row++) {
        if (I18n.getString(titleKey).equals(tree.getPathForRow(row).getLastPathComponent().toString())) {
          tree.setSelectionRow(row);
        }
      }
      setUp.accept(analyze);
      List fields = find(analyze, JTextField.class);
      ((JTextField) fields.get(fields.size() - 1)).setText(name);
      for (Object button : find(analyze, AbstractButton.class)) {
        if (I18n.getString("dialog.button.ok").equals(((AbstractButton) button).getText())) {
          ((AbstractButton) button).doClick();
        }
      }
    });
    return layer[0];
  }

  /** Waits for the worker's result to come back into the map, which then shows Visualize mode. */
  private static void waitFor(Callable<Boolean> done) throws Exception {
    for (int i = 0; i < 200 && !done.call(); i++) {
      Thread.sleep(25);
      SwingUtilities.invokeAndWait(() -> { });
    }
    assertEquals(MyWorldPanel.VISUALIZE_MODE, panel.getMode());
  }

  /** Select ▸ by value, "value at least 5", adds a selection to the layer, named as typed. */
  @Test
  public void addsTheSelectionOfASelectOperation() throws Exception {
    DatabaseLayer layer = run("analysis.operation.select.byvalue.title", analyze -> {
      List boxes = find(analyze, JCheckBox.class);
      ((JCheckBox) boxes.get(1)).doClick();
      ((JTextField) find(analyze, JTextField.class).get(1)).setText("5");
      ((JCheckBox) boxes.get(2)).setSelected(false);
    }, "deep wells");
    waitFor(() -> layer.getSelections().getSize() > 0);

    assertEquals(1, layer.getSelections().getSize());
    Selection selection = layer.getSelections().getSelection(0);
    assertEquals("deep wells", selection.getName());
    assertEquals(2, selection.getRecordCount());
    assertTrue(selection.containsRecord(1));
    assertTrue(selection.containsRecord(2));
  }

  /** The same with "create layer" ticked puts a layer of the selected wells on top of the map. */
  @Test
  public void addsTheLayerOfASelectOperationWhenAsked() throws Exception {
    DatabaseLayer layer = run("analysis.operation.select.byvalue.title", analyze -> {
      List boxes = find(analyze, JCheckBox.class);
      ((JCheckBox) boxes.get(1)).doClick();
      ((JTextField) find(analyze, JTextField.class).get(1)).setText("5");
      ((JCheckBox) boxes.get(2)).setSelected(true);
    }, "deep wells layer");
    waitFor(() -> panel.getModel().getView(0).getLayer() != layer);

    DatabaseLayer top = (DatabaseLayer) panel.getModel().getView(0).getLayer();
    assertEquals("deep wells layer", top.getName());
    assertEquals(2, top.getRecordCount());
    assertEquals(7, ((Number) top.getValue(0, 0)).intValue());
    assertEquals(5, ((Number) top.getValue(0, 1)).intValue());
    assertEquals(0, layer.getSelections().getSize());
  }

  /** Fields ▸ reclassify, with its default three classes, adds the class field to the layer. */
  @Test
  public void addsTheFieldOfAFieldOperation() throws Exception {
    DatabaseLayer layer = run("analysis.operation.field.reclassify.title", analyze -> { },
                              "depth class");
    waitFor(() -> layer.getFieldCount() > 1);

    assertEquals(2, layer.getFieldCount());
    assertEquals("depth class", layer.getFieldInformation(1).getName());
    assertEquals("Class 1", layer.getValue(1, 0));
    assertEquals("Class 3", layer.getValue(1, 1));
    assertEquals("Class 2", layer.getValue(1, 2));
  }
}
