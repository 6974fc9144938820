/*
 * Checks that gridding a point layer counts the points in each cell and averages a numeric
 * attribute over them. The class setup initialises platform paths, translations and units once.
 * The test builds three sightings with a bird count, selects all three, and runs the worker into a
 * grid of one row and two 1 degree columns. From the in-memory result, field 0 is read as counts
 * and field 1 as averages, each indexed by row then column.
 */
package edu.sydario.myworld.analysis.layer;

import static org.junit.Assert.assertEquals;

import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.geom.MapPointsBuilder;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.io.memory.MemoryGridLayerInputMethod;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayerImpl;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.UnitLoader;
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.util.List;
import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Test;

public class CreateDensityGridWorkerTest {

  @BeforeClass
  public static void initialize() throws Exception {
    Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
    UnitLoader.loadUnits();
  }

  /**
   * Two sightings in the western and one in the eastern of two 1 degree cells: the count grid
   * holds 2 and 1, and the averaged birds field 3 and 6.
   */
  @Test
  public void countsAndAveragesThePointsInEachCell() throws Exception {
    MemoryShapeLayerInputMethod input = new MemoryShapeLayerInputMethod("sightings", ShapeType.POINT);
    input.addField(new FieldInformationImpl("birds", FieldType.NUMBER));
    // Each entry is x, y, birds; the first two fall in the cell spanning x 0 to 1 and the third in
    // x 1 to 2, all within y 0 to 1.
    double[][] sightings = {{0.5, 0.5, 2}, {0.6, 0.4, 4}, {1.5, 0.5, 6}};
    for (int i = 0; i < sightings.length; i++) {
      MapPointsBuilder builder = new MapPointsBuilder();
      builder.beginPoints();
      builder.add(sightings[i][0], sightings[i][1], AngularUnit.DEGREE);
      List values = new MyArrayList();
      values.add(new Float(sightings[i][2]));
      // The values list follows field order, so the single entry is the birds number.
      input.addShape(builder.finishPoints(), values);
    }
    ShapeLayerImpl layer = new ShapeLayerImpl(input, new WorkerStatus.Blank());
    Selection all = new Selection(layer, "all", "", new IntegerList(new int[] {0, 1, 2}));

    // Bottom 0, left 0, 1 by 1 cells, one row and two columns.
    CreateDensityGridWorker worker = new CreateDensityGridWorker(all, "density", "",
      new GridDimensions(0, 0, 1, 1, 1, 2), true);
    MemoryGridLayerInputMethod grid = (MemoryGridLayerInputMethod)((LayerResult)worker.construct()).getInputMethod();

    // Field data is indexed by row then column, so [0][1] is the eastern cell.
    Object[][] counts = grid.getFieldData(0);
    assertEquals(2, ((Number)counts[0][0]).intValue());
    assertEquals(1, ((Number)counts[0][1]).intValue());
    Object[][] birds = grid.getFieldData(1);
    // The western cell averages (2 + 4) / 2 = 3, and the eastern cell holds its single sighting,
    // 6.
    assertEquals(3, ((Number)birds[0][0]).floatValue(), 1e-6);
    assertEquals(6, ((Number)birds[0][1]).floatValue(), 1e-6);
  }
}
