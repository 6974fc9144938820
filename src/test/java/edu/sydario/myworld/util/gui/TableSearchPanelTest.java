/*
 * Drives the find-and-replace panel attached to a table of a layer's fields, built from an
 * in-memory point layer. Buttons are looked up by their localized labels and combo boxes by their
 * order in the component tree. Each test packs the panel into a frame and disposes the frame at
 * its end. The tests cover where a whole-value, case-blind find lands and what Replace changes, a
 * malformed regular expression kept out of the search history, and Replace doing nothing after the
 * case option changes or replacing is switched off.
 */
package edu.sydario.myworld.util.gui;

import static org.junit.Assert.assertEquals;

import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldInformationTableModel;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.layer.DatabaseLayer;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.unit.UnitLoader;

import java.awt.Component;
import java.awt.Container;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Find and replace in the field table of the layer information editor. */
public class TableSearchPanelTest {

  /**
   * Loads units as well as Platform and the strings, once, before any layer is built.
   */
  @BeforeClass
  public static void initialize() {
    Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
    UnitLoader.loadUnits();
  }

  /**
   * Adds every component of the type under the container in tree order, depth first; a matching
   * component is still searched inside.
   */
  private static void collect(Container in, Class type, java.util.List found) {
    for (int i = 0; i < in.getComponentCount(); i++) {
      Component c = in.getComponent(i);
      if (type.isInstance(c)) {
        found.add(c);
      }
      if (c instanceof Container) {
        collect((Container)c, type, found);
      }
    }
  }

  /**
   * Returns the first match in tree order; with no match, get(0) throws IndexOutOfBoundsException.
   */
  private static Component find(Container in, Class type) {
    java.util.List found = new java.util.ArrayList();
    collect(in, type, found);
    return (Component)found.get(0);
  }

  /**
   * Compares each button's text with the localized string for the key, and throws an
   * AssertionError naming the key when none matches.
   */
  private static AbstractButton button(Container in, String key) {
    java.util.List buttons = new java.util.ArrayList();
    collect(in, AbstractButton.class, buttons);
    for (int i = 0; i < buttons.size(); i++) {
      if (((AbstractButton)buttons.get(i)).getText().equals(I18n.getString(key))) {
        return (AbstractButton)buttons.get(i);
      }
    }
    throw new AssertionError(key);
  }

  /** A whole-value, case-blind search skips "depth max" and finds "DEPTH"; replace renames it. */
  @Test
  public void findsAndReplacesAFieldName() throws Exception {
    // "depth max" contains "depth" but is not the whole value, while "DEPTH" is the whole value in
    // another case.
    MemoryShapeLayerInputMethod input = new MemoryShapeLayerInputMethod("wells", ShapeType.POINT);
    input.addField(new FieldInformationImpl("depth max", FieldType.NUMBER));
    input.addField(new FieldInformationImpl("DEPTH", FieldType.NUMBER));
    FieldInformationTableModel model =
      new FieldInformationTableModel((DatabaseLayer)LayerFactory.getLayer(input));
    JTable table = new JTable(model);
    TableSearchPanel panel = new TableSearchPanel(table);
    // Packing makes the frame and panel displayable without showing them.
    JFrame frame = new JFrame();
    frame.getContentPane().add(panel);
    frame.pack();
    // The first combo box in tree order is the search text, and the second is the replacement.
    java.util.List combos = new java.util.ArrayList();
    collect(panel, JComboBox.class, combos);

    button(panel, "dialog.searchtable.button.wholevalue").doClick();
    button(panel, "dialog.searchtable.button.enablereplace").doClick();
    ((JComboBox)combos.get(0)).setSelectedItem("depth");
    ((JComboBox)combos.get(1)).setSelectedItem("bore");
    button(panel, "dialog.searchtable.button.dofind").doClick();
    // Row 0, column 1 holds "DEPTH": field names sit in row 0, with one column per field.
    assertEquals(0, table.getSelectedRow());
    assertEquals(1, table.getSelectedColumn());

    button(panel, "dialog.searchtable.button.doreplace").doClick();
    // Only the found field is renamed; the partial match keeps its name.
    assertEquals("bore", model.getFieldInformation(1).getName());
    assertEquals("depth max", model.getFieldInformation(0).getName());
    frame.dispose();
  }

  /**
   * Builds a field table with the single field "depth max", used by the last two tests.
   */
  private static JTable wellFields() {
    MemoryShapeLayerInputMethod input = new MemoryShapeLayerInputMethod("wells", ShapeType.POINT);
    input.addField(new FieldInformationImpl("depth max", FieldType.NUMBER));
    return new JTable(new FieldInformationTableModel((DatabaseLayer)LayerFactory.getLayer(input)));
  }

  /** A malformed regular expression finds nothing and stays out of the search history. */
  @Test
  public void malformedRegexpIsNotKept() {
    TableSearchPanel panel = new TableSearchPanel(wellFields());
    JFrame frame = new JFrame();
    frame.getContentPane().add(panel);
    frame.pack();
    JComboBox search = (JComboBox)find(panel, JComboBox.class);

    // With regular expressions on, "depth(" has an unclosed group and does not compile.
    button(panel, "dialog.searchtable.button.regexp").doClick();
    search.setSelectedItem("depth(");
    button(panel, "dialog.searchtable.button.dofind").doClick();
    // The search history stays empty, so the malformed pattern was never added.
    assertEquals(0, search.getItemCount());
    frame.dispose();
  }

  /** After the case option changes or replacing is switched off, Replace changes nothing. */
  @Test
  public void replaceIsOffAfterOptionsChange() {
    JTable table = wellFields();
    TableSearchPanel panel = new TableSearchPanel(table);
    JFrame frame = new JFrame();
    frame.getContentPane().add(panel);
    frame.pack();
    JComboBox search = (JComboBox)find(panel, JComboBox.class);
    AbstractButton findButton = button(panel, "dialog.searchtable.button.dofind");
    AbstractButton replaceButton = button(panel, "dialog.searchtable.button.doreplace");

    // Whole-value matching is off here, so "depth" is found inside "depth max".
    button(panel, "dialog.searchtable.button.enablereplace").doClick();
    search.setSelectedItem("depth");
    findButton.doClick();
    // The case option changes between the find and the replace, so the replace must leave the
    // value as it was.
    button(panel, "dialog.searchtable.button.casesensitive").doClick();
    replaceButton.doClick();
    assertEquals("depth max", table.getValueAt(0, 0));

    search.setSelectedItem("max");
    findButton.doClick();
    // Switching replacing off after a successful find must also leave the value as it was.
    button(panel, "dialog.searchtable.button.enablereplace").doClick();
    replaceButton.doClick();
    assertEquals("depth max", table.getValueAt(0, 0));
    frame.dispose();
  }
}
