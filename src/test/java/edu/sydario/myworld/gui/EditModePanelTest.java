/*
 * Builds a square polygon layer in memory and puts it on top of the main window's map. The test
 * switches to Edit mode and selects the layer so that a ShapeLayerEditor starts, drags one corner
 * with simulated mouse events, and then leaves Edit mode. The layer's extents read afterwards show
 * whether the drag was written to the layer and the editor removed. Every UI step goes through
 * invokeAndWait, and the empty invokeAndWait calls let work queued by earlier steps finish first.
 */
package edu.sydario.myworld.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.geom.MapPolyBuilder;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.layer.shape.editor.ShapeLayerEditor;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class EditModePanelTest {

  @BeforeClass
  public static void initialize() throws Exception {
    // Starts the application and makes its main window visible, so that the mode panels hold the
    // map.
    MainMap.panel();
  }

  /**
   * Choosing a square in the Edit tab's layer list starts its shape editor; a vertex dragged with
   * the vertex arrow from (10 E, 10 N) to (9 E, 9 N) is written to the layer when the tab is left,
   * and the editor is gone.
   */
  @Test
  public void editsTheChosenLayerAndSavesOnLeaving() throws Exception {
    final MapComponent map = MainMap.inMode(MyWorldPanel.VISUALIZE_MODE);
    MemoryShapeLayerInputMethod input = new MemoryShapeLayerInputMethod("parcel", ShapeType.POLYGON);
    MapPolyBuilder builder = new MapPolyBuilder();
    builder.beginPoly();
    builder.beginRing();
    // Five coordinate pairs, the last repeating the first to close the ring: a square spanning 10
    // to 12 degrees on both axes.
    double[] ring = {10, 10, 10, 12, 12, 12, 12, 10, 10, 10};
    for (int i = 0; i < ring.length; i += 2) {
      builder.add(ring[i], ring[i + 1], AngularUnit.DEGREE);
    }
    input.addShape(builder.finishPolygon(), MyArrayList.EMPTY_LIST);
    final ShapeLayer parcel = (ShapeLayer)LayerFactory.getLayer(input);
    SwingUtilities.invokeAndWait(() -> {
      map.getModel().getLayers().add(0, parcel);
      // The layer add and the zoom share one event-thread task, so the pixel conversions below use
      // the updated view.
      map.zoomToRect(map.geographicToModel(new LatLonRect.Float(7, 7, 8, 8, AngularUnit.DEGREE)));
    });

    MainMap.inMode(MyWorldPanel.EDIT_MODE);
    SwingUtilities.invokeAndWait(() -> map.getModel().getView(0).setSelected(true));
    // An empty task flushes what the selection queued; only then is the editor expected on the
    // view.
    SwingUtilities.invokeAndWait(() -> { });
    final LayerView view = map.getModel().getView(0);
    assertTrue(view.getEditor() instanceof ShapeLayerEditor);

    SwingUtilities.invokeAndWait(() -> {
      // Uses the editor's third mouse mode. The press lands on the corner at 10, 10, and the drag
      // and release move it to 9, 9.
      map.setMouseMode(view.getEditor().getMouseModes()[2]);
      Point2D from = map.geographicToPixel(new LatLonPoint.Double(10, 10, AngularUnit.DEGREE));
      Point2D to = map.geographicToPixel(new LatLonPoint.Double(9, 9, AngularUnit.DEGREE));
      mouse(map, MouseEvent.MOUSE_PRESSED, from);
      mouse(map, MouseEvent.MOUSE_DRAGGED, to);
      mouse(map, MouseEvent.MOUSE_RELEASED, to);
    });
    // Leaving Edit mode is what writes the change and removes the editor; the empty task after it
    // waits for that work.
    MainMap.inMode(MyWorldPanel.VISUALIZE_MODE);
    SwingUtilities.invokeAndWait(() -> { });

    assertNull(view.getEditor());
    LatLonRect extents = parcel.getMapFeature(0).getExtents();
    // Left and bottom must move from 10 to 9 with the dragged corner, while right stays at 12; the
    // 0.05 degree tolerance absorbs the rounding of the points to whole pixels.
    assertEquals(9, extents.getLeft(AngularUnit.DEGREE), 0.05);
    assertEquals(9, extents.getBottom(AngularUnit.DEGREE), 0.05);
    assertEquals(12, extents.getRight(AngularUnit.DEGREE), 0.05);
  }

  /**
   * Rounds the projected point to whole pixels and sends a left-button event on the calling
   * thread, so callers must already be on the event thread.
   */
  static void mouse(MapComponent map, int id, Point2D at) {
    MainMap.mouse(map, id, (int)Math.round(at.getX()), (int)Math.round(at.getY()));
  }
}
