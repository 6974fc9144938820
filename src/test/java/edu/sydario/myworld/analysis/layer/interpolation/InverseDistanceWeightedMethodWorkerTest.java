/*
 * Checks inverse distance weighted interpolation of point samples onto a grid. The class setup
 * initialises platform paths and translations once. Each test builds a point layer in memory and,
 * alongside it, an array of samples holding the same coordinates and a value. It runs the worker
 * onto the given grid dimensions and reads field 0 of the in-memory result, indexed by row then
 * column. The shapes carry no attributes, so the values reach the worker only through the sample
 * array.
 */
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
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Test;

public class InverseDistanceWeightedMethodWorkerTest {

  @BeforeClass
  public static void initialize() {
    Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
  }

  /**
   * A 3 by 3 grid of 1 degree cells from (0, 0), with samples on the centres of three cells: those
   * cells take the samples' values, and a cell between two samples their mean.
   */
  @Test
  public void gridEqualsTheSamplesAtTheirPoints() throws Exception {
    MemoryShapeLayerInputMethod points = new MemoryShapeLayerInputMethod("samples", ShapeType.POINT);
    // Each entry is x, y, value: (0.5, 0.5) is the centre of row 0, column 0, (2.5, 0.5) of row 0,
    // column 2, and (1.5, 2.5) of row 2, column 1.
    float[][] samples = {{0.5f, 0.5f, 10}, {2.5f, 0.5f, 20}, {1.5f, 2.5f, 40}};
    InterpolationMethodWorker.Sample[] input = new InterpolationMethodWorker.Sample[samples.length];
    for (int i = 0; i < samples.length; i++) {
      MapPointsBuilder builder = new MapPointsBuilder();
      builder.beginPoints();
      builder.add(samples[i][0], samples[i][1], AngularUnit.DEGREE);
      // Shapes get an empty values list because the layer has no fields; the sample built below
      // carries the value.
      points.addShape(builder.finishPoints(), MyArrayList.EMPTY_LIST);
      input[i] = new InterpolationMethodWorker.Sample(samples[i][0], samples[i][1], samples[i][2]);
    }
    ShapeLayerImpl source = new ShapeLayerImpl(points, new WorkerStatus.Blank());

    // The field information names and types the single output field, and the grid dimensions set
    // bottom 0, left 0, 1 degree cells, 3 rows by 3 columns.
    InverseDistanceWeightedMethodWorker worker = new InverseDistanceWeightedMethodWorker(
      source, input, new FieldInformationImpl("level", FieldType.NUMBER), "levels", "",
      new GridDimensions(0, 0, 1, 1, 3, 3), -1);
    LayerResult result = (LayerResult)worker.construct();

    // The output grid's first field holds the interpolated values, read as [row][column].
    Object[][] grid = ((MemoryGridLayerInputMethod)result.getInputMethod()).getFieldData(0);
    // A cell centred on a sample takes that sample's value exactly, as checked for all three
    // sample cells.
    assertEquals(10, ((Number)grid[0][0]).doubleValue(), 1e-6);
    // Index [0][2] is row 0, column 2, the cell centred at (2.5, 0.5) where the 20 sample lies.
    assertEquals(20, ((Number)grid[0][2]).doubleValue(), 1e-6);
    assertEquals(40, ((Number)grid[2][1]).doubleValue(), 1e-6);
    // halfway between the first two, with the third sample farthest and so weighing nothing
    assertEquals(15, ((Number)grid[0][1]).doubleValue(), 1e-6);
  }

  /** A single sample fills the whole grid with its value. */
  @Test
  public void oneSampleFillsTheGrid() throws Exception {
    MemoryShapeLayerInputMethod points = new MemoryShapeLayerInputMethod("samples", ShapeType.POINT);
    MapPointsBuilder builder = new MapPointsBuilder();
    builder.beginPoints();
    builder.add(0.5f, 0.5f, AngularUnit.DEGREE);
    points.addShape(builder.finishPoints(), MyArrayList.EMPTY_LIST);
    // One sample at the centre of cell (0, 0) of a 2 by 2 grid.
    InterpolationMethodWorker.Sample[] input = {new InterpolationMethodWorker.Sample(0.5f, 0.5f, 10)};

    InverseDistanceWeightedMethodWorker worker = new InverseDistanceWeightedMethodWorker(
      new ShapeLayerImpl(points, new WorkerStatus.Blank()), input,
      new FieldInformationImpl("level", FieldType.NUMBER), "levels", "",
      new GridDimensions(0, 0, 1, 1, 2, 2), -1);
    // With a single sample, every weighted mean reduces to that sample's value, so all four cells
    // should equal 10 whatever their distance from it.
    Object[][] grid = ((MemoryGridLayerInputMethod)((LayerResult)worker.construct()).getInputMethod()).getFieldData(0);
    for (int row = 0; row < 2; row++) {
      for (int col = 0; col < 2; col++) {
        assertEquals(10, ((Number)grid[row][col]).doubleValue(), 1e-6);
      }
    }
  }
}
