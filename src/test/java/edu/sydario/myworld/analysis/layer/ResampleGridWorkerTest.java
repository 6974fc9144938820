package edu.sydario.myworld.analysis.layer;

import static org.junit.Assert.assertEquals;

import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.layer.grid.GridLayerImpl;
import edu.sydario.myworld.layer.io.memory.MemoryGridLayerInputMethod;
import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.projection.Geographic;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.UnitLoader;
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResampleGridWorkerTest {

  @BeforeClass
  public static void initialize() throws Exception {
    Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
    UnitLoader.loadUnits();
  }

  /** A 2 by 4 grid of 1 degree cells rising by 1 a column eastwards. */
  private static GridLayerImpl slope() throws Exception {
    GridDimensions dimensions = new GridDimensions(0, 0, 1, 1, 2, 4);
    Object[][] values = new Object[2][4];
    for (int row = 0; row < 2; row++) {
      for (int col = 0; col < 4; col++) {
        values[row][col] = new Float(col);
      }
    }
    MemoryGridLayerInputMethod input = new MemoryGridLayerInputMethod("slope",
      new Geographic(Ellipsoid.WGS_84, new LatLonPoint.Float(0, 0), AngularUnit.DEGREE), dimensions);
    input.addGrid(new FieldInformationImpl("height", FieldType.NUMBER), dimensions, values);
    return new GridLayerImpl(input, new WorkerStatus.Blank());
  }

  /**
   * A 2 by 4 grid of 1 degree cells rising by 1 a column eastwards, resampled to one row of two
   * 2 degree cells: each new cell takes the value at its centre, 0.5 and 2.5.
   */
  @Test
  public void resamplesEveryFieldOntoTheNewCells() throws Exception {
    GridLayerImpl grid = slope();

    GridDimensions coarse = new GridDimensions(0, 0, 2, 2, 1, 2);
    Object result = new ResampleGridWorker(grid, "coarse", "", coarse).construct();

    Object[][] resampled = ((MemoryGridLayerInputMethod)((LayerResult)result).getInputMethod()).getFieldData(0);
    assertEquals(1, resampled.length);
    assertEquals(2, resampled[0].length);
    assertEquals(0.5, ((Number)resampled[0][0]).doubleValue(), 1e-6);
    assertEquals(2.5, ((Number)resampled[0][1]).doubleValue(), 1e-6);
  }

  /**
   * The same grid resampled to one 1.2 degree wide cell centred at 2 E, halfway between the
   * centres of columns 1 and 2: both columns weigh the same, so the value is 1.5.
   */
  @Test
  public void aCellBetweenTwoColumnsTakesBoth() throws Exception {
    GridLayerImpl grid = slope();

    GridDimensions wide = new GridDimensions(0.5f, 1.4f, 1, 1.2f, 1, 1);
    Object result = new ResampleGridWorker(grid, "wide", "", wide).construct();

    Object[][] resampled = ((MemoryGridLayerInputMethod)((LayerResult)result).getInputMethod()).getFieldData(0);
    assertEquals(1.5, ((Number)resampled[0][0]).doubleValue(), 1e-4);
  }

  /**
   * The Resample Grid panel's new-dimensions editor starts at the grid's own extent, so resampling
   * without edits keeps a grid whose lower-left corner is at x 10, y 40 in place.
   */
  @Test
  public void thePanelStartsAtTheGridsExtent() throws Exception {
    GridDimensions dimensions = new GridDimensions(40, 10, 0.5f, 0.5f, 3, 4);
    MemoryGridLayerInputMethod input = new MemoryGridLayerInputMethod("slope",
      new Geographic(Ellipsoid.WGS_84, new LatLonPoint.Float(0, 0), AngularUnit.DEGREE), dimensions);
    input.addGrid(new FieldInformationImpl("height", FieldType.NUMBER), dimensions, new Object[3][4]);
    GridLayerImpl grid = new GridLayerImpl(input, new WorkerStatus.Blank());

    Object result = ((ResampleGridWorker)new ResampleGridOperationPanel(grid).getWorker("same", false)).construct();

    GridDimensions resampled = ((MemoryGridLayerInputMethod)((LayerResult)result).getInputMethod()).getDimensions();
    assertEquals(10, resampled.getLeftX(), 0);
    assertEquals(40, resampled.getBottomY(), 0);
    assertEquals(12, resampled.getRightX(), 0);
    assertEquals(41.5, resampled.getTopY(), 0);
  }
}
