/*
 * Opens a histogram of the depth field of the in-memory wells layer in a managed frame, presses
 * the panel's save-to-project button and types a name into the dialog. It then checks that the
 * project's included files gained a JPEG with that name, as wide as the chart on screen. The click
 * is queued with invokeLater because a modal dialog follows. This thread polls the windows for the
 * option pane and answers it on the event thread, then polls the file list until it grows.
 */
package edu.sydario.myworld.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.DatabaseCollection;
import edu.sydario.myworld.database.stats.NumericFieldHistogramPanel;
import edu.sydario.myworld.file.mapview.IncludedFileList;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.window.OpaqueFrame;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.junit.BeforeClass;
import org.junit.Test;

/** A chart saved into the project as a JPEG. */
public class GraphPanelTest {

  @BeforeClass
  public static void initialize() throws Exception {
    StartedSciViz.start();
  }

  @Test
  public void savesTheChartIntoTheProject() throws Exception {
    // The same four-well layer the action tests use, cast to its Database side.
    final Database wells = (Database)MapComponentActionsTest.wells("wells");
    final OpaqueFrame[] frame = new OpaqueFrame[1];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // Field index 1 is depth, since wells adds kind first.
        frame[0] = WindowManager.getInstance().createFrame(new NumericFieldHistogramPanel(
          wells, 1, new DatabaseCollection.AllRecords(wells)), "depth", true, true);
        WindowManager.getInstance().showFrame(frame[0], WindowManager.CENTER);
      }
    });
    // A null container makes find search every window, so the panel is found wherever the frame
    // placed it.
    GraphPanel graph = (GraphPanel)MapComponentActionsTest.find(GraphPanel.class, null);
    ChartPanel chart = (ChartPanel)MapComponentActionsTest.find(ChartPanel.class, graph);
    IncludedFileList files =
      ((MyWorldPanel)MapComponentActionsTest.find(MyWorldPanel.class, null)).getModel().getFiles();
    // The baseline size that the save must raise by one.
    int count = files.size();

    final AbstractButton save = (AbstractButton)button(graph, I18n.getString("dialog.button.savetoproject"));
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        save.doClick();
      }
    });
    JOptionPane pane = null;
    // Polls up to ten seconds for any showing window that contains a JOptionPane; if several
    // qualify in one pass, the last one is used.
    for (int i = 0; i < 200 && pane == null; i++) {
      Thread.sleep(50);
      Window[] windows = Window.getWindows();
      for (int w = 0; w < windows.length; w++) {
        JOptionPane found = (JOptionPane)MapComponentActionsTest.find(JOptionPane.class, windows[w]);
        if (windows[w].isShowing() && found != null) {
          pane = found;
        }
      }
    }
    final JOptionPane dialog = pane;
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // setInputValue stands in for the typed name, and the OK value closes the dialog as a
        // press on OK would.
        dialog.setInputValue("depths");
        dialog.setValue(new Integer(JOptionPane.OK_OPTION));
      }
    });
    // The file is added after the dialog closes, so this waits up to five seconds for the list to
    // change.
    for (int i = 0; i < 100 && files.size() == count; i++) {
      Thread.sleep(50);
    }

    assertEquals(count + 1, files.size());
    // The new file is the last entry; its URL is turned into a path, and its name must be the
    // typed name plus ".jpg".
    File jpeg = new File(files.get(count).getURL().toURI());
    assertEquals("depths.jpg", jpeg.getName());
    BufferedImage image = ImageIO.read(jpeg);
    // The saved image must match the chart's current width; its height is only required to exceed
    // 50 pixels.
    assertEquals(chart.getWidth(), image.getWidth());
    assertTrue(image.getHeight() > 50);
    // Closes the frame so that later searches in other tests don't find this GraphPanel.
    frame[0].close();
  }

  /**
   * Depth-first search for the first button whose text equals text exactly; the caller passes the
   * already localized label, and null means no match.
   */
  private static java.awt.Component button(java.awt.Container in, String text) {
    for (int i = 0; i < in.getComponentCount(); i++) {
      java.awt.Component c = in.getComponent(i);
      if (c instanceof AbstractButton && text.equals(((AbstractButton)c).getText())) {
        return c;
      }
      if (c instanceof java.awt.Container && (c = button((java.awt.Container)c, text)) != null) {
        return c;
      }
    }
    return null;
  }
}
