/*
 * Adds a mouse mode chooser panel for a map with no modes to a visible frame, on the event thread,
 * and checks that the map still has no mouse mode.
 */
package edu.sydario.myworld.gui;

import static org.junit.Assert.assertNull;

import edu.sydario.myworld.LayerList;
import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.app.StartedSciViz;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class MouseModeChooserPanelTest {

  @BeforeClass
  public static void initialize() throws Exception {
    StartedSciViz.start();
  }

  /** Added to a showing window before any modes are set, the panel leaves the map without a mode. */
  @Test
  public void addedBeforeModesAreSetLeavesNoMode() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      MapComponent map = new MapComponent(new LayerViewList(new LayerList()));
      JFrame frame = new JFrame();
      // The frame is shown first, so the panel joins a hierarchy that is already displayed.
      frame.setVisible(true);
      try {
        frame.getContentPane().add(new MouseModeChooserPanel(map));
        assertNull(map.getMouseMode());
      } finally {
        // Disposes of the frame in finally, so the window closes even when the assertion fails.
        frame.dispose();
      }
    });
  }
}
