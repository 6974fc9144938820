/*
 * Opens the layer information editor on the view of a two-field point layer held in a bare view
 * list, not the main map. It then finds the field table, edits the depth field's name and units
 * and clears the kind field's displayed flag. The edits stay in the editor: the layer keeps its
 * old values and needsSaving stays true until saveChanges copies them onto the layer's field
 * information. The application is started once before the test.
 */
package edu.sydario.myworld.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.LayerList;
import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.gui.DatabaseLayerInformationEditorPanel;
import edu.sydario.myworld.layer.DatabaseLayer;
import edu.sydario.myworld.layer.DatabaseLayerView;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.unit.LinearUnit;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Fields tab of the layer information editor: field definitions edited, then saved. */
public class FieldInformationTableModelTest {

  @BeforeClass
  public static void initialize() throws Exception {
    StartedSciViz.start();
  }

  /**
   * Searches depth first for the first JTable whose model is the field table model; a container
   * found to hold one is searched again to return it.
   */
  private static JTable table(Container in) {
    for (int i = 0; i < in.getComponentCount(); i++) {
      Component c = in.getComponent(i);
      if (c instanceof JTable && ((JTable)c).getModel() instanceof FieldInformationTableModel) {
        return (JTable)c;
      }
      if (c instanceof Container && table((Container)c) != null) {
        return table((Container)c);
      }
    }
    return null;
  }

  /** Rows 0, 6, 7 and 9 are the name, real units, display units and displayed flag. */
  @Test
  public void savesTheEditedFieldDefinitions() throws Exception {
    MemoryShapeLayerInputMethod input = new MemoryShapeLayerInputMethod("wells", ShapeType.POINT);
    input.addField(new FieldInformationImpl("kind", FieldType.STRING));
    input.addField(new FieldInformationImpl("depth", FieldType.NUMBER));
    DatabaseLayer layer = (DatabaseLayer)LayerFactory.getLayer(input);
    LayerViewList map = new LayerViewList(new LayerList());
    map.getLayers().add(layer);
    DatabaseLayerInformationEditorPanel editor =
      new DatabaseLayerInformationEditorPanel((DatabaseLayerView)map.getView(0));
    JTable table = table(editor);

    // Column 0 is field kind and column 1 is field depth; the spaces around the new name are
    // trimmed when it is saved.
    table.setValueAt(" depth below surface ", 0, 1);
    table.setValueAt(LinearUnit.METER, 6, 1);
    // The display units cell then reads back as the unit's short name, km.
    table.setValueAt(LinearUnit.KILOMETER, 7, 1);
    table.setValueAt(Boolean.FALSE, 9, 0);
    assertEquals("km", table.getValueAt(7, 1));
    // kind is a text field, so its display units cell shows the not-applicable string.
    assertEquals(I18n.getString("database.fieldtablemodel.notapplicable"), table.getValueAt(7, 0));
    // Before saving, the layer still has the old name.
    assertEquals("depth", layer.getFieldInformation(1).getName());
    assertTrue(editor.needsSaving());

    editor.saveChanges();
    assertFalse(editor.needsSaving());
    FieldInformation depth = layer.getFieldInformation(1);
    assertEquals("depth below surface", depth.getName());
    // assertSame requires the very unit constants that were set, not merely equal ones.
    assertSame(LinearUnit.METER, depth.getRealUnits());
    assertSame(LinearUnit.KILOMETER, depth.getUnits());
    assertFalse(layer.getFieldInformation(0).isDisplayed());
  }
}
