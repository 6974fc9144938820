/*
 * Tests the add-layer picker. The test indexes a temporary folder holding one CSV, wraps the index
 * in a library, and registers that library as the default. It then opens SelectDatasetPanel for an
 * empty map in a floating frame. The first list must already show that library and the second must
 * list the CSV. Selecting the entry and clicking the enabled Add Layer button must put one layer
 * of the CSV's two records into the map.
 */
package edu.sydario.myworld.gui.dataset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import edu.sydario.myworld.DataLibrary;
import edu.sydario.myworld.DataLibraryEntry;
import edu.sydario.myworld.DataLibraryList;
import edu.sydario.myworld.LayerList;
import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.gui.MapComponent;
import edu.sydario.myworld.util.window.NullFrame;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;

import org.junit.BeforeClass;
import org.junit.Test;

public class SelectDatasetPanelTest {

  /**
   * Starts the application once, before the test runs.
   */
  @BeforeClass
  public static void initialize() throws Exception {
    StartedSciViz.start();
  }

  /**
   * Depth-first search that adds every match in component order; matching containers are searched
   * too.
   */
  private static void find(Container c, Class type, List found) {
    Component[] kids = c.getComponents();
    for (int i = 0; i < kids.length; i++) {
      if (type.isInstance(kids[i])) found.add(kids[i]);
      if (kids[i] instanceof Container) find((Container)kids[i], type, found);
    }
  }

  /** The "add layer" picker opens on the default library; the picked entry becomes a layer. */
  @Test
  public void pickedDatasetIsAddedAsALayer() throws Exception {
    File folder = Files.createTempDirectory("stations").toFile();
    // Two rows of stations, which later become the two records checked at the end.
    Files.write(new File(folder, "buoys.csv").toPath(), "Lat,Lon,Name\n20,10,a\n21,11,b\n".getBytes("UTF-8"));
    DataFileIndex index = new DataFileIndex();
    // Indexing the folder is what lets the library list buoys.csv as an entry.
    index.index(folder);
    DataLibrary library = new DataLibrary("Stations", index);
    DataLibraryList.getInstance().add(library);
    // Making it the default is what the picker's first list is expected to select when it opens.
    DataLibraryList.getInstance().setDefaultLibrary(library);

    MapComponent map = new MapComponent(new LayerViewList(new LayerList()));
    SelectDatasetPanel panel = new SelectDatasetPanel(map);
    WindowManager.getInstance().createFloatingFrame(NullFrame.getInstance(), panel, "add layer", true, true);
    List lists = new ArrayList(), buttons = new ArrayList();
    find(panel, JList.class, lists);
    find(panel, JButton.class, buttons);
    // The first JList is the library list and the second holds the chosen library's entries.
    assertSame(library, ((JList)lists.get(0)).getSelectedValue());
    JList entries = (JList)lists.get(1);
    assertEquals("buoys.csv", ((DataLibraryEntry)entries.getModel().getElementAt(0)).getDataFile().getName());
    entries.setSelectedIndex(0);
    // Matched against the literal label, not a localized key, and only an enabled button is
    // clicked, so a disabled twin is skipped.
    for (int i = 0; i < buttons.size(); i++)
      if ("Add Layer".equals(((JButton)buttons.get(i)).getText()) && ((JButton)buttons.get(i)).isEnabled())
        ((JButton)buttons.get(i)).doClick();

    assertEquals(1, map.getModel().getSize());
    assertEquals(2, ((edu.sydario.myworld.database.Database)map.getModel().getView(0).getLayer()).getRecordCount());
  }
}
