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
}
