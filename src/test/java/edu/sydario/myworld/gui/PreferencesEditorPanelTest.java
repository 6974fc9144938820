/*
 * Edits a copy of the application's preferences through the preferences panel's widgets, found by
 * type in depth-first order. It installs the result, writes it to a string and parses that text
 * back. The checks cover single settings and equality with the installed preferences, so the
 * write-and-read must keep everything.
 */
package edu.sydario.myworld.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.app.SciViz;
import edu.sydario.myworld.app.SciVizPreferences;
import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.util.gui.IntegerValueEditorPanel;
import edu.sydario.myworld.util.unit.LinearUnit;

import java.awt.Component;
import java.awt.Container;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class PreferencesEditorPanelTest {

  @BeforeClass
  public static void initialize() throws Exception {
    StartedSciViz.start();
  }

  /**
   * Adds every component of the given type at any depth, in depth-first order.
   */
  private static void find(Container c, Class type, List found) {
    Component[] kids = c.getComponents();
    for (int i = 0; i < kids.length; i++) {
      if (type.isInstance(kids[i])) found.add(kids[i]);
      if (kids[i] instanceof Container) find((Container)kids[i], type, found);
    }
  }

  /** Edit > Preferences: the edited settings are applied and written to preferences.xml. */
  @Test
  public void editedPreferencesAreAppliedAndSaved() throws Exception {
    PreferencesEditorPanel panel = new PreferencesEditorPanel(
        (SciVizPreferences)SciViz.getInstance().getPreferences().clone(), false);
    List combos = new ArrayList(), boxes = new ArrayList(), fields = new ArrayList(), ints = new ArrayList();
    find(panel, JComboBox.class, combos);
    find(panel, JCheckBox.class, boxes);
    find(panel, JTextField.class, fields);
    find(panel, IntegerValueEditorPanel.class, ints);
    ((JComboBox)combos.get(0)).setSelectedItem(LinearUnit.MILE);
    JCheckBox proxy = (JCheckBox)boxes.get(0);
    // doClick toggles the box and fires its action listeners, as a user click does.
    proxy.doClick();
    ((JTextField)fields.get(0)).setText("127.0.0.1");
    ((IntegerValueEditorPanel)ints.get(0)).setValue(3128);
    ((JCheckBox)boxes.get(1)).setSelected(false); // ArcIMS: the trial keeps it on
    ((JCheckBox)boxes.get(3)).setSelected(false); // welcome window
    ((JCheckBox)boxes.get(4)).setSelected(false); // read the server lists at start

    // The panel's result replaces the application's preferences, and the written and parsed copy
    // is compared against it.
    SciViz.getInstance().setPreferences(panel.getPreferences());
    StringWriter saved = new StringWriter();
    SciViz.getInstance().getPreferences().write(saved);
    SciVizPreferences read = new SciVizPreferences(new StringReader(saved.toString()));

    assertEquals(LinearUnit.MILE, read.getMeasurementUnits());
    assertEquals("127.0.0.1", read.getHttpProxy().getHostName());
    assertEquals(3128, read.getHttpProxy().getPort());
    assertFalse(read.isWelcomeWindowEnabled());
    assertFalse(read.getReadDefaultServers());
    // Stays enabled although its box was cleared above.
    assertTrue(read.isArcIMSEnabled());
    // Compares the whole parsed set with the installed preferences through their equals.
    assertEquals(SciViz.getInstance().getPreferences(), read);
  }
}
