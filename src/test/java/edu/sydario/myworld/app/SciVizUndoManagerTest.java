/*
 * Drags one square 2 degrees east in the Edit tab and reads the selection's left edge after the
 * drag, after Undo and after Redo, using the clipboard test's helpers and the program's undo
 * manager.
 */
package edu.sydario.myworld.app;

import static org.junit.Assert.assertEquals;

import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.gui.MainMap;
import edu.sydario.myworld.gui.MapComponent;
import edu.sydario.myworld.gui.MyWorldPanel;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.layer.shape.editor.ShapeLayerEditor;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class SciVizUndoManagerTest {

  @BeforeClass
  public static void initialize() throws Exception {
    MainMap.panel();
  }

  /**
   * A square dragged 2 degrees east with the shape arrow: Edit ▸ Undo puts it back at 0 E,
   * Edit ▸ Redo moves it again, and that is what the layer keeps.
   */
  @Test
  public void undoesAndRedoesAShapeMove() throws Exception {
    final ShapeLayer parcels = SciVizClipboardManagerTest.squares("parcels", new double[] {0, 0});
    final MapComponent map = SciVizClipboardManagerTest.edit(parcels,
      new LatLonRect.Float(-1, -1, 3, 5, AngularUnit.DEGREE));
    final SciVizUndoManager undo = SciViz.getInstance().getUndoManager();
    final ShapeLayerEditor editor = (ShapeLayerEditor)map.getModel().getView(0).getEditor();
    // The lambda can only fill an array from outside, so the three edges are kept here and checked
    // off the event thread.
    final double[] left = new double[3];
    SwingUtilities.invokeAndWait(() -> {
      // Pressing at 0.5 E and releasing at 2.5 E moves the square from 0 to 2 E.
      SciVizClipboardManagerTest.mouse(map, MouseEvent.MOUSE_PRESSED, 0.5, 0.5);
      SciVizClipboardManagerTest.mouse(map, MouseEvent.MOUSE_DRAGGED, 2.5, 0.5);
      SciVizClipboardManagerTest.mouse(map, MouseEvent.MOUSE_RELEASED, 2.5, 0.5);
      left[0] = map.modelToGeographic(editor.getSelectedElementBounds()).getLeft(AngularUnit.DEGREE);
      undo.getUndoAction().actionPerformed(null);
      left[1] = map.modelToGeographic(editor.getSelectedElementBounds()).getLeft(AngularUnit.DEGREE);
      undo.getRedoAction().actionPerformed(null);
      left[2] = map.modelToGeographic(editor.getSelectedElementBounds()).getLeft(AngularUnit.DEGREE);
    });
    MainMap.inMode(MyWorldPanel.VISUALIZE_MODE);
    // Waits for the work queued by leaving Edit mode, so the layer's own extents show the redone
    // move.
    SwingUtilities.invokeAndWait(() -> { });

    assertEquals(2, left[0], 0.05);
    assertEquals(0, left[1], 0.05);
    assertEquals(2, left[2], 0.05);
    assertEquals(2, parcels.getMapFeature(0).getExtents().getLeft(AngularUnit.DEGREE), 0.05);
  }
}
