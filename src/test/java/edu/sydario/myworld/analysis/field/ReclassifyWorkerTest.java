/*
 * Checks the reclassify operation as its panel configures it by default. Nine records with depths
 * 0 to 8 are reclassified into a new STRING field. The layer is set as the operation's argument,
 * and the panel then builds the worker, so the class breaks come from the panel rather than the
 * test. The assertions check only which records share a label, not the label texts.
 */
package edu.sydario.myworld.analysis.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.geom.MapPointsBuilder;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayerImpl;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.UnitLoader;
import edu.sydario.myworld.util.worker.Worker;
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.util.List;
import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Test;

/** Fields ▸ reclassify, through the operation's panel with its default classes. */
public class ReclassifyWorkerTest {

  @BeforeClass
  public static void initialize() throws Exception {
    Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
    UnitLoader.loadUnits();
  }

  /** Depths 0 to 8 fall into the panel's three classes: 0-2, 3-5 and 6-8. */
  @Test
  public void putsEachRecordIntoItsClass() throws Exception {
    MemoryShapeLayerInputMethod input = new MemoryShapeLayerInputMethod("wells", ShapeType.POINT);
    input.addField(new FieldInformationImpl("depth", FieldType.NUMBER));
    for (int i = 0; i < 9; i++) {
      MapPointsBuilder builder = new MapPointsBuilder();
      builder.beginPoints();
      // Points lie along the equator at longitudes 0 to 8; only the depth value matters to the
      // assertions.
      builder.add(i, 0, AngularUnit.DEGREE);
      List values = new MyArrayList();
      values.add(new Integer(i));
      input.addShape(builder.finishPoints(), values);
    }
    ShapeLayerImpl layer = new ShapeLayerImpl(input, new WorkerStatus.Blank());
    ReclassifyOperation operation = new ReclassifyOperation();
    operation.setArgument(layer);

    // The panel hands back the worker for a new field named "depth class"; the test sets no
    // classes of its own.
    Worker worker = operation.getOperationPanel().getWorker("depth class", false);
    worker.start();
    FieldsResult result = (FieldsResult)worker.get();

    assertSame(layer, result.getTargetDatabase());
    FieldResult field = result.getField(0);
    assertEquals("depth class", field.getFieldInformation().getName());
    assertEquals(FieldType.STRING, field.getFieldInformation().getType());
    for (int i = 0; i < 9; i++) {
      assertNotNull(field.getValue(i));
      // i - i % 3 is the first index of i's group of three, so every record must match it. For i =
      // 5 that gives 5 - 2 = 3, so record 5 must equal record 3.
      assertEquals(field.getValue(i - i % 3), field.getValue(i));
    }
    // Neighbouring groups must get different labels, which separates 0-2 from 3-5 and 3-5 from
    // 6-8.
    assertFalse(field.getValue(0).equals(field.getValue(3)));
    assertFalse(field.getValue(3).equals(field.getValue(6)));
  }
}
