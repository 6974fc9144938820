/*
 * Checks that dissolving a polygon layer by one field merges the polygons sharing a value and sums
 * another field over each group. The test builds three adjacent square parcels in memory, two in
 * zone A and one in zone B. It dissolves them on zone with a SUM summary over pop and reads the
 * output through LayerFactory. The output is expected to list zone A first and B second, with the
 * zone and the summary as its last two fields.
 */
package edu.sydario.myworld.analysis.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.database.summary.FieldSummaryOperation;
import edu.sydario.myworld.geom.MapPolyBuilder;
import edu.sydario.myworld.geom.MapPolygon;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.layer.shape.ShapeLayerImpl;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class DissolveWorkerTest {

  @BeforeClass
  public static void initialize() throws Exception {
    StartedSciViz.start();
  }

  /**
   * Three 2 by 2 degree parcels side by side, the first two in zone A: dissolved by zone they
   * give one polygon per zone, the two A parcels merged into one ring, with the summed population.
   */
  @Test
  public void dissolvesPolygonsByField() throws Exception {
    MemoryShapeLayerInputMethod input = new MemoryShapeLayerInputMethod("parcels", ShapeType.POLYGON);
    input.addField(new FieldInformationImpl("zone", FieldType.STRING));
    input.addField(new FieldInformationImpl("pop", FieldType.NUMBER));
    String[] zones = {"A", "A", "B"};
    int[] pops = {10, 20, 5};
    for (int s = 0; s < zones.length; s++) {
      MapPolyBuilder builder = new MapPolyBuilder();
      builder.beginPoly();
      builder.beginRing();
      // Parcel s spans x 2s to 2s + 2 and y 0 to 2, given as x, y pairs and closed by repeating
      // the first corner; for s = 1 that is (2,0), (2,2), (4,2), (4,0), (2,0).
      double[] ring = {2 * s, 0, 2 * s, 2, 2 * s + 2, 2, 2 * s + 2, 0, 2 * s, 0};
      for (int i = 0; i < ring.length; i += 2) {
        builder.add(ring[i], ring[i + 1], AngularUnit.DEGREE);
      }
      List values = new MyArrayList();
      values.add(zones[s]);
      // Values are added in field order, zone then pop.
      values.add(new Integer(pops[s]));
      input.addShape(builder.finishPolygon(), values);
    }
    ShapeLayerImpl parcels = new ShapeLayerImpl(input, new WorkerStatus.Blank());
    // a polygon layer puts its area and perimeter fields first
    int zone = parcels.getFieldCount() - 2;
    // With the two added fields ahead of the four in total, zone is index 2 and pop index 3.
    int pop = zone + 1;

    DissolveWorker worker = new DissolveWorker(parcels, "zones", "", zone,
      new FieldSummaryOperation[] {new FieldSummaryOperation(parcels, pop, FieldSummaryOperation.SUM)});
    LayerResult result = (LayerResult)worker.construct();
    ShapeLayer zonesLayer = (ShapeLayer)LayerFactory.getLayer(result.getInputMethod());

    assertSame(ShapeType.POLYGON, zonesLayer.getShapeType());
    assertEquals(2, zonesLayer.getRecordCount());
    // The dissolved layer keeps the zone and then the summary as its last two fields.
    int last = zonesLayer.getFieldCount() - 1;
    assertEquals("A", zonesLayer.getValue(last - 1, 0));
    // Zone A sums its two parcels, 10 + 20 = 30.
    assertEquals(30, ((Number)zonesLayer.getValue(last, 0)).doubleValue(), 1e-9);
    // The A parcels share the edge at x 2, so merged they form a single ring over x 0 to 4.
    assertEquals(1, ((MapPolygon)zonesLayer.getMapFeature(0)).getRingCount());
    assertEquals("B", zonesLayer.getValue(last - 1, 1));
    // Zone B holds only the third parcel, so its sum is just 5.
    assertEquals(5, ((Number)zonesLayer.getValue(last, 1)).doubleValue(), 1e-9);
  }
}
