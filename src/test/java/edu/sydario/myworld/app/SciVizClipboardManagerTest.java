/*
 * Drives the running program's clipboard manager with the main map and with text fields. squares
 * builds a polygon layer of one-degree squares, edit puts it on top of the map and selects it in
 * the Edit tab, and mouse turns degrees into pixel events; the undo test reuses all three. Each
 * test sends focusGained itself to choose the clipboard target, then invokes the Cut, Copy and
 * Paste actions on the Swing event thread as the Edit menu would.
 */
package edu.sydario.myworld.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.geom.MapPolyBuilder;
import edu.sydario.myworld.geom.MapPolygon;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.gui.MainMap;
import edu.sydario.myworld.gui.MapComponent;
import edu.sydario.myworld.gui.MyWorldPanel;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class SciVizClipboardManagerTest {

  @BeforeClass
  public static void initialize() throws Exception {
    MainMap.panel();
  }

  /**
   * lowerLeft holds x, y pairs in degrees, each the lower left corner of one square; {0, 0, 3, 0}
   * gives squares spanning 0 to 1 E and 3 to 4 E.
   */
  static ShapeLayer squares(String name, double[] lowerLeft) throws Exception {
    MemoryShapeLayerInputMethod input = new MemoryShapeLayerInputMethod(name, ShapeType.POLYGON);
    for (int s = 0; s < lowerLeft.length; s += 2) {
      MapPolyBuilder builder = new MapPolyBuilder();
      builder.beginPoly();
      builder.beginRing();
      double x = lowerLeft[s], y = lowerLeft[s + 1];
      // The ring repeats its first corner to close.
      double[] ring = {x, y, x, y + 1, x + 1, y + 1, x + 1, y, x, y};
      for (int i = 0; i < ring.length; i += 2) {
        builder.add(ring[i], ring[i + 1], AngularUnit.DEGREE);
      }
      input.addShape(builder.finishPolygon(), MyArrayList.EMPTY_LIST);
    }
    return (ShapeLayer)LayerFactory.getLayer(input);
  }

  /** Starts editing the layer on top of the map, zoomed to the given degrees, in the Edit tab. */
  static MapComponent edit(ShapeLayer layer, LatLonRect area) throws Exception {
    // The layer is added and zoomed in Visualize mode, then Edit mode is entered, the top view is
    // selected and its editor's first mouse mode is set; invokeAndWait makes each step finish
    // before the next starts.
    final MapComponent map = MainMap.inMode(MyWorldPanel.VISUALIZE_MODE);
    SwingUtilities.invokeAndWait(() -> {
      map.getModel().getLayers().add(0, layer);
      map.zoomToRect(map.geographicToModel(area));
    });
    MainMap.inMode(MyWorldPanel.EDIT_MODE);
    SwingUtilities.invokeAndWait(() -> map.getModel().getView(0).setSelected(true));
    SwingUtilities.invokeAndWait(() -> map.setMouseMode(map.getModel().getView(0).getEditor().getMouseModes()[0]));
    return map;
  }

  static void mouse(MapComponent map, int id, double lon, double lat) {
    // LatLonPoint takes latitude first, so the lon, lat order of this method's parameters is
    // swapped here.
    Point2D p = map.geographicToPixel(new LatLonPoint.Double(lat, lon, AngularUnit.DEGREE));
    MainMap.mouse(map, id, (int)Math.round(p.getX()), (int)Math.round(p.getY()));
  }

  /**
   * Two squares: with the map focused, Edit ▸ Copy on the western one and Edit ▸ Paste on the
   * eastern one make the eastern shape hold both rings.
   */
  @Test
  public void copiesAShapeIntoAnother() throws Exception {
    final ShapeLayer parcels = squares("parcels", new double[] {0, 0, 3, 0});
    final MapComponent map = edit(parcels, new LatLonRect.Float(-1, -1, 3, 6, AngularUnit.DEGREE));
    final SciVizClipboardManager clipboard = SciViz.getInstance().getClipboardManager();
    SwingUtilities.invokeAndWait(() -> {
      // Makes the map the clipboard target, so Copy and Paste act on its selection.
      clipboard.focusGained(new FocusEvent(map, FocusEvent.FOCUS_GAINED));
      // A click inside the western square selects it; the later click at 3.5 selects the eastern
      // one.
      mouse(map, MouseEvent.MOUSE_PRESSED, 0.5, 0.5);
      mouse(map, MouseEvent.MOUSE_RELEASED, 0.5, 0.5);
      assertTrue(clipboard.getCopyAction().isEnabled());
      clipboard.getCopyAction().actionPerformed(null);
      mouse(map, MouseEvent.MOUSE_PRESSED, 3.5, 0.5);
      mouse(map, MouseEvent.MOUSE_RELEASED, 3.5, 0.5);
      assertTrue(clipboard.getPasteAction().isEnabled());
      clipboard.getPasteAction().actionPerformed(null);
    });
    MainMap.inMode(MyWorldPanel.VISUALIZE_MODE);
    // The empty task runs only after the event-thread work queued by the mode switch, so the layer
    // is read once it is done.
    SwingUtilities.invokeAndWait(() -> { });

    // The western square keeps its one ring; the eastern shape gains the copied ring, so its
    // extents run from 0 to 4 E.
    assertEquals(1, ((MapPolygon)parcels.getMapFeature(0)).getRingCount());
    MapPolygon eastern = (MapPolygon)parcels.getMapFeature(1);
    assertEquals(2, eastern.getRingCount());
    assertEquals(0, eastern.getExtents().getLeft(AngularUnit.DEGREE), 0.01);
    assertEquals(4, eastern.getExtents().getRight(AngularUnit.DEGREE), 0.01);
  }

  /** Text cut from one registered field is offered by Edit ▸ Paste and pastes into another. */
  @Test
  public void pastesCutText() throws Exception {
    final SciVizClipboardManager clipboard = SciViz.getInstance().getClipboardManager();
    final JTextField from = new JTextField("rivers");
    final JTextField to = new JTextField();
    SwingUtilities.invokeAndWait(() -> {
      clipboard.registerTarget(from);
      clipboard.registerTarget(to);
      // Each focusGained moves the target: first to from for Cut, then to to for Paste.
      clipboard.focusGained(new FocusEvent(from, FocusEvent.FOCUS_GAINED));
      from.selectAll();
      clipboard.getCutAction().actionPerformed(null);
      clipboard.focusGained(new FocusEvent(to, FocusEvent.FOCUS_GAINED));
      assertTrue(clipboard.getPasteAction().isEnabled());
      clipboard.getPasteAction().actionPerformed(null);
    });
    assertEquals("", from.getText());
    assertEquals("rivers", to.getText());
  }
}
