/*
 * Checks that outlining a block of selected grid cells gives a polygon layer with one record. That
 * record is a single ring covering the block's extent and carries the mean of the cells' field
 * values. StartedSciViz.start prepares the application once for the class. The test builds a 3 by
 * 3 in-memory grid, selects the 2 by 2 south-west block and runs the worker directly. It then
 * wraps the returned input method with LayerFactory to read the output as a shape layer.
 */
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
import edu.sydario.myworld.geom.MapPolygon;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.grid.GridLayerImpl;
import edu.sydario.myworld.layer.io.memory.MemoryGridLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.projection.Geographic;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.worker.WorkerStatus;

import org.junit.BeforeClass;
import org.junit.Test;

public class CreateBoundingPolygonWorkerTest {

  @BeforeClass
  public static void initialize() throws Exception {
    StartedSciViz.start();
  }

  /**
   * The 2 by 2 block of cells in the south-west corner of a 3 by 3 grid of 1 degree cells
   * holding 0 to 8: one ring around the block, with the mean of its cells, (0 + 1 + 3 + 4) / 4.
   */
  @Test
  public void tracesOneRingAroundTheSelectedCells() throws Exception {
    GridDimensions dimensions = new GridDimensions(0, 0, 1, 1, 3, 3);
    Object[][] values = new Object[3][3];
    for (int i = 0; i < 9; i++) {
      // Value i sits at row i / 3, column i % 3, so records 0, 1, 3 and 4 are rows 0 to 1, columns
      // 0 to 1.
      values[i / 3][i % 3] = new Float(i);
    }
    MemoryGridLayerInputMethod input = new MemoryGridLayerInputMethod("heights",
      new Geographic(Ellipsoid.WGS_84, new LatLonPoint.Float(0, 0), AngularUnit.DEGREE), dimensions);
    input.addGrid(new FieldInformationImpl("height", FieldType.NUMBER), dimensions, values);
    GridLayerImpl grid = new GridLayerImpl(input, new WorkerStatus.Blank());
    // Those four records hold 0, 1, 3 and 4, so their mean is 8 / 4 = 2, the value checked below.
    Selection block = new Selection(grid, "block", "", new IntegerList(new int[] {0, 1, 3, 4}));

    LayerResult result = (LayerResult)new CreateBoundingPolygonWorker(block, "outline", "", true).construct();
    ShapeLayer outline = (ShapeLayer)LayerFactory.getLayer(result.getInputMethod());

    assertSame(ShapeType.POLYGON, outline.getShapeType());
    // Four adjacent cells form one connected block, so one record is expected rather than one per
    // cell.
    assertEquals(1, outline.getRecordCount());
    // after the polygon's area and perimeter, the grid's own fields in order
    assertEquals("height", outline.getFieldInformation(2).getName());
    assertEquals(2, ((Number)outline.getValue(2, 0)).doubleValue(), 1e-6);
    MapPolygon polygon = (MapPolygon)outline.getMapFeature(0);
    assertEquals(1, polygon.getRingCount());
    LatLonRect extents = polygon.getExtents();
    // With 1 degree cells from 0, 0, the two rows and two columns of the block span 0 to 2 on both
    // axes.
    assertEquals(0, extents.getLeft(AngularUnit.DEGREE), 1e-4);
    assertEquals(2, extents.getRight(AngularUnit.DEGREE), 1e-4);
    assertEquals(0, extents.getBottom(AngularUnit.DEGREE), 1e-4);
    assertEquals(2, extents.getTop(AngularUnit.DEGREE), 1e-4);
  }
}
