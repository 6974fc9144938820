/*
 * Checks that converting polygons to points turns one polygon record into one MULTIPOINT record,
 * with a point at the centre of each ring. The input is a single polygon of two separate square
 * rings, named "islands". The worker runs through construct() on the whole-layer selection. Its
 * result is turned back into a layer through LayerFactory so that the point coordinates and the
 * copied name can be read.
 */
package edu.sydario.myworld.analysis.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.geom.MapPoints;
import edu.sydario.myworld.geom.MapPolyBuilder;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.layer.shape.ShapeLayerImpl;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConvertPolygonToPointsWorkerTest {

  @BeforeClass
  public static void initialize() throws Exception {
    StartedSciViz.start();
  }

  /**
   * An island state of two squares, 2 and 1 degrees across: with every ring it becomes two points
   * at their centres, and it keeps its name.
   */
  @Test
  public void makesAPointAtTheCentreOfEveryRing() throws Exception {
    MemoryShapeLayerInputMethod input = new MemoryShapeLayerInputMethod("states", ShapeType.POLYGON);
    input.addField(new FieldInformationImpl("name", FieldType.STRING));
    MapPolyBuilder builder = new MapPolyBuilder();
    builder.beginPoly();
    // Ring 0 spans 0 to 2 degrees, with centre (1, 1); ring 1 spans longitudes 10 to 11 and
    // latitudes 0 to 1, with centre (10.5, 0.5).
    double[][] rings = {{0, 0, 0, 2, 2, 2, 2, 0, 0, 0}, {10, 0, 10, 1, 11, 1, 11, 0, 10, 0}};
    for (int r = 0; r < rings.length; r++) {
      builder.beginRing();
      for (int i = 0; i < rings[r].length; i += 2) {
        builder.add(rings[r][i], rings[r][i + 1], AngularUnit.DEGREE);
      }
      // Each ring is finished on its own before the next begins, so both end up in the one
      // polygon.
      builder.finishRing();
    }
    List values = new MyArrayList();
    values.add("islands");
    input.addShape(builder.finishPolygon(), values);
    ShapeLayerImpl states = new ShapeLayerImpl(input, new WorkerStatus.Blank());
    Selection all = new Selection(states, "all", "", new IntegerList(new int[] {0}));

    // With the true flag, which is the case this test covers, two rings give two points in one
    // record.
    LayerResult result = (LayerResult)new ConvertPolygonToPointsWorker(all, "centres", "", true).construct();
    ShapeLayer centres = (ShapeLayer)LayerFactory.getLayer(result.getInputMethod());

    assertSame(ShapeType.MULTIPOINT, centres.getShapeType());
    assertEquals(1, centres.getRecordCount());
    // The name is read from the last field, so the copied attributes follow any fields the worker
    // adds first.
    assertEquals("islands", centres.getValue(centres.getFieldCount() - 1, 0));
    MapPoints points = (MapPoints)centres.getMapFeature(0);
    assertEquals(2, points.getPointCount());
    // getX and getY return radians, converted back to degrees here: x is longitude and y is
    // latitude.
    assertEquals(1, AngularUnit.DEGREE.fromRadians(points.getX(0)), 1e-3);
    assertEquals(1, AngularUnit.DEGREE.fromRadians(points.getY(0)), 1e-3);
    assertEquals(10.5, AngularUnit.DEGREE.fromRadians(points.getX(1)), 1e-3);
    assertEquals(0.5, AngularUnit.DEGREE.fromRadians(points.getY(1)), 1e-3);
  }
}
