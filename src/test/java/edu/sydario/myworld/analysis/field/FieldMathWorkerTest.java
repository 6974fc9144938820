/*
 * Checks that the field-math worker computes the median of three numeric fields for a chosen
 * subset of records and returns it as a new field. The layer has three point records with fields
 * a, b and c. A Median operation gets one FieldNumberOperand per field before the worker is built.
 * The worker is started and its FieldsResult read back with get().
 */
package edu.sydario.myworld.analysis.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.database.math.FieldNumberOperand;
import edu.sydario.myworld.database.math.StatisticsOperation;
import edu.sydario.myworld.geom.MapPointsBuilder;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayerImpl;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.UnitLoader;
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.util.List;
import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Test;

/** Fields ▸ field math, with the operation and records the field math panel hands to its worker. */
public class FieldMathWorkerTest {

  @BeforeClass
  public static void initialize() throws Exception {
    // Besides Platform and I18n, units are loaded once before any test.
    Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
    UnitLoader.loadUnits();
  }

  /**
   * The median of the fields a, b and c, for the first and third records only: (5, 1, 3) gives
   * 3 and (2, 8, 4) gives 4; the second record is left without a value.
   */
  @Test
  public void computesTheMedianOfFieldsForTheChosenRecords() throws Exception {
    MemoryShapeLayerInputMethod input = new MemoryShapeLayerInputMethod("wells", ShapeType.POINT);
    String[] names = {"a", "b", "c"};
    for (int f = 0; f < names.length; f++) {
      input.addField(new FieldInformationImpl(names[f], FieldType.NUMBER));
    }
    // The unselected middle row is all zeros; its median would be 0, so the null asserted for it
    // is distinguishable from a computed value.
    int[][] rows = {{5, 1, 3}, {0, 0, 0}, {2, 8, 4}};
    for (int r = 0; r < rows.length; r++) {
      MapPointsBuilder builder = new MapPointsBuilder();
      builder.beginPoints();
      builder.add(r, r, AngularUnit.DEGREE);
      List values = new MyArrayList();
      for (int f = 0; f < names.length; f++) {
        values.add(new Integer(rows[r][f]));
      }
      input.addShape(builder.finishPoints(), values);
    }
    ShapeLayerImpl layer = new ShapeLayerImpl(input, new WorkerStatus.Blank());
    StatisticsOperation median = new StatisticsOperation.Median();
    List operands = new MyArrayList();
    for (int f = 0; f < names.length; f++) {
      // One operand per field index f of the layer, with null as the third argument.
      operands.add(new FieldNumberOperand(layer, f, null));
    }
    median.setOperands(operands);

    // Records 0 and 2 are the chosen ones. The last argument, -1, comes back as the result's
    // target field index.
    FieldMathWorker worker = new FieldMathWorker(layer, "middle", median, 0,
                                                 new IntegerList(new int[] {0, 2}), -1);
    worker.start();
    FieldsResult result = (FieldsResult)worker.get();

    assertSame(layer, result.getTargetDatabase());
    FieldResult field = result.getField(0);
    assertEquals("middle", field.getFieldInformation().getName());
    assertEquals(-1, field.getTargetFieldIndex());
    // (5, 1, 3) sorts to 1, 3, 5, with median 3; (2, 8, 4) sorts to 2, 4, 8, with median 4.
    assertEquals(3.0, ((Number)field.getValue(0)).doubleValue(), 1e-9);
    assertNull(field.getValue(1));
    assertEquals(4.0, ((Number)field.getValue(2)).doubleValue(), 1e-9);
  }
}
