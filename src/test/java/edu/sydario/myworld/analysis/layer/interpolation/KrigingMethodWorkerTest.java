package edu.sydario.myworld.analysis.layer.interpolation;

import static org.junit.Assert.assertEquals;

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
   * 25 samples of a surface rising 10 a degree eastwards, on a 5 by 5 grid of 1 degree cells, with
   * the variogram model chosen by the fit (the panel's "automatic" choice): the variogram fit ends
   * and the grid follows the surface, column by column.
   */
  @Test(timeout = 20000)
  public void krigesASmoothSurface() throws Exception {
    MemoryShapeLayerInputMethod points = new MemoryShapeLayerInputMethod("samples", ShapeType.POINT);
    InterpolationMethodWorker.Sample[] samples = new InterpolationMethodWorker.Sample[25];
    for (int i = 0; i < samples.length; i++) {
      float x = (i % 5) + 0.3f * ((i * 7) % 3);
      float y = (i / 5) + 0.3f * ((i * 5) % 3);
      MapPointsBuilder builder = new MapPointsBuilder();
      builder.beginPoints();
      builder.add(x, y, AngularUnit.DEGREE);
      points.addShape(builder.finishPoints(), MyArrayList.EMPTY_LIST);
      samples[i] = new InterpolationMethodWorker.Sample(x, y, 10 * x);
    }
    ShapeLayerImpl source = new ShapeLayerImpl(points, new WorkerStatus.Blank());

    KrigingMethodWorker worker = new KrigingMethodWorker(source, samples,
      new FieldInformationImpl("level", FieldType.NUMBER), "levels", "",
      new GridDimensions(0, 0, 1, 1, 5, 5), 500, 10, null);
    LayerResult result = (LayerResult)worker.construct();

    Object[][] grid = ((MemoryGridLayerInputMethod)result.getInputMethod()).getFieldData(0);
    // the mean of each inner column, from the 1.5 E column to the 3.5 E one
    for (int col = 1; col < 4; col++) {
      double sum = 0;
      for (int row = 0; row < 5; row++) {
        sum += ((Number)grid[row][col]).doubleValue();
      }
      assertEquals(10 * (col + 0.5), sum / 5, 3);
    }
  }
}
