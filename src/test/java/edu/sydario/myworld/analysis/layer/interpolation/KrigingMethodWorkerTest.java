package edu.sydario.myworld.analysis.layer.interpolation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import edu.sydario.myworld.analysis.layer.LayerResult;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.geom.MapPointsBuilder;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.io.memory.MemoryGridLayerInputMethod;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayerImpl;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.math.LevenbergMarquardt;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.UnitLoader;
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Test;

public class KrigingMethodWorkerTest {

  @BeforeClass
  public static void initialize() throws Exception {
    Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
    UnitLoader.loadUnits();
  }

  /**
   * 30 samples scattered over 4 by 4 degrees of the surface 10 sin(x) + y, kriged onto 1 degree
   * cells with the variogram model chosen by the fit (the panel's "automatic" choice): the fit
   * ends, and every cell comes near the surface at its centre.
   */
  @Test(timeout = 20000)
  public void krigesASmoothSurface() throws Exception {
    MemoryShapeLayerInputMethod points = new MemoryShapeLayerInputMethod("samples", ShapeType.POINT);
    InterpolationMethodWorker.Sample[] samples = new InterpolationMethodWorker.Sample[30];
    for (int i = 0; i < samples.length; i++) {
      float x = ((i * 37) % 40) / 10f;
      float y = ((i * 53) % 40) / 10f;
      MapPointsBuilder builder = new MapPointsBuilder();
      builder.beginPoints();
      builder.add(x, y, AngularUnit.DEGREE);
      points.addShape(builder.finishPoints(), MyArrayList.EMPTY_LIST);
      samples[i] = new InterpolationMethodWorker.Sample(x, y, (float)(10 * Math.sin(x) + y));
    }
    ShapeLayerImpl source = new ShapeLayerImpl(points, new WorkerStatus.Blank());

    KrigingMethodWorker worker = new KrigingMethodWorker(source, samples,
      new FieldInformationImpl("level", FieldType.NUMBER), "levels", "",
      new GridDimensions(0, 0, 1, 1, 4, 4), 500, 10, null);
    LayerResult result = (LayerResult)worker.construct();

    Object[][] grid = ((MemoryGridLayerInputMethod)result.getInputMethod()).getFieldData(0);
    for (int row = 0; row < 4; row++) {
      for (int col = 0; col < 4; col++) {
        assertEquals(10 * Math.sin(col + 0.5) + row + 0.5, ((Number)grid[row][col]).doubleValue(), 2.5);
      }
    }
  }

  /**
   * Ten samples 10, 20, ... 100 at cell centres of an 8 by 10 grid over 10..20 E, 40..48 N, kriged
   * with each model and the automatic choice: each fit ends, the sample cells hold their values and
   * the other cells vary.
   */
  @Test(timeout = 30000)
  public void krigesWithEachModel() throws Exception {
    int[] cols = {8, 7, 6, 0, 6, 6, 6, 1, 8, 3};
    int[] rows = {2, 3, 2, 5, 4, 7, 5, 6, 0, 1};
    InterpolationMethodWorker.Sample[] samples = new InterpolationMethodWorker.Sample[10];
    for (int i = 0; i < samples.length; i++) {
      samples[i] = new InterpolationMethodWorker.Sample(10.5f + cols[i], 40.5f + rows[i], 10 * (i + 1));
    }
    for (LevenbergMarquardt.Function function : new LevenbergMarquardt.Function[] {
        KrigingMethodWorker.EXPONENTIAL, KrigingMethodWorker.GAUSSIAN, KrigingMethodWorker.SPHERICAL, null}) {
      KrigingMethodWorker worker = new KrigingMethodWorker(
        new ShapeLayerImpl(new MemoryShapeLayerInputMethod("samples", ShapeType.POINT), new WorkerStatus.Blank()),
        samples.clone(), new FieldInformationImpl("level", FieldType.NUMBER), "levels", "",
        new GridDimensions(40, 10, 1, 1, 8, 10), 500, 10, function);
      Object[][] grid = ((MemoryGridLayerInputMethod)((LayerResult)worker.construct()).getInputMethod()).getFieldData(0);
      for (int i = 0; i < samples.length; i++) {
        assertEquals(10 * (i + 1), ((Number)grid[rows[i]][cols[i]]).doubleValue(), 0.5);
      }
      assertNotEquals(((Number)grid[4][0]).doubleValue(), ((Number)grid[6][6]).doubleValue(), 5);
    }
  }

  /**
   * 22 sample points (latitude, longitude, value) over 10..20 E, 40..50 N, kriged with the
   * exponential model, whose fit drives the damping to zero: the fit ends and the grid is filled.
   */
  @Test(timeout = 20000)
  public void krigesWhenTheFitDampsToZero() throws Exception {
    Object[][] grid = krige(new double[] {47.2735786, 12.1886406, 100, 43.6000557, 13.1573076, 30,
      44.1254616, 16.6203251, 90, 40.5844841, 13.1950121, 20, 40.9804268, 19.7383919, 20,
      48.4159203, 16.9209156, 90, 44.8289070, 15.0504293, 70, 48.1150780, 12.3926592, 50,
      43.4330139, 17.0968189, 70, 41.9137688, 18.0094738, 20, 49.4960632, 10.0223246, 50,
      40.7853851, 13.0078621, 100, 44.2451210, 12.3654833, 50, 46.3466034, 14.9371481, 10,
      46.7559929, 19.9807510, 40, 43.5692444, 17.8103104, 50, 47.5511665, 17.5383224, 100,
      40.8128891, 19.6907902, 20, 43.6664619, 16.7994671, 20, 44.2226410, 16.1953926, 10,
      44.5354042, 13.0875273, 60, 49.7276840, 15.7742872, 20}, 10, KrigingMethodWorker.EXPONENTIAL);
    assertEquals(10, grid.length);
    assertEquals(55, ((Number)grid[5][5]).doubleValue(), 45);
  }

  /**
   * Ten points over 10..20 E, 40..48 N on which no model fits: the automatic choice ends with the
   * "unable to fit" failure, as each single model does.
   */
  @Test(expected = ArithmeticException.class)
  public void automaticChoiceFailsWhenNoModelFits() throws Exception {
    krige(new double[] {41.5, 16.5, 80, 42.5, 14.5, 90, 43.5, 14.5, 60, 45.5, 16.5, 70, 40.5, 11.5, 40,
      42.5, 18.5, 30, 45.5, 18.5, 100, 40.5, 13.5, 10, 41.5, 13.5, 20, 41.5, 10.5, 50}, 8, null);
  }

  /** Kriges (latitude, longitude, value) triples onto 1 degree cells from 40 N, 10 E, 10 columns wide. */
  private static Object[][] krige(double[] points, int rows, LevenbergMarquardt.Function function) throws Exception {
    InterpolationMethodWorker.Sample[] samples = new InterpolationMethodWorker.Sample[points.length / 3];
    for (int i = 0; i < samples.length; i++) {
      samples[i] = new InterpolationMethodWorker.Sample((float)points[3 * i + 1], (float)points[3 * i], (float)points[3 * i + 2]);
    }
    KrigingMethodWorker worker = new KrigingMethodWorker(
      new ShapeLayerImpl(new MemoryShapeLayerInputMethod("samples", ShapeType.POINT), new WorkerStatus.Blank()),
      samples, new FieldInformationImpl("level", FieldType.NUMBER), "levels", "",
      new GridDimensions(40, 10, 1, 1, rows, 10), 500, 10, function);
    return ((MemoryGridLayerInputMethod)((LayerResult)worker.construct()).getInputMethod()).getFieldData(0);
  }

  /**
   * A spherical model with nugget 111.11, sill 994.53 and range 4.64 is flat at
   * nugget + sill from its range on, where only the sill moves it.
   */
  @Test
  public void sphericalVariogramIsFlatBeyondItsRange() {
    double[] params = {111.11, 994.53, 4.64};
    double[] df = new double[3];
    assertEquals(1105.64, KrigingMethodWorker.SPHERICAL.evaluate(9, params), 1e-9);
    assertEquals(1105.64, KrigingMethodWorker.SPHERICAL.evaluate(9, params, df), 1e-9);
    assertArrayEquals(new double[] {0, 1, 0}, df, 0);
  }
}
