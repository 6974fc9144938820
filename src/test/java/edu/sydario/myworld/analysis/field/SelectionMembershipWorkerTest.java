/*
 * Checks that the selection-membership worker adds a field marking each record of the selection's
 * layer as a member or not. Four attribute-less points are built, records 0 and 2 are selected,
 * and construct() returns a FieldsResult for the same layer. The result holds a NUMBER field with
 * 1 for members and 0 for the rest.
 */
package edu.sydario.myworld.analysis.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.geom.MapPointsBuilder;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayerImpl;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.UnitLoader;
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Test;

public class SelectionMembershipWorkerTest {

  @BeforeClass
  public static void initialize() throws Exception {
    Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
    UnitLoader.loadUnits();
  }

  /** Of four points the first and third are selected: they get 1, the others 0, in a new field. */
  @Test
  public void marksMembersAndNonmembers() throws Exception {
    MemoryShapeLayerInputMethod input = new MemoryShapeLayerInputMethod("wells", ShapeType.POINT);
    for (int i = 0; i < 4; i++) {
      MapPointsBuilder builder = new MapPointsBuilder();
      builder.beginPoints();
      builder.add(i, i, AngularUnit.DEGREE);
      // The empty record leaves the layer with no fields, so the membership field is the only one.
      input.addShape(builder.finishPoints(), MyArrayList.EMPTY_LIST);
    }
    ShapeLayerImpl wells = new ShapeLayerImpl(input, new WorkerStatus.Blank());
    Selection chosen = new Selection(wells, "chosen", "", new IntegerList(new int[] {0, 2}));

    // The arguments are the field name, the selection, the field type, the value for members and
    // the value for non-members, as the expected {1, 0, 1, 0} for selection {0, 2} shows.
    SelectionMembershipWorker worker = new SelectionMembershipWorker(
      "inChosen", chosen, FieldType.NUMBER, new Float(1), new Float(0));
    FieldsResult result = (FieldsResult)worker.construct();

    assertSame(wells, result.getTargetDatabase());
    FieldResult field = result.getField(0);
    assertEquals("inChosen", field.getFieldInformation().getName());
    assertSame(FieldType.NUMBER, field.getFieldInformation().getType());
    float[] expected = {1, 0, 1, 0};
    for (int i = 0; i < expected.length; i++) {
      // The delta is 0 because 1 and 0 are exact as floats.
      assertEquals(expected[i], ((Number)field.getValue(i)).floatValue(), 0);
    }
  }
}
