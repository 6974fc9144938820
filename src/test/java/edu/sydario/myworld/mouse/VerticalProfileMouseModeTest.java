/*
 * Checks the vertical profile tool end to end: a one-row in-memory grid of 10 degree cells holding
 * 1 to 4 is added as a layer, the tool is chosen through its toolbar button, and its settings
 * dialog is accepted. A line is then clicked across the row, and the chart that opens is read
 * back. click converts lon/lat to pixels and dispatches raw presses. Because the chart window
 * shows up after the event-thread task ends, the test polls the open windows for it.
 */
package edu.sydario.myworld.mouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.gui.MainMap;
import edu.sydario.myworld.gui.MapComponent;
import edu.sydario.myworld.gui.MyWorldPanel;
import edu.sydario.myworld.layer.io.memory.MemoryGridLayerInputMethod;
import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.projection.Geographic;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.BeforeClass;
import org.junit.Test;

public class VerticalProfileMouseModeTest {

  @BeforeClass
  public static void initialize() throws Exception {
    MainMap.panel();
  }

  private static void click(MapComponent map, double lon, double lat, int clicks) {
    // LatLonPoint takes latitude before longitude.
    Point2D p = map.geographicToPixel(new LatLonPoint.Double(lat, lon, AngularUnit.DEGREE));
    // Only presses are sent; the click count tells a vertex click from the double click that ends
    // the line.
    map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
        (int) p.getX(), (int) p.getY(), clicks, false, MouseEvent.BUTTON1));
  }

  /**
   * The tool asks for the grid and its field, then a line clicked across a row of 10 degree cells
   * holding 1 to 4 and ended by a double click gives a profile chart from 1 to 4.
   */
  @Test
  public void profileAlongAClickedLine() throws Exception {
    final MapComponent map = MainMap.inMode(MyWorldPanel.VISUALIZE_MODE);
    GridDimensions dimensions = new GridDimensions(0, 0, 10, 10, 1, 4);
    MemoryGridLayerInputMethod input = new MemoryGridLayerInputMethod("heights",
        new Geographic(Ellipsoid.WGS_84, new LatLonPoint.Float(0, 0), AngularUnit.DEGREE), dimensions);
    // The value array is one row of four cells, one value per cell.
    input.addGrid(new FieldInformationImpl("height", FieldType.NUMBER), dimensions,
        new Object[][] {{new Float(1), new Float(2), new Float(3), new Float(4)}});
    SwingUtilities.invokeAndWait(() -> map.getModel().getLayers().add(0, LayerFactory.getLayer(input)));

    // the tool's button in the Customize toolbar, then OK in its settings dialog
    MapMouseMode mode = map.findMouseMode("edu.sydario.myworld.mouse.VerticalProfileMouseMode");
    AbstractButton button = MainMap.findButton(MainMap.panel(), mode);
    // invokeLater keeps the test thread free to answer the settings dialog that the click opens;
    // waiting for doClick here would stall on that dialog.
    SwingUtilities.invokeLater(() -> button.doClick());
    MainMap.answer(null);
    SwingUtilities.invokeAndWait(() -> {
      assertEquals(mode, map.getMouseMode());
      // Lon 5 lies in the first cell (value 1) and lon 39 in the fourth (30..40, value 4), with
      // lat 5 inside the row; the repeated press at lon 39 with count 2 ends the line.
      click(map, 5, 5, 1);
      click(map, 39, 5, 1);
      click(map, 39, 5, 2);
    });

    ChartPanel chart = null;
    // Polls up to 100 times at 50 ms, about 5 seconds; if no chart appears, chart stays null and
    // the test fails where it is first used.
    for (int i = 0; chart == null && i < 100; i++) {
      Thread.sleep(50);
      for (Window w : Window.getWindows())
        if (chart == null && w.isShowing())
          chart = (ChartPanel) MainMap.find(w, ChartPanel.class);
    }
    XYDataset profile = chart.getChart().getXYPlot().getDataset();
    int last = profile.getItemCount(0) - 1;
    // More than two samples shows the profile was sampled along the line, not only at its ends.
    assertTrue(last > 1);
    assertEquals(1, profile.getY(0, 0).doubleValue(), 0);
    assertEquals(4, profile.getY(0, last).doubleValue(), 0);
  }
}
