package edu.sydario.myworld.analysis.chart;

import static org.junit.Assert.assertEquals;

import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.MapPolyBuilder;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.grid.GridLayerImpl;
import edu.sydario.myworld.layer.io.memory.MemoryGridLayerInputMethod;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayerImpl;
import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.projection.Geographic;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.LinearUnit;
import edu.sydario.myworld.util.worker.WorkerStatus;

import org.jfree.data.xy.XYDataset;
import org.junit.BeforeClass;
import org.junit.Test;

public class VerticalProfileWorkerTest {

  @BeforeClass
  public static void initialize() throws Exception {
    StartedSciViz.start();
  }

  /**
   * A row of four 1 degree cells holding 1 to 4, crossed along the equator band by a line from
   * the centre of the first cell, sampled every degree of arc: the profile reads 1, 2, 3, 4.
   */
  @Test
  public void samplesTheGridAlongTheLine() throws Exception {
    double degree = Ellipsoid.WGS_84.radius * Math.toRadians(1) / 1000;
    XYDataset profile = profile(0.5, 0.5, 3.9, 0.5, AngularUnit.DEGREE, degree);
    assertEquals(4, profile.getItemCount(0));
    for (int i = 0; i < 4; i++) {
      assertEquals(i * degree, profile.getX(0, i).doubleValue(), 1e-3);
      assertEquals(i + 1, profile.getY(0, i).doubleValue(), 0);
    }
  }

  /** A line exactly one sample step long is sampled at both of its ends. */
  @Test
  public void samplesBothEndsOfALineOneStepLong() throws Exception {
    // 0.0625 radians (about 3.58 degrees) along the parallel at 0.0078125 radians
    XYDataset profile = profile(0, 0.0078125, 0.0625, 0.0078125, AngularUnit.RADIAN,
      Ellipsoid.WGS_84.radius * 0.0625 / 1000);
    assertEquals(2, profile.getItemCount(0));
    assertEquals(1, profile.getY(0, 0).doubleValue(), 0);
    assertEquals(4, profile.getY(0, 1).doubleValue(), 0);
  }

  /**
   * The profile, sampled every interval kilometres, of a row of four 1 degree cells holding 1 to
   * 4 along a line from (lon1, lat1) to (lon2, lat2).
   */
  private static XYDataset profile(double lon1, double lat1, double lon2, double lat2,
      AngularUnit unit, double interval) throws Exception {
    GridDimensions dimensions = new GridDimensions(0, 0, 1, 1, 1, 4);
    MemoryGridLayerInputMethod gridInput = new MemoryGridLayerInputMethod("heights",
      new Geographic(Ellipsoid.WGS_84, new LatLonPoint.Float(0, 0), AngularUnit.DEGREE), dimensions);
    gridInput.addGrid(new FieldInformationImpl("height", FieldType.NUMBER), dimensions,
      new Object[][] {{new Float(1), new Float(2), new Float(3), new Float(4)}});
    GridLayerImpl grid = new GridLayerImpl(gridInput, new WorkerStatus.Blank());

    MemoryShapeLayerInputMethod lineInput = new MemoryShapeLayerInputMethod("path", ShapeType.POLYLINE);
    MapPolyBuilder builder = new MapPolyBuilder();
    builder.beginPoly();
    builder.beginRing();
    builder.add(lon1, lat1, unit);
    builder.add(lon2, lat2, unit);
    lineInput.addShape(builder.finishPolyLine(), MyArrayList.EMPTY_LIST);
    ShapeLayerImpl path = new ShapeLayerImpl(lineInput, new WorkerStatus.Blank());
    Selection lines = new Selection(path, "path", "", new IntegerList(new int[] {0}));

    ChartResult result = (ChartResult)new VerticalProfileWorker(
      grid, 0, lines, false, interval, LinearUnit.KILOMETER, "profile").construct();
    return ScatterPlotWorkerTest.findChart(result.getChartFrame().getContentPane())
      .getChart().getXYPlot().getDataset();
  }
}
