/*
 * Runs the select-by-value and select-by-comparison operations as a user would. The operation is
 * given its layer, and the test finds controls inside the operation's panel by type and position,
 * changes them, then starts the panel's worker and reads the selection. The layers are in-memory
 * point layers whose records carry the given field values. Controls are found by a depth-first
 * walk of the panel's component tree, so the indexes used depend on the panel's layout order.
 */
package edu.sydario.myworld.analysis.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.analysis.UnaryAnalysisOperation;
import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.geom.MapPointsBuilder;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayerImpl;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.worker.Worker;
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.awt.Component;
import java.awt.Container;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Select by value and by comparison, run as the Analyze panel runs them: operation, its panel, its worker. */
public class SelectByValueWorkerTest {

  /** Text statistics read the program's preferences. */
  @BeforeClass
  public static void initialize() throws Exception {
    StartedSciViz.start();
  }

  /** Points along the diagonal, one a row, with the given fields. */
  private static ShapeLayerImpl layer(FieldInformationImpl[] fields, Object[][] rows) throws Exception {
    // Fields are added before any shape, in array order, and the test later picks field b as
    // getFieldInformation(1).
    MemoryShapeLayerInputMethod input = new MemoryShapeLayerInputMethod("wells", ShapeType.POINT);
    for (int f = 0; f < fields.length; f++) {
      input.addField(fields[f]);
    }
    for (int i = 0; i < rows.length; i++) {
      MapPointsBuilder builder = new MapPointsBuilder();
      builder.beginPoints();
      // Record i sits at longitude i and latitude i degrees, and its attribute values are row i,
      // wrapped in a MyArrayList.
      builder.add(i, i, AngularUnit.DEGREE);
      input.addShape(builder.finishPoints(), new MyArrayList(rows[i]));
    }
    return new ShapeLayerImpl(input, new WorkerStatus.Blank());
  }

  /**
   * Walks depth-first and adds each matching component before its children, so matches come in
   * tree order. The children of a match are searched too.
   */
  private static void collect(Container container, Class type, List found) {
    Component[] children = container.getComponents();
    for (int i = 0; i < children.length; i++) {
      if (type.isInstance(children[i])) {
        found.add(children[i]);
      }
      if (children[i] instanceof Container) {
        collect((Container)children[i], type, found);
      }
    }
  }

  private static List find(Container container, Class type) {
    // Returns a raw List, and the callers cast each element to the control class they asked for.
    List found = new MyArrayList();
    collect(container, type, found);
    return found;
  }

  private static Selection run(AnalysisOperationPanel panel) throws Exception {
    Worker worker = panel.getWorker("query", false);
    worker.start();
    return ((SelectionResult)worker.get()).getSelection();
  }

  /** A text field with few values is queried by ticking them in a table: "kind is oil". */
  @Test
  public void selectsRecordsWhoseTextIsInTheTickedSet() throws Exception {
    ShapeLayerImpl layer = layer(new FieldInformationImpl[] {new FieldInformationImpl("kind", FieldType.STRING)},
                                 new Object[][] {{"oil"}, {"gas"}, {"oil"}, {"water"}});
    UnaryAnalysisOperation operation = new SelectByValueOperation();
    operation.setArgument(layer);
    AnalysisOperationPanel panel = operation.getOperationPanel();
    // The first table in the panel lists text values in column 0 with a tick box in column 1.
    // Ticking every "oil" row asks for the records whose kind is oil.
    JTable table = (JTable)find(panel, JTable.class).get(0);
    for (int row = 0; row < table.getRowCount(); row++) {
      if ("oil".equals(table.getValueAt(row, 0))) {
        table.setValueAt(Boolean.TRUE, row, 1);
      }
    }

    // The kinds are oil, gas, oil and water, so records 0 and 2 match and the count is 2.
    Selection selection = run(panel);
    assertEquals(2, selection.getRecordCount());
    assertTrue(selection.containsRecord(0));
    assertTrue(selection.containsRecord(2));
  }

  /** "a at least b" compares two fields of each record. */
  @Test
  public void selectsRecordsByComparingTwoFields() throws Exception {
    ShapeLayerImpl layer = layer(new FieldInformationImpl[] {new FieldInformationImpl("a", FieldType.NUMBER),
                                                             new FieldInformationImpl("b", FieldType.NUMBER)},
                                 new Object[][] {{new Integer(3), new Integer(4)}, {new Integer(7), new Integer(2)},
                                                 {new Integer(5), new Integer(5)}});
    UnaryAnalysisOperation operation = new SelectByComparisonOperation();
    operation.setArgument(layer);
    AnalysisOperationPanel panel = operation.getOperationPanel();
    ((JCheckBox)find(panel, JCheckBox.class).get(1)).doClick();
    // The second check box and the third combo box in tree order are used, so both indexes are
    // tied to the panel's layout.
    List menus = find(panel, JComboBox.class);
    ((JComboBox)menus.get(2)).setSelectedItem(layer.getFieldInformation(1));

    // With a at least b, record 0 (3 against 4) fails, while record 1 (7 against 2) and record 2
    // (5 against 5) pass. Record 2 shows that equal values count.
    Selection selection = run(panel);
    assertEquals(2, selection.getRecordCount());
    assertTrue(selection.containsRecord(1));
    assertTrue(selection.containsRecord(2));
  }
}
