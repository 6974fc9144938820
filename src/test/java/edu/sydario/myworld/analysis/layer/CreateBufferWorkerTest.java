/*
 * Checks that buffering a selection of point features gives one polygon per feature, each carrying
 * the feature's attribute. The test builds two named wells in an in-memory point layer, selects
 * both, and passes the worker a geographic projection and a size of 1.0. LayerFactory then wraps
 * the worker's returned input method as a shape layer, whose records and extents are compared per
 * well.
 */
package edu.sydario.myworld.analysis.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.geom.MapPointsBuilder;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.layer.shape.ShapeLayerImpl;
import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.projection.Geographic;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class CreateBufferWorkerTest {

  @BeforeClass
  public static void initialize() throws Exception {
    StartedSciViz.start();
  }

  /**
   * Two wells 5 degrees apart, buffered one by one by 1 degree on a geographic map (the size the
   * panel hands on in the projection's units): two discs 2 degrees across that keep the names.
   */
  @Test
  public void buffersEachFeatureOnItsOwn() throws Exception {
    MemoryShapeLayerInputMethod input = new MemoryShapeLayerInputMethod("wells", ShapeType.POINT);
    input.addField(new FieldInformationImpl("name", FieldType.STRING));
    String[] names = {"west", "east"};
    for (int i = 0; i < names.length; i++) {
      // Each point is built by a begin, add, finish sequence on a fresh builder, and its values
      // list follows the field order, here just the name.
      MapPointsBuilder builder = new MapPointsBuilder();
      builder.beginPoints();
      // West lies at 0 E and east at 5 E, both on the equator.
      builder.add(5 * i, 0, AngularUnit.DEGREE);
      List values = new MyArrayList();
      values.add(names[i]);
      input.addShape(builder.finishPoints(), values);
    }
    ShapeLayerImpl wells = new ShapeLayerImpl(input, new WorkerStatus.Blank());
    // Both records are selected, so both wells are buffered.
    Selection all = new Selection(wells, "all", "", new IntegerList(new int[] {0, 1}));

    CreateBufferWorker worker = new CreateBufferWorker(all, "rings", "",
      new Geographic(Ellipsoid.WGS_84, new LatLonPoint.Float(0, 0), AngularUnit.DEGREE),
      1.0, false, -1, CreateBufferOperation.INTERIOR);
    // The worker's result is a LayerResult whose input method LayerFactory turns into a shape
    // layer.
    ShapeLayer rings = (ShapeLayer)LayerFactory.getLayer(((LayerResult)worker.construct()).getInputMethod());

    assertSame(ShapeType.POLYGON, rings.getShapeType());
    assertEquals(2, rings.getRecordCount());
    for (int i = 0; i < names.length; i++) {
      // The name is read from the last field, after any fields the polygon output puts ahead of
      // the source attributes.
      assertEquals(names[i], rings.getValue(rings.getFieldCount() - 1, i));
      LatLonRect extents = rings.getMapFeature(i).getExtents();
      // A 1 degree radius gives x from -1 to 1 for west (i = 0) and from 4 to 6 for east (i = 1).
      assertEquals(5 * i - 1, extents.getLeft(AngularUnit.DEGREE), 0.01);
      assertEquals(5 * i + 1, extents.getRight(AngularUnit.DEGREE), 0.01);
      // Both wells sit at 0 N, so every disc runs from -1 to 1 in latitude.
      assertEquals(-1, extents.getBottom(AngularUnit.DEGREE), 0.01);
      assertEquals(1, extents.getTop(AngularUnit.DEGREE), 0.01);
    }
  }
}
