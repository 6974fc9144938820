/*
 * Builds a data library from a temporary folder holding two CSV files and shows it in a
 * DataLibraryPanel bound to an empty map. The test checks that the tree lists both files and that
 * the popup's add action puts the picked file on the map as a layer. The popup is found among the
 * tree's mouse listeners and its action handler is called directly, so no real click happens. The
 * layer appears only after one pass of the event thread.
 */
package edu.sydario.myworld.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.DataLibrary;
import edu.sydario.myworld.DataLibraryList;
import edu.sydario.myworld.LayerList;
import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.layer.io.LayerDataFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

public class DataLibraryPanelTest {

  @BeforeClass
  public static void initialize() throws Exception {
    StartedSciViz.start();
  }

  /** A library shown in the Construct pane lists its layers; "add to map" adds the picked one. */
  @Test
  public void pickedEntryIsAddedToTheMap() throws Exception {
    File folder = Files.createTempDirectory("atlas").toFile();
    // Each file has a header row and one or two records, and the names differ, so the tree rows
    // can be told apart.
    Files.write(new File(folder, "ports.csv").toPath(), "Lat,Lon,Name\n20,10,a\n".getBytes("UTF-8"));
    Files.write(new File(folder, "peaks.csv").toPath(), "Lat,Lon,Name\n1,2,b\n3,4,c\n".getBytes("UTF-8"));
    DataFileIndex index = new DataFileIndex();
    index.index(folder);
    DataLibrary library = new DataLibrary("Atlas", index);
    DataLibraryList.getInstance().add(library);

    MapComponent map = new MapComponent(new LayerViewList(new LayerList()));
    DataLibraryPanel panel = new DataLibraryPanel(map, null);
    panel.setDataLibrary(library);
    JTree tree = panel.getTree();
    // One tree row for each indexed file.
    assertEquals(2, tree.getRowCount());

    TreePath peaks = null;
    for (int i = 0; i < tree.getRowCount(); i++) {
      // Maps every row back to its LayerDataFile, so the peaks row is found whatever order the
      // tree lists the files in.
      LayerDataFile file = library.getPathLayerFile(tree.getPathForRow(i));
      if (file.getName().equals("peaks.csv")) peaks = tree.getPathForRow(i);
    }
    tree.setSelectionPath(peaks);
    JPopupMenu popup = null;
    MouseListener[] listeners = tree.getMouseListeners();
    // The popup is registered on the tree as a mouse listener and also serves as the
    // ActionListener for its items; if several such listeners exist, the last one is kept.
    for (int i = 0; i < listeners.length; i++)
      if (listeners[i] instanceof JPopupMenu) popup = (JPopupMenu)listeners[i];
    // The handler is called with an event whose source is the popup's first item, as a click on
    // that item would produce.
    JMenuItem addToMap = (JMenuItem)popup.getComponent(0);
    ((ActionListener)popup).actionPerformed(new ActionEvent(addToMap, ActionEvent.ACTION_PERFORMED, ""));
    SwingUtilities.invokeAndWait(new Runnable() { public void run() {} }); // the layer is made on the EDT

    // The map started empty, so exactly one layer shows that the add ran once.
    assertEquals(1, map.getModel().getSize());
    assertTrue(map.getModel().getView(0).getLayer().getName().startsWith("peaks"));
  }
}
