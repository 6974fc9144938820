/*
 * Drives the application's main panel through one cycle: a data file is opened in a new map view,
 * the map view is saved compressed or as a folder, an empty view is opened, and the saved one is
 * reopened. The panel is a static field that the tests share, so each test starts by opening a new
 * map view. Reopening completes later, so the tests poll until the panel reports an input method.
 * Each round flushes the event queue before checking.
 */
package edu.sydario.myworld.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.file.mapview.MapviewDataFile;
import edu.sydario.myworld.file.mapview.MapviewFolderZipOutputMethod;
import edu.sydario.myworld.file.mapview.MapviewFolderOutputMethod;
import edu.sydario.myworld.file.mapview.IncludedFileList;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.util.window.WindowManager;
import edu.sydario.myworld.app.window.MyWorldAppWindowManager;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class MyWorldPanelTest {

  private static MyWorldPanel panel;

  @BeforeClass
  public static void initialize() throws Exception {
    StartedSciViz.start();
    // The casts assume the window manager is the application's own and that its info bar owner is
    // this panel.
    panel = (MyWorldPanel)((MyWorldAppWindowManager)WindowManager.getInstance()).getInfoBarOwner();
  }

  private static void onEDT(Runnable r) throws Exception {
    // Blocks until r has run on the event thread. An exception thrown in r comes back wrapped and
    // fails the test.
    SwingUtilities.invokeAndWait(r);
  }

  /** A layer saved in a compressed map view comes back when that map view is opened again. */
  @Test
  public void savedMapViewOpensAgain() throws Exception {
    File dir = Files.createTempDirectory("mapview").toFile();
    File csv = new File(dir, "towns.csv");
    // Two records, so the reopened layer must report a record count of 2.
    Files.write(csv.toPath(), "Lat,Lon,Name\n20,10,a\n21,11,b\n".getBytes("UTF-8"));

    Layer layer = saveAndOpenAgain(csv, new File(dir, "trip.m3vz"));

    assertTrue(layer.getName().startsWith("towns"));
    assertEquals(2, ((edu.sydario.myworld.database.Database)layer).getRecordCount());
    // A reopened map view is in visualize mode, while an empty new one is in construct mode, as
    // checked in saveAndOpenAgain.
    assertEquals(MyWorldPanel.VISUALIZE_MODE, panel.getMode());
  }

  /**
   * Grid layers named "001_grid.asc.asc" and "001_w1.wwf.asc" come back with their values, though their layer
   * folders in the map view are named "…_001_grid.asc" and "…_001_w1.wwf".
   */
  @Test
  public void gridNamedLikeAnAsciiGridFileComesBack() throws Exception {
    // Each name gets its own temporary directory.
    for (String name : new String[] {"001_grid.asc.asc", "001_w1.wwf.asc"}) {
      File dir = Files.createTempDirectory("mapview").toFile();
      File grid = new File(dir, name);
      // An ASCII grid with 2 columns and 1 row whose cells hold 1 and 2.
      Files.write(grid.toPath(), "ncols 2\nnrows 1\nxllcorner 10\nyllcorner 40\ncellsize 1\n1 2\n".getBytes("UTF-8"));

      GridLayer layer = (GridLayer)saveAndOpenAgain(grid, new File(dir, "trip.m3vz"));
      // Row 0, column 1 of the native-size data is the second cell, so it must read back as 2.
      assertEquals(2f, ((Number)layer.getFieldData(0, layer.getNativeDimensions(0))[0][1]).floatValue(), 0f);
    }
  }

  /** Opens the file's layer in a new map view, saves that compressed as target and opens it again: its one layer. */
  private static Layer saveAndOpenAgain(final File file, final File target) throws Exception {
    onEDT(new Runnable() { public void run() {
      // A null file opens a new, empty map view.
      panel.openMapView(null);
      panel.openDataFile(LayerFactory.getDataFileForLayerFile(file));
      MapviewFolderZipOutputMethod method = new MapviewFolderZipOutputMethod();
      // The target's extension decides which data file the index returns, and the cast assumes a
      // map view file.
      method.setOutputFile((MapviewDataFile)DataFileIndex.getDataFile(target));
      try {
        panel.saveMapview(method);
      } catch (Exception e) {
        // run() cannot throw checked exceptions, so they are wrapped to fail the test.
        throw new RuntimeException(e);
      }
    }});
    assertTrue(target.isFile());
    // A successful save leaves nothing pending.
    assertTrue(!panel.needsSaving());

    // a new map view is empty
    onEDT(new Runnable() { public void run() { panel.openMapView(null); }});
    assertEquals(0, panel.getModel().getSize());
    assertEquals(MyWorldPanel.CONSTRUCT_MODE, panel.getMode());

    onEDT(new Runnable() { public void run() {
      panel.openMapView((MapviewDataFile)DataFileIndex.getDataFile(target));
    }});
    // Waits up to 200 rounds of 25 ms, about 5 seconds. If reading has not finished by then, the
    // size assertion below fails.
    for (int i = 0; i < 200 && panel.getInputMethod() == null; i++) {
      Thread.sleep(25);
      onEDT(new Runnable() { public void run() {} });
    }
    assertEquals(1, panel.getModel().getSize());
    // Returns the layer of the only view.
    return panel.getModel().getView(0).getLayer();
  }

  /** An uncompressed map view keeps a copy of the files stored with the map, and reads them back. */
  @Test
  public void fileSavedWithMapIsKeptInTheMapView() throws Exception {
    File dir = Files.createTempDirectory("mapview").toFile();
    final File notes = new File(dir, "notes.txt");
    Files.write(notes.toPath(), "remember".getBytes("UTF-8"));
    // Uses the folder output method and the .m3vf extension, unlike the compressed .m3vz above.
    final File target = new File(dir, "trip.m3vf");
    onEDT(new Runnable() { public void run() {
      panel.openMapView(null);
      try {
        // Adds the notes file to the map's included files before the save.
        panel.saveFileWithMap(notes.toURI().toURL());
        MapviewFolderOutputMethod method = new MapviewFolderOutputMethod();
        method.setOutputFile((MapviewDataFile)DataFileIndex.getDataFile(target));
        panel.saveMapview(method);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
      panel.openMapView(null);
      // A new view is opened first, so the files checked below can only come from the saved map
      // view.
      panel.openMapView((MapviewDataFile)DataFileIndex.getDataFile(target));
    }});
    for (int i = 0; i < 200 && panel.getInputMethod() == null; i++) {
      Thread.sleep(25);
      onEDT(new Runnable() { public void run() {} });
    }
    IncludedFileList files = panel.getModel().getFiles();
    assertEquals(1, files.size());
    File kept = new File(files.get(0).getURL().toURI());
    // The kept file lies under the map view's path, so it is the copy stored with the map, not the
    // original in dir.
    assertTrue(kept.getPath().startsWith(target.getPath()));
    assertEquals("remember", new String(Files.readAllBytes(kept.toPath()), "UTF-8"));
  }
}
