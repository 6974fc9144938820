package edu.sydario.myworld.analysis.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.geom.MapPolyLine;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.grid.GridLayerImpl;
import edu.sydario.myworld.layer.io.memory.MemoryGridLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.projection.Geographic;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.worker.WorkerStatus;

import org.junit.BeforeClass;
import org.junit.Test;

public class CreateContourLinesWorkerTest {

  @BeforeClass
  public static void initialize() throws Exception {
    StartedSciViz.start();
  }

  /**
   * A grid of 1 degree cells from 0 N 0 E whose value rises by rowStep a row northwards and by
   * colStep a column eastwards.
   */
  private static GridLayerImpl grid(int rows, int cols, int rowStep, int colStep)
      throws Exception {
    GridDimensions dimensions = new GridDimensions(0, 0, 1, 1, rows, cols);
    Object[][] values = new Object[rows][cols];
    for (int row = 0; row < rows; row++) {
      for (int col = 0; col < cols; col++) {
        values[row][col] = new Float(row * rowStep + col * colStep);
      }
    }
    MemoryGridLayerInputMethod input = new MemoryGridLayerInputMethod("height",
      new Geographic(Ellipsoid.WGS_84, new LatLonPoint.Float(0, 0), AngularUnit.DEGREE), dimensions);
    input.addGrid(new FieldInformationImpl("height", FieldType.NUMBER), dimensions, values);
    return new GridLayerImpl(input, new WorkerStatus.Blank());
  }

  /**
   * A 3 by 4 grid of 1 degree cells rising by 1 a column eastwards (cell centres at 0.5, 1.5,
   * ... E): the contour at 1.5 runs north-south halfway between the centres of columns 1 and 2,
   * at 2 E.
   */
  @Test
  public void drawsALineWhereTheFieldTakesTheValue() throws Exception {
    GridLayerImpl grid = grid(3, 4, 0, 1);

    LayerResult result = (LayerResult)new CreateContourLinesWorker(grid, "contours", "", 0,
      new double[] {1.5}).construct();
    ShapeLayer contours = (ShapeLayer)LayerFactory.getLayer(result.getInputMethod());

    assertSame(ShapeType.POLYLINE, contours.getShapeType());
    assertEquals(1, contours.getRecordCount());
    assertEquals(1.5, ((Number)contours.getValue(contours.getFieldCount() - 1, 0)).doubleValue(), 1e-6);
    LatLonRect extents = contours.getMapFeature(0).getExtents();
    assertEquals(2, extents.getLeft(AngularUnit.DEGREE), 1e-4);
    assertEquals(2, extents.getRight(AngularUnit.DEGREE), 1e-4);
    assertEquals(0.5, extents.getBottom(AngularUnit.DEGREE), 1e-4);
    assertEquals(2.5, extents.getTop(AngularUnit.DEGREE), 1e-4);
  }

  /**
   * A 3 by 3 grid rising by 1 a row and a column takes the value 2 on a diagonal through corners of
   * the cells: the contour is one line, not a piece for each cell it crosses.
   */
  @Test
  public void drawsADiagonalLineInOnePiece() throws Exception {
    GridLayerImpl grid = grid(3, 3, 1, 1);

    LayerResult result = (LayerResult)new CreateContourLinesWorker(grid, "contours", "", 0,
      new double[] {2}).construct();
    ShapeLayer contours = (ShapeLayer)LayerFactory.getLayer(result.getInputMethod());

    assertEquals(1, ((MapPolyLine)contours.getMapFeature(0)).getRingCount());
  }
}
