package edu.sydario.myworld.analysis.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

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
import edu.sydario.myworld.util.unit.LinearUnit;
import edu.sydario.myworld.util.unit.UnitLoader;
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Test;

/** Fields ▸ compute distance, with the selections and unit the panel hands to its worker. */
public class ComputeDistanceWorkerTest {

  @BeforeClass
  public static void initialize() throws Exception {
    Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
    UnitLoader.loadUnits();
  }

  private static ShapeLayerImpl points(String name, double[] lonLat) throws Exception {
    MemoryShapeLayerInputMethod input = new MemoryShapeLayerInputMethod(name, ShapeType.POINT);
    for (int i = 0; i < lonLat.length; i += 2) {
      MapPointsBuilder builder = new MapPointsBuilder();
      builder.beginPoints();
      builder.add(lonLat[i], lonLat[i + 1], AngularUnit.DEGREE);
      input.addShape(builder.finishPoints(), MyArrayList.EMPTY_LIST);
    }
    return new ShapeLayerImpl(input, new WorkerStatus.Blank());
  }

  /**
   * Each town of the selection gets its distance to the nearest selected station, in km, along
   * the great circle: one degree of the equator is 111.3 km on the WGS 84 radius. The station at
   * 1 E is not selected, and the town outside the selection gets no value.
   */
  @Test
  public void storesTheDistanceToTheNearestTarget() throws Exception {
    ShapeLayerImpl towns = points("towns", new double[] {0, 0, 10, 0, 20, 0});
    ShapeLayerImpl stations = points("stations", new double[] {1, 0, 3, 0, 10, 1});
    Selection someTowns = new Selection(towns, "some", "", new IntegerList(new int[] {0, 1}));
    Selection someStations = new Selection(stations, "some", "", new IntegerList(new int[] {1, 2}));

    ComputeDistanceWorker worker =
      new ComputeDistanceWorker(someTowns, someStations, "to station", LinearUnit.KILOMETER);
    worker.start();
    FieldsResult result = (FieldsResult)worker.get();

    assertSame(towns, result.getTargetDatabase());
    FieldResult field = result.getField(0);
    assertEquals(LinearUnit.KILOMETER, field.getFieldInformation().getUnits());
    assertEquals(3 * 111.32, ((Number)field.getValue(0)).doubleValue(), 0.5);
    assertEquals(111.32, ((Number)field.getValue(1)).doubleValue(), 0.5);
    assertNull(field.getValue(2));
  }

  /** Two points at 60 N, 10 degrees of longitude apart, are 556 km apart on the great circle. */
  @Test
  public void measuresAtHighLatitude() throws Exception {
    ShapeLayerImpl towns = points("towns", new double[] {0, 60});
    ShapeLayerImpl stations = points("stations", new double[] {10, 60});
    ComputeDistanceWorker worker = new ComputeDistanceWorker(
      new Selection(towns, "all", "", new IntegerList(new int[] {0})),
      new Selection(stations, "all", "", new IntegerList(new int[] {0})), "to station", LinearUnit.KILOMETER);
    worker.start();
    FieldResult field = ((FieldsResult)worker.get()).getField(0);
    assertEquals(556.07, ((Number)field.getValue(0)).doubleValue(), 0.5);
  }
}
