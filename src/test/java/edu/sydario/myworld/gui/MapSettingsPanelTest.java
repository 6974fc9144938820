/*
 * Covers named map appearances and the map settings dialog. One test recalls a saved view through
 * the appearance menu and round-trips the views through marshal and unmarshal. Two tests check
 * that the status bar's scale editor follows a recalled view or a projection change, and they run
 * on the event thread. The last test drives the settings panel's widgets, found by type and
 * position, then saves them into the map.
 */
package edu.sydario.myworld.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.LayerList;
import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.geom.CalculationMethod;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.ProjectionList;
import edu.sydario.myworld.util.gui.DoubleValueEditorPanel;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Test;

public class MapSettingsPanelTest {

  @BeforeClass
  public static void initialize() throws Exception {
    StartedSciViz.start();
  }

  /**
   * Adds every component of the given type at any depth, in depth-first order, and returns the
   * same list it was given.
   */
  private static List find(Container c, Class type, List found) {
    Component[] kids = c.getComponents();
    for (int i = 0; i < kids.length; i++) {
      if (type.isInstance(kids[i])) found.add(kids[i]);
      if (kids[i] instanceof Container) find((Container)kids[i], type, found);
    }
    return found;
  }

  /**
   * Returns the first match in depth-first order. It throws IndexOutOfBoundsException when there
   * is none.
   */
  private static Object first(Container c, Class type) {
    return find(c, type, new ArrayList()).get(0);
  }

  /** A named appearance brings its centre back, and is kept when the map settings are saved. */
  @Test
  public void namedAppearanceIsRecalledAndKept() {
    MapComponent map = new MapComponent(new LayerViewList(new LayerList()));
    // The view is made while the latitude is 0.3. The centre then moves to 0,0, so the assertion
    // on 0.3 can pass only if selecting the view restores the centre.
    map.setGeographicCenter(new LatLonPoint.Float(0.3f, 0.2f));
    map.setViews(new MapComponent.View[] {map.new View("north")});
    map.setGeographicCenter(new LatLonPoint.Float(0f, 0f));

    map.getAppearanceMenu().setSelectedItem(map.getViews()[0]);
    // The tolerance of 1e-6 absorbs the widening of 0.3f to double, which gives about 0.30000001.
    assertEquals(0.3, map.getGeographicCenter().getLatitude(), 1e-6);

    // Marshals into a fresh element, and a new map unmarshals it, so the view name must come from
    // the element alone.
    Element saved = map.marshal(new Element("mapSettings"), new DataFileIndex());
    MapComponent reopened = new MapComponent(new LayerViewList(new LayerList()));
    reopened.unmarshal(saved, new DataFileIndex());
    assertEquals(1, reopened.getViews().length);
    assertEquals("north", reopened.getViews()[0].getName());
  }

  /** An appearance saved in another projection brings back its scale to the status bar too. */
  @Test
  public void recalledAppearanceShowsItsScale() throws Exception {
    final MapComponent map = new MapComponent(new LayerViewList(new LayerList()));
    SwingUtilities.invokeAndWait(() -> {
      map.setViews(new MapComponent.View[] {map.new View("saved")});
      ProjectionList list = ProjectionList.getInstance();
      // Picks a projection other than the current one: if the map uses element 0 it switches to
      // element 1, otherwise to element 0.
      boolean first = map.getProjection().getName().equals(((Projection)list.getElementAt(0)).getName());
      map.setProjection((Projection)list.getElementAt(first ? 1 : 0));
      // The view was saved under the earlier projection, so recalling it switches projection and
      // scale back.
      map.getAppearanceMenu().setSelectedItem(map.getViews()[0]);
      DoubleValueEditorPanel scale =
          (DoubleValueEditorPanel)MainMap.find(map.getStatusBar(), DoubleValueEditorPanel.class);
      // Allows a difference of up to 1 between the map's scale and the value the editor shows.
      assertEquals(map.getProportionalScale(), scale.getValue(), 1);
    });
  }

  /** A change of projection, here from degrees to metres, shows the new scale at once. */
  @Test
  public void projectionChangeShowsItsScale() throws Exception {
    final MapComponent map = new MapComponent(new LayerViewList(new LayerList()));
    SwingUtilities.invokeAndWait(() -> {
      map.setProjection((Projection)ProjectionList.getInstance().getElementAt(0));
      // Sets the scale to 1,000,000 under the first projection. The next line switches projection,
      // and the editor must then show the map's new scale rather than this one.
      map.setProportionalScale(1000000);
      map.setProjection((Projection)ProjectionList.getInstance().getElementAt(3));
      DoubleValueEditorPanel scale =
          (DoubleValueEditorPanel)MainMap.find(map.getStatusBar(), DoubleValueEditorPanel.class);
      assertEquals(map.getProportionalScale(), scale.getValue(), 1);
    });
  }

  /** The settings dialog renames the map and an appearance, sets the method and the tour. */
  @Test
  public void settingsDialogChangesTheMap() throws Exception {
    MapComponent map = new MapComponent(new LayerViewList(new LayerList()));
    map.setViews(new MapComponent.View[] {map.new View("north")});
    // The panel is built after the view is set, so its table has a row for "north", which is
    // renamed below.
    MapSettingsPanel panel = new MapSettingsPanel(map);

    ((JTextField)first(panel, JTextField.class)).setText("Trip");
    // Radio buttons are taken in depth-first order, so the index used next depends on the panel's
    // layout.
    List radios = find(panel, JRadioButton.class, new ArrayList());
    ((AbstractButton)radios.get(1)).setSelected(true); // Flat
    ((JTable)first(panel, JTable.class)).getModel().setValueAt("south", 0, 0);
    ((JCheckBox)first(panel, JCheckBox.class)).doClick();
    ((JTextArea)first(panel, JTextArea.class)).setText("<html><body><p>one</p><!--break--><p>two</p></body></html>");
    // Every widget edit is only pending until saveChanges writes it into the map.
    assertTrue(panel.needsSaving());
    panel.saveChanges();

    assertEquals("Trip", map.getName());
    assertEquals("south", map.getViews()[0].getName());
    assertTrue(map.getModel().getCalculationMethod() instanceof CalculationMethod.Flat);
    // The tour text holds two paragraphs with a break comment between them, which gives two
    // screens.
    assertEquals(2, map.getModel().getTour().getScreenCount());
    // After saving, nothing is left pending.
    assertTrue(!panel.needsSaving());
  }
}
