/*
 * Builds projection editor panels on the event thread and drives their widgets directly. Tabs are
 * switched by their localized titles. Fields are found with MainMap.find or findAfter by component
 * type or by the text of a nearby label. Edits are committed by calling each field's focus
 * listeners with a FOCUS_LOST event instead of moving real focus. getProjection is read after each
 * step to see which projection the panel now holds.
 */
package edu.sydario.myworld.projection.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.gui.MainMap;
import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.projection.Mercator;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.SPCS;
import edu.sydario.myworld.projection.UTM;
import edu.sydario.myworld.util.I18n;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProjectionPanelTest {

  @BeforeClass
  public static void initialize() throws Exception {
    StartedSciViz.start();
  }

  /**
   * A UTM projection opens on the UTM tab; the state plane tab gives a zone's projection; on the
   * standard tab a chosen projection is edited through its bean properties.
   */
  @Test
  public void editsAProjectionOnItsTabs() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      Projection utm = UTM.getProjection(Ellipsoid.WGS_84, 33, UTM.NORTHERN);
      ProjectionPanel panel = new ProjectionPanel(utm, false);
      assertEquals(utm.getName(), panel.getProjection().getName());

      panel.selectEditorPanel(I18n.getString("projection.gui.stateplane.title"));
      // Switching to the state plane tab replaces the panel's projection with a zone's projection.
      assertTrue(SPCS.isStatePlane(panel.getProjection()));

      panel.selectEditorPanel(I18n.getString("projection.gui.standard.title"));
      Component standard = MainMap.find(panel, StandardProjectionEditorPanel.class);
      ((JComboBox) MainMap.find(standard, JComboBox.class))
          .setSelectedItem(new Mercator(new Element("blank")).toString());
      JTextField longitude = (JTextField)
          MainMap.findAfter((Container) standard, "Center longitude (degrees):", 2);
      longitude.setText("15");
      // leaving the field commits it
      for (FocusListener listener : longitude.getFocusListeners())
        listener.focusLost(new FocusEvent(longitude, FocusEvent.FOCUS_LOST));

      Projection mercator = panel.getProjection();
      assertTrue(mercator instanceof Mercator);
      // The center is held in radians, so it is converted before being compared with the 15 typed
      // in degrees.
      assertEquals(15, Math.toDegrees(mercator.getCenter().getLongitude()), 1e-9);
    });
  }

  /** A centre latitude the projection refuses does not stay in the field; the kept value shows. */
  @Test
  public void refusedValueIsNotShownAsSet() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      ProjectionPanel panel = new ProjectionPanel(new Mercator(new Element("blank")), false);
      panel.selectEditorPanel(I18n.getString("projection.gui.standard.title"));
      Component standard = MainMap.find(panel, StandardProjectionEditorPanel.class);
      JTextField latitude = (JTextField)
          MainMap.findAfter((Container) standard, "Center latitude (degrees):", 2);
      String kept = latitude.getText();
      // A latitude of 100 degrees is past the pole, so the projection refuses it.
      latitude.setText("100");
      for (FocusListener listener : latitude.getFocusListeners())
        listener.focusLost(new FocusEvent(latitude, FocusEvent.FOCUS_LOST));

      // After focus is lost, the field shows the value it held before, not the refused one.
      assertEquals(kept, latitude.getText());
    });
  }

  /** Typing a new UTM zone tells the listeners, as a new ellipsoid or hemisphere does. */
  @Test
  public void zoneEditNotifies() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      UTMProjectionEditorPanel panel = new UTMProjectionEditorPanel(
          UTM.getProjection(Ellipsoid.WGS_84, 33, UTM.NORTHERN), false);
      int[] changes = {0};
      // The counter is held in an array so the lambda can change it.
      panel.addChangeListener(e -> changes[0]++);
      ((JTextField) MainMap.find(panel, JTextField.class)).setText("34");
      // One setText gives exactly one notification.
      assertEquals(1, changes[0]);
    });
  }
}
