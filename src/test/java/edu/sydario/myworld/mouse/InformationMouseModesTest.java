/*
 * Drives three information tools on a map in visualize mode by pressing at lat 10, lon 20, over
 * the wells layer built once for the class. The arrow tool must mark one record in the layer
 * legend. The information tool must open a popup table holding one record. The link tool works on
 * a layer with a point at the same place and an HTML link field; it must list the link and open
 * the linked text file. The wells view is held as an object rather than looked up by index, so the
 * layer the link test inserts at index 0 doesn't change which view the other tests use.
 */
package edu.sydario.myworld.mouse;

import static edu.sydario.myworld.gui.MainMap.mouse;
import static java.awt.event.MouseEvent.MOUSE_PRESSED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.app.window.PopupFrameManager;
import edu.sydario.myworld.database.DatabaseTablePanel;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.database.gui.ArrowPanel;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.MapPointsBuilder;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.gui.FileLinkUI;
import edu.sydario.myworld.gui.MainMap;
import edu.sydario.myworld.gui.MapComponent;
import edu.sydario.myworld.gui.MyWorldPanel;
import edu.sydario.myworld.layer.DatabaseLayerView;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.util.HTMLTagValue;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.Window;
import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class InformationMouseModesTest {

  /**
   * Set once in initialize and shared by every test.
   */
  private static MapComponent _map;
  /**
   * Captured right after the wells layer is added, while it is still view 0.
   */
  private static DatabaseLayerView _view;

  @BeforeClass
  public static void initialize() throws Exception {
    MainMap.panel();
    _map = MainMap.inMode(MyWorldPanel.VISUALIZE_MODE);
    // The map is changed on the event thread. Checked exceptions from addPoints are rethrown as
    // AssertionError, because the lambda cannot throw them.
    SwingUtilities.invokeAndWait(() -> {
      try {
        // Three points given as coordinate pairs, with values 4, 7 and 9; the tests expect exactly
        // one of them under the click.
        MainMap.addPoints(_map, "wells", new double[] {0, 0, 20, 10, -30, -20}, new int[] {4, 7, 9});
      } catch (Exception e) {
        throw new AssertionError(e);
      }
      _view = (DatabaseLayerView) _map.getModel().getView(0);
    });
  }

  /**
   * Picks the mouse mode by a class name built from mode, so 'Arrow' gives
   * edu.sydario.myworld.mouse.ArrowMouseMode, then presses at the pixel of lat 10, lon 20.
   */
  private static void click(String mode) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      // the map's size, and so the pixel of the point, follows the legends in the layer list
      Point2D hit = _map.geographicToPixel(new LatLonPoint.Double(10, 20, AngularUnit.DEGREE));
      _map.setMouseMode(_map.findMouseMode("edu.sydario.myworld.mouse." + mode + "MouseMode"));
      mouse(_map, MOUSE_PRESSED, (int) Math.round(hit.getX()), (int) Math.round(hit.getY()));
    });
  }

  /** The arrow tool marks the clicked record in the layer's legend. */
  @Test
  public void identifyShowsTheHitRecordInTheLegend() throws Exception {
    SwingUtilities.invokeAndWait(() -> _view.setSelectedFieldIndex(0));
    click("Arrow");
    // Searches the legend panels in order and stops at the first one that holds an ArrowPanel.
    ArrowPanel arrows = null;
    for (int i = 0; arrows == null; i++)
      arrows = (ArrowPanel) MainMap.find(_view.getLegendPanels()[i], ArrowPanel.class);
    // One arrow component means exactly one record was hit.
    assertEquals(1, arrows.getComponentCount());
  }

  /** The information tool opens a table of the hit records of the selected layer. */
  @Test
  public void getInformationOpensATableOfTheHitRecords() throws Exception {
    // The popup is looked up by this view below, so this view is the one selected.
    SwingUtilities.invokeAndWait(() -> _view.setSelected(true));
    click("GetInformation");
    DatabaseTablePanel table = (DatabaseTablePanel)
        PopupFrameManager.getInstance().getPopupContentPane(_view);
    assertNotNull(table);
    // One record means only one well lies under the click.
    assertEquals(1, table.getRecordCount());
  }

  /** The link tool lists the clicked record's link; choosing it opens the linked text. */
  @Test
  public void linkToolOpensTheLinkedFile() throws Exception {
    // The text 'well logs' is what the opened text panel must show.
    File notes = File.createTempFile("notes", ".txt");
    notes.deleteOnExit();
    Files.write(notes.toPath(), "well logs".getBytes("UTF-8"));
    MemoryShapeLayerInputMethod input = new MemoryShapeLayerInputMethod("links", ShapeType.POINT);
    input.addField(new FieldInformationImpl("link", FieldType.HTML));
    MapPointsBuilder builder = new MapPointsBuilder();
    builder.beginPoints();
    builder.add(20, 10, AngularUnit.DEGREE);
    // The single point gets one value: an anchor to the notes file with the text 'logs', matching
    // the one field added above.
    input.addShape(builder.finishPoints(),
        Collections.singletonList(new HTMLTagValue.Anchor(notes.toURI(), "logs")));
    // Inserted at index 0, in front of the wells layer, on the event thread.
    SwingUtilities.invokeAndWait(() -> _map.getModel().getLayers().add(0, LayerFactory.getLayer(input)));

    click("Link");
    SwingUtilities.invokeAndWait(() -> {
      JPopupMenu menu = (JPopupMenu) MainMap.find(SwingUtilities.getRoot(_map), JPopupMenu.class);
      // The menu item text joins the layer name and the anchor text, so 'links' and 'logs' give
      // 'links: logs'.
      assertEquals("links: logs", ((JMenuItem) menu.getComponent(0)).getText());
      ((JMenuItem) menu.getComponent(0)).doClick();
    });
    JTextArea text = null;
    // Searches every open window and keeps the first JTextArea found inside a
    // FileLinkUI.TextPanel.
    for (Window w : Window.getWindows())
      if (text == null)
        text = (JTextArea) MainMap.find(MainMap.find(w, FileLinkUI.TextPanel.class), JTextArea.class);
    assertEquals("well logs", text.getText());
  }
}
