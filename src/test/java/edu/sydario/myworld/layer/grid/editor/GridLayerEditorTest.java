/*
 * Drives grid editing through the full map window on the Swing event thread. MainMap.panel builds
 * the application once, and MainMap.inMode switches between the Visualize and Edit tabs. The press
 * helper turns a longitude and latitude into a pixel and sends a press followed by a release
 * there. The first test adds a memory grid and selects its view in Edit mode. It then uses two of
 * the editor's mouse modes to sample one cell and fill a region, and returns to Visualize before
 * reading the cells. The second test changes the grid's dimensions through the information editor
 * panel and checks the layer's extents.
 */
package edu.sydario.myworld.layer.grid.editor;

import static org.junit.Assert.assertEquals;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.gui.GridDimensionsEditorPanel;
import edu.sydario.myworld.gui.MainMap;
import edu.sydario.myworld.gui.MapComponent;
import edu.sydario.myworld.gui.MyWorldPanel;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.layer.grid.GridLayerImpl;
import edu.sydario.myworld.layer.grid.GridLayerInformationEditorPanel;
import edu.sydario.myworld.layer.grid.GridLayerView;
import edu.sydario.myworld.layer.io.memory.MemoryGridLayerInputMethod;
import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.projection.Geographic;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class GridLayerEditorTest {

  @BeforeClass
  public static void initialize() throws Exception {
    MainMap.panel();
  }

  /**
   * LatLonPoint takes latitude first, so the arguments are swapped here. The pixel is rounded to
   * whole numbers, and a press and release at the same spot act as one click.
   */
  private static void press(MapComponent map, double lon, double lat) {
    Point2D p = map.geographicToPixel(new LatLonPoint.Double(lat, lon, AngularUnit.DEGREE));
    MainMap.mouse(map, MouseEvent.MOUSE_PRESSED, (int)Math.round(p.getX()), (int)Math.round(p.getY()));
    MainMap.mouse(map, MouseEvent.MOUSE_RELEASED, (int)Math.round(p.getX()), (int)Math.round(p.getY()));
  }

  /**
   * A 2 by 3 grid of 1 degree cells, rows from the bottom 1 1 2 and 1 2 2: the eyedropper picks
   * up 2 from the north-east cell, and the paint can pours it over the 1s joined to the south-west
   * cell. Leaving the Edit tab keeps the grid all 2.
   */
  @Test
  public void eyedropperAndPaintCanFillTheRegion() throws Exception {
    final MapComponent map = MainMap.inMode(MyWorldPanel.VISUALIZE_MODE);
    // Per the test's comment, a grid of 2 rows and 3 columns of 1 degree cells starting at 0, 0.
    // Its cell centres therefore lie at half degrees from 0.5 to 2.5 in longitude.
    GridDimensions dimensions = new GridDimensions(0, 0, 1, 1, 2, 3);
    MemoryGridLayerInputMethod input = new MemoryGridLayerInputMethod("land",
      new Geographic(Ellipsoid.WGS_84, new LatLonPoint.Float(0, 0), AngularUnit.DEGREE), dimensions);
    Float one = new Float(1);
    Float two = new Float(2);
    // The first inner array is the bottom row. Cell (row 0, col 0) holds 1 and cell (row 1, col 2)
    // holds 2; the 1s joined to the south-west cell are (0,0), (0,1) and (1,0).
    input.addGrid(new FieldInformationImpl("use", FieldType.NUMBER), dimensions,
      new Object[][] {{one, one, two}, {one, two, two}});
    final GridLayer land = (GridLayer)LayerFactory.getLayer(input);
    // Adding the layer and zooming change Swing state, so both run on the event thread and the
    // test waits for them.
    SwingUtilities.invokeAndWait(() -> {
      map.getModel().getLayers().add(0, land);
      map.zoomToRect(map.geographicToModel(new LatLonRect.Float(-1, -1, 4, 5, AngularUnit.DEGREE)));
    });
    MainMap.inMode(MyWorldPanel.EDIT_MODE);
    // Selecting view 0, which is the grid just added at index 0, makes its editor the one whose
    // mouse modes are used below.
    SwingUtilities.invokeAndWait(() -> map.getModel().getView(0).setSelected(true));
    SwingUtilities.invokeAndWait(() -> {
      GridLayerEditor editor = (GridLayerEditor)map.getModel().getView(0).getEditor();
      // Per the test's comment, mode 2 is the eyedropper: a click at 2.5, 1.5 hits the north-east
      // cell and picks up 2. Mode 1 is then the paint can, poured at 0.5, 0.5 in the south-west
      // cell.
      map.setMouseMode(editor.getMouseModes()[2]);
      press(map, 2.5, 1.5);
      map.setMouseMode(editor.getMouseModes()[1]);
      press(map, 0.5, 0.5);
    });
    MainMap.inMode(MyWorldPanel.VISUALIZE_MODE);
    // An empty task is queued and waited for, so that events queued by leaving the Edit tab have
    // run before the values are read.
    SwingUtilities.invokeAndWait(() -> { });

    for (int row = 0; row < 2; row++) {
      for (int col = 0; col < 3; col++) {
        // Every one of the six cells must now hold 2. Field 0 is read through the record index of
        // each row and column.
        assertEquals(2, ((Number)land.getValue(0, land.getRecordIndex(row, col))).floatValue(), 0);
      }
    }
  }

  /** Dimensions moved from x 10 to x 11 in the information editor move the layer's extents too. */
  @Test
  public void newDimensionsMoveTheExtents() throws Exception {
    // The second argument is the x of the grid's origin, 10 here and 11 in the new dimensions
    // below.
    GridDimensions dimensions = new GridDimensions(0, 10, 1, 1, 2, 2);
    MemoryGridLayerInputMethod input = new MemoryGridLayerInputMethod("moved",
      new Geographic(Ellipsoid.WGS_84, new LatLonPoint.Float(0, 0), AngularUnit.DEGREE), dimensions);
    input.addGrid(new FieldInformationImpl("use", FieldType.NUMBER), dimensions, new Object[2][2]);
    final GridLayerImpl grid = (GridLayerImpl)LayerFactory.getLayer(input);
    SwingUtilities.invokeAndWait(() -> {
      // The panel is built and saved on the event thread. MainMap.find locates the dimensions
      // editor inside the panel so the new value can be set before saveChanges.
      GridLayerInformationEditorPanel panel = new GridLayerInformationEditorPanel(new GridLayerView(grid));
      ((GridDimensionsEditorPanel)MainMap.find(panel, GridDimensionsEditorPanel.class))
        .setValue(new GridDimensions(0, 11, 1, 1, 2, 2));
      panel.saveChanges();
    });
    // The left extent, read in degrees, must follow the dimensions from 10 to 11.
    assertEquals(11, grid.getExtents().getLeft(AngularUnit.DEGREE), 1e-6);
  }
}
