package edu.sydario.myworld.projection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.app.MyWorldActions;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.file.mapview.MapviewDataFile;
import edu.sydario.myworld.file.mapview.MapviewFolderZipOutputMethod;
import edu.sydario.myworld.gui.MainMap;
import edu.sydario.myworld.gui.MapComponent;
import edu.sydario.myworld.gui.MyWorldPanel;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.util.I18n;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProjectionMenuTest {

  @Rule
  public TemporaryFolder _folder = new TemporaryFolder();

  @BeforeClass
  public static void initialize() throws Exception {
    MainMap.panel();
  }

  /**
   * A projection chosen in Map > projection is the map's (a copy of the list's entry) and shows in
   * the status bar; one chosen in the status bar is the map's and is ticked in the menu.
   */
  @Test
  public void menuAndStatusBarChooseTheMapProjection() throws Exception {
    final MapComponent map = MainMap.inMode(MyWorldPanel.VISUALIZE_MODE);
    final MyWorldPanel panel = MainMap.panel();
    SwingUtilities.invokeAndWait(() -> {
      JMenu menu = panel.getProjectionMenu();
      JComboBox combo = (JComboBox) MainMap.find(map.getStatusBar(), JComboBox.class);
      assertTrue(menu.getItemCount() > 2);
      assertEquals(ProjectionList.getInstance().getSize(), combo.getItemCount());

      int first = menu.getItem(0).getText().equals(map.getProjection().getName()) ? 1 : 0;
      menu.getItem(first).doClick();
      Projection chosen = (Projection) ProjectionList.getInstance().getElementAt(first);
      assertEquals(chosen.getName(), map.getProjection().getName());
      assertNotSame(chosen, map.getProjection());
      assertEquals(chosen.getName(), combo.getSelectedItem().toString());

      combo.setSelectedIndex(first + 1);
      String picked = combo.getSelectedItem().toString();
      assertEquals(picked, map.getProjection().getName());
      assertTrue(menu.getItem(first + 1).isSelected());
      assertEquals(picked, menu.getItem(first + 1).getText());
    });
  }

  /**
   * Map > Projection holds one entry per open image, after each File > Save As of the map view,
   * and none once File > New Map View has closed the images.
   */
  @Test
  public void imageProjectionsAreReplacedOnSaveAndGoWithTheirLayers() throws Exception {
    final MyWorldPanel panel = MainMap.panel();
    final File[] images = {_folder.newFile("west.jpg"), _folder.newFile("east.jpg")};
    for (int i = 0; i < images.length; i++) {
      ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", images[i]);
      Files.write(new File(_folder.getRoot(), i == 0 ? "west.jgw" : "east.jgw").toPath(),
          ("1\n0\n0\n-1\n" + (i == 0 ? -20 : 20) + "\n10\n").getBytes("US-ASCII"));
    }
    SwingUtilities.invokeAndWait(() -> {
      MyWorldActions.getInstance().getNewMapviewAction().actionPerformed(null);
      for (File image : images)
        panel.openDataFile((LayerDataFile) DataFileIndex.getDataFile(image));
    });
    for (final String name : new String[] {"first.m3vz", "second.m3vz"}) {
      SwingUtilities.invokeAndWait(() -> {
        MapviewFolderZipOutputMethod method = new MapviewFolderZipOutputMethod();
        method.setOutputFile((MapviewDataFile) DataFileIndex.getDataFile(new File(_folder.getRoot(), name)));
        try {
          panel.saveMapview(method);
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      });
      // the replaced entries leave the list on a later event-thread task
      SwingUtilities.invokeAndWait(() -> { });
      assertEquals(1, entries(panel, "west.jpg"));
      assertEquals(1, entries(panel, "east.jpg"));
    }
    SwingUtilities.invokeAndWait(() -> MyWorldActions.getInstance().getNewMapviewAction().actionPerformed(null));
    SwingUtilities.invokeAndWait(() -> { });
    assertEquals(0, entries(panel, "west.jpg") + entries(panel, "east.jpg"));
  }

  /** The number of Map > Projection entries for the content projection of the named layer. */
  private static int entries(MyWorldPanel panel, String layer) {
    int count = 0;
    JMenu menu = panel.getProjectionMenu();
    for (int i = 0; i < menu.getItemCount(); i++)
      if (menu.getItem(i).getText().equals(I18n.getString("layer.contentprojection.name", layer)))
        count++;
    return count;
  }
}
