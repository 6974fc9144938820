/*
 * Checks the clip operation as its panel runs it. A polyline layer is clipped by a polygon layer,
 * keeping only the parts inside the polygon along with their attributes. The operation's first
 * argument is clipped by its second, the panel builds the worker, and the resulting LayerResult's
 * input method is turned back into a layer through LayerFactory for inspection.
 */
package edu.sydario.myworld.analysis.layer;

import static org.junit.Assert.assertEquals;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.geom.MapPolyBuilder;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayer;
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

/** Combine ▸ clip, through the operation's panel and ClipWorker. */
public class ClipWorkerTest {

  @BeforeClass
  public static void initialize() throws Exception {
    Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
    UnitLoader.loadUnits();
  }

  /**
   * Two roads along latitudes 1 and 5, from longitude 0 to 4, clipped by the square from 1 to 3
   * in both directions: the first keeps its part from 1 to 3 and its name, the second is dropped.
   */
  @Test
  public void clipsLinesByPolygonsKeepingTheirValues() throws Exception {
    MemoryShapeLayerInputMethod roads = new MemoryShapeLayerInputMethod("roads", ShapeType.POLYLINE);
    roads.addField(new FieldInformationImpl("name", FieldType.STRING));
    String[] names = {"low road", "high road"};
    for (int i = 0; i < 2; i++) {
      List values = new MyArrayList();
      values.add(names[i]);
      // LatLonPoint.Double takes latitude first, unlike MapPolyBuilder.add below, which takes
      // longitude first. So roads run along latitudes 1 and 5, from longitude 0 to 4.
      roads.addShape(MapPolyBuilder.buildLine(new LatLonPoint.Double(1 + 4 * i, 0, AngularUnit.DEGREE),
                                              new LatLonPoint.Double(1 + 4 * i, 4, AngularUnit.DEGREE)),
                     values);
    }
    MemoryShapeLayerInputMethod square = new MemoryShapeLayerInputMethod("square", ShapeType.POLYGON);
    MapPolyBuilder builder = new MapPolyBuilder();
    builder.beginPoly();
    builder.beginRing();
    // The square's corners run from 1 to 3 degrees in both longitude and latitude, closed by
    // repeating the first point.
    double[] ring = {1, 1, 1, 3, 3, 3, 3, 1, 1, 1};
    for (int i = 0; i < ring.length; i += 2) {
      builder.add(ring[i], ring[i + 1], AngularUnit.DEGREE);
    }
    square.addShape(builder.finishPolygon(), MyArrayList.EMPTY_LIST);

    ClipOperation operation = new ClipOperation();
    // The roads layer is the first argument, the one being clipped; the square is the second, the
    // one doing the clipping.
    operation.setFirstArgument(new ShapeLayerImpl(roads, new WorkerStatus.Blank()));
    operation.setSecondArgument(new ShapeLayerImpl(square, new WorkerStatus.Blank()));
    Worker worker = operation.getOperationPanel().getWorker("clipped", false);
    worker.start();
    ShapeLayer clipped = (ShapeLayer)LayerFactory.getLayer(((LayerResult)worker.get()).getInputMethod());

    assertEquals(ShapeType.POLYLINE, clipped.getShapeType());
    // Only the low road at latitude 1 meets the square; the high road at latitude 5 lies wholly
    // outside and yields no record.
    assertEquals(1, clipped.getRecordCount());
    // The input has one field but the result has two, and the name is read at index 1, so the
    // copied name sits after a field the clip adds.
    assertEquals(2, clipped.getFieldCount());
    assertEquals("low road", clipped.getValue(1, 0));
    LatLonRect extents = clipped.getMapFeature(0).getExtents();
    // Left 1 and right 3 are where the square's sides cut the 0 to 4 road; bottom 1 is the road's
    // own latitude.
    assertEquals(1, extents.getLeft(AngularUnit.DEGREE), 1e-4);
    assertEquals(3, extents.getRight(AngularUnit.DEGREE), 1e-4);
    assertEquals(1, extents.getBottom(AngularUnit.DEGREE), 1e-4);
  }
}
