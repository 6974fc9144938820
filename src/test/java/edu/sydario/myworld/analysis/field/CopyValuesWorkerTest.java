/*
 * Checks that the copy-values worker gives each target polygon the SUM of a count field over the
 * source points it completely contains, as a new field. The values helper makes one-field records,
 * and squares builds three adjacent 2 by 2 degree squares as the target. The worker runs on the
 * test thread through construct(), and its FieldsResult names the target layer and holds one value
 * per target record.
 */
package edu.sydario.myworld.analysis.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import edu.sydario.myworld.analysis.FeatureOperation;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.database.summary.FieldSummaryOperation;
import edu.sydario.myworld.geom.MapPointsBuilder;
import edu.sydario.myworld.geom.MapPolyBuilder;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayerImpl;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.util.List;
import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Test;

public class CopyValuesWorkerTest {

  @BeforeClass
  public static void initialize() {
    // Platform and I18n are set up once, before any test, from the JVM's working and home
    // directories and the application's resource bundle.
    Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
  }

  /**
   * Wraps one value in a MyArrayList, making a record for a layer with a single field.
   */
  private static List values(Object value) {
    List values = new MyArrayList();
    values.add(value);
    return values;
  }

  /** Three squares of 2 by 2 degrees side by side, from longitude 0 eastwards. */
  private static ShapeLayerImpl squares() throws Exception {
    MemoryShapeLayerInputMethod input = new MemoryShapeLayerInputMethod("squares", ShapeType.POLYGON);
    for (int s = 0; s < 3; s++) {
      MapPolyBuilder builder = new MapPolyBuilder();
      builder.beginPoly();
      builder.beginRing();
      // The ring for square s runs (2s, 0), (2s, 2), (2s+2, 2), (2s+2, 0) and repeats the first
      // point to close it, with longitude first. For s = 1 it spans longitudes 2 to 4.
      double[] ring = {2 * s, 0, 2 * s, 2, 2 * s + 2, 2, 2 * s + 2, 0, 2 * s, 0};
      for (int i = 0; i < ring.length; i += 2) {
        builder.add(ring[i], ring[i + 1], AngularUnit.DEGREE);
      }
      input.addShape(builder.finishPolygon(), MyArrayList.EMPTY_LIST);
    }
    return new ShapeLayerImpl(input, new WorkerStatus.Blank());
  }

  /** Each square gets the sum of the counts of the wells inside it; the empty one gets none. */
  @Test
  public void sumsSourceValuesOntoTheFeaturesContainingThem() throws Exception {
    MemoryShapeLayerInputMethod input = new MemoryShapeLayerInputMethod("wells", ShapeType.POINT);
    input.addField(new FieldInformationImpl("count", FieldType.NUMBER));
    // Longitude and latitude pairs. Wells (0.5, 0.5) with count 1 and (1.5, 1.2) with count 2 lie
    // in square 0, giving 3. Wells (3, 1) with count 10 and (3.5, 0.5) with count 20 lie in square
    // 1, giving 30. Square 2, spanning longitudes 4 to 6, contains none.
    double[] wells = {0.5, 0.5, 3, 1, 1.5, 1.2, 3.5, 0.5};
    int[] counts = {1, 10, 2, 20};
    for (int i = 0; i < counts.length; i++) {
      MapPointsBuilder builder = new MapPointsBuilder();
      builder.beginPoints();
      builder.add(wells[2 * i], wells[2 * i + 1], AngularUnit.DEGREE);
      input.addShape(builder.finishPoints(), values(new Integer(counts[i])));
    }
    ShapeLayerImpl source = new ShapeLayerImpl(input, new WorkerStatus.Blank());
    ShapeLayerImpl target = squares();

    // "Sum" is a name prefix: the asserted name "Sumcount" shows it joined to the source field's
    // name with no space.
    CopyValuesWorker worker = new CopyValuesWorker(source, target, "Sum",
      new FieldSummaryOperation[] {new FieldSummaryOperation(source, 0, FieldSummaryOperation.SUM)},
      FeatureOperation.COMPLETELY_CONTAINED_BY);
    FieldsResult result = (FieldsResult)worker.construct();

    assertSame(target, result.getTargetDatabase());
    FieldResult field = result.getField(0);
    assertEquals("Sumcount", field.getFieldInformation().getName());
    assertEquals(3.0, ((Number)field.getValue(0)).doubleValue(), 1e-9);
    assertEquals(30.0, ((Number)field.getValue(1)).doubleValue(), 1e-9);
    // A square with no contained wells gets null rather than a zero sum.
    assertNull(field.getValue(2));
  }
}
