/*
 * Tests a DatabaseEditingPanel on a fresh three-point layer built before each test and added on
 * top of the main map, so that fields added in Edit mode reach a map layer. StartedSciViz.start
 * runs once so the program's main window and clipboard manager exist. find locates components in a
 * Swing tree, click presses a button later and waits for the dialog it opens, and loseFocus sends
 * focus events straight to a component's listeners. The layer's values are read as getValue(field,
 * record).
 */
package edu.sydario.myworld.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.app.SciViz;
import edu.sydario.myworld.app.SciVizClipboardManager;
import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.database.table.DatabaseTable;
import edu.sydario.myworld.geom.MapPointsBuilder;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.gui.MyWorldPanel;
import edu.sydario.myworld.layer.DatabaseLayer;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.undo.UndoManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Edit-mode table of a shape layer: cell edits, new and deleted records and fields. */
public class DatabaseEditingPanelTest {

  private DatabaseLayer _layer;
  private DatabaseEditingPanel _panel;
  private DatabaseTable _table;

  @BeforeClass
  public static void initialize() throws Exception {
    StartedSciViz.start();
  }

  /** Three wells with a kind and a depth 0, 1, 2. */
  @Before
  public void wells() throws Exception {
    MemoryShapeLayerInputMethod input = new MemoryShapeLayerInputMethod("wells", ShapeType.POINT);
    input.addField(new FieldInformationImpl("kind", FieldType.STRING));
    input.addField(new FieldInformationImpl("depth", FieldType.NUMBER));
    for (int i = 0; i < 3; i++) {
      MapPointsBuilder builder = new MapPointsBuilder();
      builder.beginPoints();
      builder.add(i, i, AngularUnit.DEGREE);
      List values = new MyArrayList();
      values.add("k" + i);
      // Well i gets kind "k" + i and depth i, so record 1 holds k1 and 1.0.
      values.add(new Double(i));
      input.addShape(builder.finishPoints(), values);
    }
    _layer = (DatabaseLayer)LayerFactory.getLayer(input);
    // Edit mode edits a layer of the map, which gets the new fields
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        Window[] windows = Window.getWindows();
        for (int w = 0; w < windows.length; w++) {
          // Every window that contains a MyWorldPanel gets the layer as its top layer.
          MyWorldPanel main = (MyWorldPanel)find(MyWorldPanel.class, null, windows[w]);
          if (main != null) {
            main.getModel().getLayers().add(0, _layer);
          }
        }
      }
    });
    _panel = new DatabaseEditingPanel(_layer);
    _table = (DatabaseTable)find(DatabaseTable.class, null, _panel);
  }

  static Component find(Class type, String text, Container in) {
    for (int i = in.getComponentCount() - 1; i >= 0; i--) {
      Component c = in.getComponent(i);
      // A text is only compared for buttons, since the match is cast to AbstractButton.
      if (type.isInstance(c) && (text == null || text.equals(((AbstractButton)c).getText()))) {
        return c;
      }
      // Children are searched from last to first and each one depth first, so the first match in
      // that order is returned.
      if (c instanceof Container && (c = find(type, text, (Container)c)) != null) {
        return c;
      }
    }
    return null;
  }

  /** Clicks the panel's button later and returns the option pane of the dialog it opens. */
  private JOptionPane click(String key) throws Exception {
    // The button is found by its label, read from the bundle by key.
    final AbstractButton button = (AbstractButton)find(AbstractButton.class, I18n.getString(key), _panel);
    // doClick opens a modal dialog, which blocks until it is closed, so it runs later on the event
    // thread and this thread polls for the dialog.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        button.doClick();
      }
    });
    // Polls up to 200 times every 50 ms, about ten seconds, for a showing window that holds a
    // JOptionPane.
    for (int i = 0; i < 200; i++) {
      Thread.sleep(50);
      Window[] windows = Window.getWindows();
      for (int w = 0; w < windows.length; w++) {
        JOptionPane pane = (JOptionPane)find(JOptionPane.class, null, windows[w]);
        if (pane != null && windows[w].isShowing()) {
          return pane;
        }
      }
    }
    throw new AssertionError("no dialog after " + key);
  }

  /** A typed number is stored as a number, and undo brings the old value back. */
  @Test
  public void editsACellUndoably() throws Exception {
    UndoManager undo = new UndoManager();
    _panel.addUndoableEditListener(undo);
    // Field 1 of record 1 is depth 1.0; the typed text must be stored as a Number.
    _table.editCellAt(1, 1);
    ((JTextField)_table.getEditorComponent()).setText("7.5");
    _table.getCellEditor().stopCellEditing();
    assertEquals(7.5, ((Number)_layer.getValue(1, 1)).doubleValue(), 0);
    undo.undo();
    assertEquals(1.0, ((Number)_layer.getValue(1, 1)).doubleValue(), 0);
  }

  /**
   * Edit ▸ Paste into a text cell being edited: opening the Edit menu takes the focus only
   * temporarily, so the cell keeps editing, and the pasted text is its value once the focus leaves
   * for good.
   */
  @Test
  public void pastesIntoTheEditedCell() throws Exception {
    final SciVizClipboardManager clipboard = SciViz.getInstance().getClipboardManager();
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        JTextField name = new JTextField("HelloClip");
        clipboard.registerTarget(name);
        clipboard.focusGained(new FocusEvent(name, FocusEvent.FOCUS_GAINED));
        name.selectAll();
        clipboard.getCutAction().actionPerformed(null);
        _table.editCellAt(1, 0);
        JTextField cell = (JTextField)_table.getEditorComponent();
        clipboard.focusGained(new FocusEvent(cell, FocusEvent.FOCUS_GAINED));
        cell.selectAll();
        // The temporary loss stands for opening the Edit menu: the cell keeps editing and takes
        // the paste, and only the permanent loss after it stores the value.
        loseFocus(cell, true);
        clipboard.getPasteAction().actionPerformed(null);
        loseFocus(cell, false);
      }
    });
    assertEquals("HelloClip", _layer.getValue(0, 1));
  }

  public static void loseFocus(Component c, boolean temporary) {
    // No real focus change happens; each listener is called directly with the temporary flag.
    FocusListener[] listeners = c.getFocusListeners();
    for (int i = 0; i < listeners.length; i++) {
      listeners[i].focusLost(new FocusEvent(c, FocusEvent.FOCUS_LOST, temporary));
    }
  }

  /** New record, new number field from the dialog, then the chosen field and record deleted. */
  @Test
  public void addsAndDeletesRecordsAndFields() throws Exception {
    ((AbstractButton)find(AbstractButton.class, I18n.getString("database.editingpanel.button.newrecord"),
                          _panel)).doClick();
    // The new record makes four.
    assertEquals(4, _layer.getRecordCount());

    final JOptionPane pane = click("database.editingpanel.button.newfield");
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        setType((NewFieldPanel)pane.getMessage());
        ((AbstractButton)find(AbstractButton.class, I18n.getString("dialog.button.ok"), pane)).doClick();
      }
    });
    // The field is added after the dialog closes, so this polls up to 100 times every 50 ms until
    // the count leaves 2.
    for (int i = 0; i < 100 && _layer.getFieldCount() == 2; i++) {
      Thread.sleep(50);
    }
    assertEquals(3, _layer.getFieldCount());
    assertEquals(FieldType.NUMBER, _layer.getFieldInformation(2).getType());
    // The new field has no value in the new record 3.
    assertNull(_layer.getValue(2, 3));

    // Selecting column 0 chooses the kind field, so depth becomes field 0.
    _table.changeSelection(0, 0, false, false);
    confirm(click("database.editingpanel.button.deletefield"));
    // The empty task runs after the work queued by the answered dialog.
    SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
    assertEquals(2, _layer.getFieldCount());
    assertEquals("depth", _layer.getFieldInformation(0).getName());

    _table.changeSelection(0, 0, false, false);
    confirm(click("database.editingpanel.button.deleterecord"));
    SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
    // Record 0 is deleted, so the first record is now well 1, with depth 1.0.
    assertEquals(3, _layer.getRecordCount());
    assertEquals(1.0, ((Number)_layer.getValue(0, 0)).doubleValue(), 0);
  }

  /** Answers OK in the confirmation dialog. */
  private static void confirm(final JOptionPane pane) throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // Setting the pane's value closes its dialog with OK as the answer.
        pane.setValue(new Integer(JOptionPane.OK_OPTION));
      }
    });
  }

  private static void setType(Container in) {
    for (int i = 0; i < in.getComponentCount(); i++) {
      Component c = in.getComponent(i);
      // The field-type box is the combo box that has one item for each field type.
      if (c instanceof JComboBox && ((JComboBox)c).getItemCount() == FieldType.getAllFieldTypes().length) {
        ((JComboBox)c).setSelectedItem(FieldType.NUMBER);
      }
      else if (c instanceof Container) {
        setType((Container)c);
      }
    }
  }
}
