/*
 * Drives the annotation editor on the shared main map. Each test starts in visualize mode, adds a
 * blank annotation layer on top zoomed to 0..8 degrees, then enters edit mode and selects the
 * layer. It works the editor's mouse modes with synthetic presses at geographic positions and
 * returns to visualize mode before reading the annotations. Because all tests share one map, the
 * projection test restores the original projection at its end.
 */
package edu.sydario.myworld.layer.annotation;

import static org.junit.Assert.assertEquals;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.database.DatabaseEditingPanelTest;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.gui.MainMap;
import edu.sydario.myworld.gui.MapComponent;
import edu.sydario.myworld.gui.MyWorldPanel;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.ProjectionList;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class AnnotationLayerEditorTest {

  @BeforeClass
  public static void initialize() throws Exception {
    // Builds the shared main panel once, before any test.
    MainMap.panel();
  }

  /**
   * Sends press and release at the same rounded pixel, a click without drag.
   */
  private static void press(MapComponent map, double lon, double lat) {
    // The constructor takes latitude before longitude.
    Point2D p = map.geographicToPixel(new LatLonPoint.Double(lat, lon, AngularUnit.DEGREE));
    MainMap.mouse(map, MouseEvent.MOUSE_PRESSED, (int)Math.round(p.getX()), (int)Math.round(p.getY()));
    MainMap.mouse(map, MouseEvent.MOUSE_RELEASED, (int)Math.round(p.getX()), (int)Math.round(p.getY()));
  }

  /** Adds a blank annotation layer over 0..8 E x 0..8 N and selects it in the Edit tab. */
  private static AnnotationLayer selectedBlankLayer(MapComponent map, String name) throws Exception {
    final AnnotationLayer notes = (AnnotationLayer)LayerFactory.getLayer(
      new AnnotationLayerCreator.EmptyAnnotionListInputMethod(name));
    SwingUtilities.invokeAndWait(() -> {
      // Added at index 0 so getView(0) below reaches this layer's view.
      map.getModel().getLayers().add(0, notes);
      map.zoomToRect(map.geographicToModel(new LatLonRect.Float(0, 0, 8, 8, AngularUnit.DEGREE)));
    });
    MainMap.inMode(MyWorldPanel.EDIT_MODE);
    SwingUtilities.invokeAndWait(() -> map.getModel().getView(0).setSelected(true));
    return notes;
  }

  /**
   * In a blank annotation layer the new-text tool places two labels, at (2 E, 2 N) and at
   * (6 E, 6 N); the second, still selected, is removed with the Delete key. Leaving the Edit tab
   * keeps the first label, with the default text, on its target.
   */
  @Test
  public void placesAndDeletesLabels() throws Exception {
    final MapComponent map = MainMap.inMode(MyWorldPanel.VISUALIZE_MODE);
    final AnnotationLayer notes = selectedBlankLayer(map, "notes");
    SwingUtilities.invokeAndWait(() -> {
      // Mouse mode 0 places a new label at each press.
      map.setMouseMode(map.getModel().getView(0).getEditor().getMouseModes()[0]);
      press(map, 2, 2);
      press(map, 6, 6);
      // Runs in the same event-thread task as the presses, so no other event arrives between the
      // second label and the key.
      map.dispatchEvent(new KeyEvent(map, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
        KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
    });
    MainMap.inMode(MyWorldPanel.VISUALIZE_MODE);
    // Leaving Edit mode may queue events; this empty task waits until they have run before the
    // labels are read.
    SwingUtilities.invokeAndWait(() -> { });

    AnnotationRecord[] labels = notes.getAnnotations();
    assertEquals(1, labels.length);
    assertEquals(I18n.getString("layer.annotation.editor.defaulttext"), labels[0].getText());
    // Within 0.05 degrees, allowing for the pixel rounding in press.
    assertEquals(2, labels[0].getTargetLocation().getLongitude(AngularUnit.DEGREE), 0.05);
    assertEquals(2, labels[0].getTargetLocation().getLatitude(AngularUnit.DEGREE), 0.05);
  }

  /** The Text tool's first press on a label opens its field; text typed there replaces the label when the focus leaves. */
  @Test
  public void editsALabelsTextOnTheMap() throws Exception {
    final MapComponent map = MainMap.inMode(MyWorldPanel.VISUALIZE_MODE);
    final AnnotationLayer notes = selectedBlankLayer(map, "renamed");
    SwingUtilities.invokeAndWait(() -> {
      AnnotationLayerEditor editor = (AnnotationLayerEditor)map.getModel().getView(0).getEditor();
      map.setMouseMode(editor.getMouseModes()[0]);
      press(map, 2, 2);
      // The label's bounds serve as mouse coordinates for the press on it.
      Rectangle2D label = editor.getSelectedAnnotationBounds();
      map.setMouseMode(editor.getMouseModes()[2]);
      // A press alone, at the truncated center, opens the text field.
      MainMap.mouse(map, MouseEvent.MOUSE_PRESSED, (int)label.getCenterX(), (int)label.getCenterY());
      JTextField field = (JTextField)MainMap.find(map, JTextField.class);
      field.setText("Sydney");
      DatabaseEditingPanelTest.loseFocus(field, false);
    });
    MainMap.inMode(MyWorldPanel.VISUALIZE_MODE);
    SwingUtilities.invokeAndWait(() -> { });
    assertEquals("Sydney", notes.getAnnotations()[0].getText());
  }

  /** A label placed before a change of projection is still there, and saved, after it. */
  @Test
  public void keepsALabelAcrossAProjectionChange() throws Exception {
    final MapComponent map = MainMap.inMode(MyWorldPanel.VISUALIZE_MODE);
    final AnnotationLayer notes = selectedBlankLayer(map, "reprojected");
    final Projection before = map.getProjection();
    SwingUtilities.invokeAndWait(() -> {
      map.setMouseMode(map.getModel().getView(0).getEditor().getMouseModes()[0]);
      press(map, 2, 2);
      ProjectionList list = ProjectionList.getInstance();
      // Picks entry 1 when the current projection has entry 0's name, otherwise entry 0.
      map.setProjection((Projection)list.getElementAt(
        before.getName().equals(((Projection)list.getElementAt(0)).getName()) ? 1 : 0));
    });
    MainMap.inMode(MyWorldPanel.VISUALIZE_MODE);
    // Restores the original projection so later tests on the shared map start from it.
    SwingUtilities.invokeAndWait(() -> map.setProjection(before));
    assertEquals(1, notes.getAnnotations().length);
  }
}
