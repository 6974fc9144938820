package edu.sydario.myworld.gui;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.geom.MapPointsBuilder;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The map of the running SciViz (StartedSciViz) in its main window, shown again as a user sees
 * it, so that its mode panels hold the map; mouse events and dialog answers come as the user's.
 */
public final class MainMap {

  private static MyWorldPanel _panel;

  private MainMap() {
  }

  public static synchronized MyWorldPanel panel() throws Exception {
    if (_panel == null) {
      StartedSciViz.start();
      for (final Window w : Window.getWindows()) {
        if (find(w, MyWorldPanel.class) != null) {
          _panel = (MyWorldPanel) find(w, MyWorldPanel.class);
          SwingUtilities.invokeAndWait(() -> w.setVisible(true));
        }
      }
    }
    return _panel;
  }

  /** Switches the main window to the given mode tab and returns its map. */
  public static MapComponent inMode(String mode) throws Exception {
    MyWorldPanel panel = panel();
    SwingUtilities.invokeAndWait(() -> panel.setMode(mode));
    return ((AbstractModePanel) find(panel, VisualizeModePanel.class)).getMap();
  }

  /** The first component of the given class in the tree under c. */
  public static Component find(Component c, Class type) {
    if (type.isInstance(c))
      return c;
    if (c instanceof Container)
      for (Component child : ((Container) c).getComponents())
        if (find(child, type) != null)
          return find(child, type);
    return null;
  }

  /** The button under c that performs the given action, or else shows the given text. */
  public static AbstractButton findButton(Component c, Object actionOrText) {
    if (c instanceof AbstractButton && (((AbstractButton) c).getAction() == actionOrText
        || actionOrText.equals(((AbstractButton) c).getText())))
      return (AbstractButton) c;
    if (c instanceof Container)
      for (Component child : ((Container) c).getComponents())
        if (findButton(child, actionOrText) != null)
          return findButton(child, actionOrText);
    return null;
  }

  /** The component that follows the label with the given text by the given number of places. */
  public static Component findAfter(Container c, String label, int after) {
    for (Component child : c.getComponents()) {
      if (child instanceof JLabel && label.equals(((JLabel) child).getText()))
        return c.getComponent(c.getComponentZOrder(child) + after);
      if (child instanceof Container && findAfter((Container) child, label, after) != null)
        return findAfter((Container) child, label, after);
    }
    return null;
  }

  /** Sends a left-button mouse event at (x, y) to the map, on the calling (event) thread. */
  public static void mouse(MapComponent map, int id, int x, int y) {
    int buttons = id == MouseEvent.MOUSE_DRAGGED ? InputEvent.BUTTON1_DOWN_MASK : 0;
    map.dispatchEvent(new MouseEvent(map, id, System.currentTimeMillis(), buttons, x, y, 1, false,
        MouseEvent.BUTTON1));
  }

  /** Adds a point layer on top, with a number field "value" holding the given values. */
  public static Layer addPoints(MapComponent map, String name, double[] lonLat, int[] values)
      throws Exception {
    MemoryShapeLayerInputMethod input = new MemoryShapeLayerInputMethod(name, ShapeType.POINT);
    input.addField(new FieldInformationImpl("value", FieldType.NUMBER));
    for (int i = 0; i < values.length; i++) {
      MapPointsBuilder builder = new MapPointsBuilder();
      builder.beginPoints();
      builder.add(lonLat[2 * i], lonLat[2 * i + 1], AngularUnit.DEGREE);
      input.addShape(builder.finishPoints(), Collections.singletonList(new Double(values[i])));
    }
    Layer layer = LayerFactory.getLayer(input);
    map.getModel().getLayers().add(0, layer);
    return layer;
  }

  /**
   * Waits (off the event thread) for a SciViz dialog, enters the text, if one is given, as the
   * user's input and presses OK.
   */
  public static void answer(String text) throws Exception {
    for (int i = 0; i < 100; i++) {
      for (Window w : Window.getWindows()) {
        final JOptionPane pane = w instanceof JDialog && w.isShowing()
            ? (JOptionPane) find(w, JOptionPane.class) : null;
        if (pane != null) {
          SwingUtilities.invokeAndWait(() -> {
            if (text != null)
              pane.setInputValue(text);
            pane.setValue(JOptionPane.OK_OPTION);
          });
          return;
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no dialog");
  }
}
