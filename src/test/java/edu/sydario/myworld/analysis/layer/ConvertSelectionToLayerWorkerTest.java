/*
 * Checks that turning a selection of grid cells into a layer cuts the grid down to the block of
 * rows and columns spanning the selected cells, and keeps the values of those cells only. The
 * class setup runs once and prepares platform paths, translations and units. The test then builds
 * a 3 by 3 in-memory geographic grid and selects two cells. It runs the worker's construct
 * directly and reads the result back through a new grid layer built on the returned in-memory
 * input method.
 */
package edu.sydario.myworld.analysis.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.layer.grid.GridLayerImpl;
import edu.sydario.myworld.layer.io.memory.MemoryGridLayerInputMethod;
import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.projection.Geographic;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.UnitLoader;
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConvertSelectionToLayerWorkerTest {

  @BeforeClass
  public static void initialize() throws Exception {
    Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
    UnitLoader.loadUnits();
  }

  /**
   * Cells 1 and 5 of a 3 by 3 grid of 1 degree cells (row 0 at the bottom) give the 2 by 2
   * sub-grid from (1 E, 0 N) that holds their values, the two unselected cells empty.
   */
  @Test
  public void cutsTheSelectedCellsIntoASubGrid() throws Exception {
    // Arguments run bottom, left, cell height, cell width, rows, columns, so this grid covers 0 to
    // 3 on both axes.
    GridDimensions dimensions = new GridDimensions(0, 0, 1, 1, 3, 3);
    Object[][] values = new Object[3][3];
    // Record i lands in row i / 3 and column i % 3 with value i, so record 5 is row 1, column 2,
    // holding 5.
    for (int i = 0; i < 9; i++) {
      values[i / 3][i % 3] = new Float(i);
    }
    MemoryGridLayerInputMethod input = new MemoryGridLayerInputMethod("heights",
      new Geographic(Ellipsoid.WGS_84, new LatLonPoint.Float(0, 0), AngularUnit.DEGREE), dimensions);
    input.addGrid(new FieldInformationImpl("height", FieldType.NUMBER), dimensions, values);
    GridLayerImpl grid = new GridLayerImpl(input, new WorkerStatus.Blank());
    Selection cells = new Selection(grid, "cells", "", new IntegerList(new int[] {1, 5}));

    // Called directly, construct does the worker's job on the test thread and returns its result
    // without any background scheduling.
    LayerResult result = (LayerResult)new ConvertSelectionToLayerWorker(cells, "part", "", false).construct();

    GridLayerImpl part = new GridLayerImpl((MemoryGridLayerInputMethod)result.getInputMethod(),
                                           new WorkerStatus.Blank());
    GridDimensions partDimensions = part.getDimensions();
    assertEquals(2, partDimensions.getRowCount());
    assertEquals(2, partDimensions.getColumnCount());
    // Cell 1 is row 0, column 1 and cell 5 is row 1, column 2, so the cut spans columns 1 to 2 and
    // rows 0 to 1: left edge 1 E, bottom edge 0 N.
    assertEquals(1, partDimensions.getLeftX(), 0);
    assertEquals(0, partDimensions.getBottomY(), 0);
    assertEquals(1, ((Number)part.getValue(0, part.getRecordIndex(0, 0))).floatValue(), 0);
    assertEquals(5, ((Number)part.getValue(0, part.getRecordIndex(1, 1))).floatValue(), 0);
    // Part cell (0, 1) is original row 0, column 2, record 2, which was not selected and so holds
    // null.
    assertNull(part.getValue(0, part.getRecordIndex(0, 1)));
  }
}
