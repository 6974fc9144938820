/*
 * Checks distance selection by calling the worker's construct method directly on in-memory point
 * and line layers. The distance is given as an angle: kilometres divided by 6371, the mean earth
 * radius in kilometres. One test picks cities near a point, where the great-circle and flat-degree
 * distances fall on opposite sides of the limit. The other checks that the distance to a line is
 * measured to its edge, not to its vertices.
 */
package edu.sydario.myworld.analysis.selection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.MapPointsBuilder;
import edu.sydario.myworld.geom.MapPolyBuilder;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayerImpl;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Test;

public class SelectByDistanceWorkerTest {

  @BeforeClass
  public static void initialize() {
    Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
  }

  /**
   * Each lon/lat pair becomes one point record, in order, so record n comes from the pair starting
   * at index 2n. The records carry no attribute values.
   */
  private static ShapeLayerImpl pointLayer(String name, double[] lonLat) throws Exception {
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
   * London is 343 km from Paris along the great circle (405 km by the flat degrees), New York
   * far off: within 370 km of Paris only London is selected.
   */
  @Test
  public void selectsPointsWithinGreatCircleDistance() throws Exception {
    ShapeLayerImpl cities = pointLayer("cities", new double[] {-0.1278, 51.5074, -74.006, 40.7128});
    ShapeLayerImpl paris = pointLayer("paris", new double[] {2.3522, 48.8566});

    SelectByDistanceWorker worker = new SelectByDistanceWorker(
      cities, paris, "near Paris", "", false, true, 370 / 6371.0, false, 0);
    // construct runs the selection on this thread, so no start or get is needed.
    Object result = worker.construct();

    Selection selection = ((SelectionResult) result).getSelection();
    assertTrue(selection.containsRecord(0));
    assertFalse(selection.containsRecord(1));
  }

  /**
   * The distance to a line is taken to the nearest point of its edges: (10 E, 1 N) is 111 km
   * from the equator between 0 E and 20 E, and over 1100 km from either end.
   */
  @Test
  public void measuresToTheNearestPointOfAnEdge() throws Exception {
    ShapeLayerImpl point = pointLayer("point", new double[] {10, 1});
    MemoryShapeLayerInputMethod input = new MemoryShapeLayerInputMethod("line", ShapeType.POLYLINE);
    // The line runs along the equator from longitude 0 to longitude 20; LatLonPoint takes the
    // latitude first.
    input.addShape(MapPolyBuilder.buildLine(new LatLonPoint.Double(0, 0, AngularUnit.DEGREE),
                                            new LatLonPoint.Double(0, 20, AngularUnit.DEGREE)),
                   MyArrayList.EMPTY_LIST);
    ShapeLayerImpl line = new ShapeLayerImpl(input, new WorkerStatus.Blank());

    // One degree of latitude is 6371 × π / 180 ≈ 111.2 km, so the limits of 115 km and 105 km fall
    // just either side of the point's distance to the edge. Both ends lie over 1100 km away and
    // would match neither limit.
    Selection near = ((SelectionResult) new SelectByDistanceWorker(
      point, line, "near", "", false, true, 115 / 6371.0, false, 0).construct()).getSelection();
    Selection tooNear = ((SelectionResult) new SelectByDistanceWorker(
      point, line, "too near", "", false, true, 105 / 6371.0, false, 0).construct()).getSelection();

    assertTrue(near.containsRecord(0));
    assertFalse(tooNear.containsRecord(0));
  }
}
