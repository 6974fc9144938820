/*
 * Drives the colour-scheme editor end to end on a cloned gradient list. It presses the
 * new-gradient button and names the new scheme in the dialog. It then writes the list to a
 * temporary folder and reads it back, and writes the new gradient with a red overlay through
 * ColorschemeFileWriter, checking the file's size and two values near its end. The button is
 * clicked with invokeLater and the dialog is answered on the event thread, while this thread polls
 * the window list for the option pane.
 */
package edu.sydario.myworld.gui;

import static org.junit.Assert.assertEquals;

import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.database.gui.Gradient;
import edu.sydario.myworld.database.gui.GradientEditorPanel;
import edu.sydario.myworld.database.gui.GradientList;
import edu.sydario.myworld.layer.io.worldwatcher.ColorschemeFileWriter;

import java.awt.Color;
import java.awt.Window;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** Edit ▸ colour schemes: a new scheme, saved as .csm files, and exported as a .wcs file. */
public class ColorschemesEditorPanelTest {

  @BeforeClass
  public static void initialize() throws Exception {
    // Starts the application once so that the panel and the I18n lookups in the tests below have
    // what they need.
    StartedSciViz.start();
  }

  /**
   * Depth-first search under in for the first AbstractButton whose text equals the localized
   * string for key; returns null when nothing matches.
   */
  private static java.awt.Component button(java.awt.Container in, String key) {
    for (int i = 0; i < in.getComponentCount(); i++) {
      java.awt.Component c = in.getComponent(i);
      if (c instanceof AbstractButton && edu.sydario.myworld.util.I18n.getString(key).equals(((AbstractButton)c).getText())) {
        return c;
      }
      // c is reused to hold the nested result, so a child container with no match falls through to
      // the next sibling.
      if (c instanceof java.awt.Container && (c = button((java.awt.Container)c, key)) != null) {
        return c;
      }
    }
    return null;
  }

  @Test
  public void addsSavesAndExportsAScheme() throws Exception {
    // The clone keeps the shared singleton list unchanged; count is the baseline the new scheme
    // must raise by one.
    GradientList list = (GradientList)GradientList.getInstance().clone();
    int count = list.size();
    ColorschemesEditorPanel panel = new ColorschemesEditorPanel(list);

    final AbstractButton newButton = (AbstractButton)button(panel, "colorschemes.button.newgradient");
    // Queued with invokeLater rather than invokeAndWait: the click opens a modal option pane, and
    // waiting on it would block this thread, which has to answer it.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        newButton.doClick();
      }
    });
    JOptionPane pane = null;
    // Polls up to 200 times at 50 ms (about ten seconds) for a showing window holding a
    // JOptionPane whose message is a GradientEditorPanel; if none appears, pane stays null and the
    // next step fails.
    for (int i = 0; i < 200 && pane == null; i++) {
      Thread.sleep(50);
      Window[] windows = Window.getWindows();
      for (int w = 0; w < windows.length; w++) {
        JOptionPane found = (JOptionPane)MapComponentActionsTest.find(JOptionPane.class, windows[w]);
        if (windows[w].isShowing() && found != null && found.getMessage() instanceof GradientEditorPanel) {
          pane = found;
        }
      }
    }
    final JOptionPane dialog = pane;
    // Types the name into the pane's first JTextField, then sets the value to OK, which closes the
    // dialog as a press on OK would.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        ((JTextField)MapComponentActionsTest.find(JTextField.class, dialog)).setText("Sea floor");
        dialog.setValue(new Integer(JOptionPane.OK_OPTION));
      }
    });
    // The list grows only after the dialog returns on the event thread, so this waits up to five
    // seconds for the size to change.
    for (int i = 0; i < 100 && list.size() == count; i++) {
      Thread.sleep(50);
    }
    assertEquals(count + 1, list.size());

    File folder = Files.createTempDirectory("colorschemes").toFile();
    panel.getGradients().write(folder);
    // The clone already holds count + 1 gradients, so the assertion after read() expects reading
    // the folder to leave that number rather than add the saved ones again.
    GradientList read = (GradientList)list.clone();
    read.read(folder);
    assertEquals(count + 1, read.size());
    Gradient sea = null;
    for (int i = 0; i < read.size(); i++) {
      // Keeps the last gradient named "Sea floor"; sea stays null if none was read, and the
      // comparison below then fails.
      sea = "Sea floor".equals(((Gradient)read.get(i)).getName()) ? (Gradient)read.get(i) : sea;
    }
    // The gradient just added sits at index count, the end of the list; its colour at 0.3 must
    // survive the write and the read.
    assertEquals(((Gradient)list.get(count)).getColor(0.3), sea.getColor(0.3));

    // the file the export dialog hands on, with a red overlay colour
    File wcs = new File(folder, "sea.wcs");
    ColorschemeFileWriter writer = new ColorschemeFileWriter(new RandomAccessFile(wcs, "rw"), "SciViz", 0L);
    writer.writeColorscheme(sea, Color.red);
    writer.close();
    // The expected length is 200 + 172 + 1536 = 1908 bytes.
    assertEquals(200 + 172 + 1536, wcs.length());
    DataInputStream in = new DataInputStream(new FileInputStream(wcs));
    // Skipping 1902 bytes leaves six. The next two big-endian unsigned shorts must be 0xffff and
    // then 0, and the last two bytes stay unread.
    in.skipBytes(200 + 172 + 1530);
    assertEquals(0xffff, in.readUnsignedShort());
    assertEquals(0, in.readUnsignedShort());
    in.close();
  }
}
