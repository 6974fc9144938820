/*
 * Checks that a font size typed as text that is not a number leaves the text style without a size,
 * and that reading the style still works. The size box is taken to be the first editable combo box
 * found depth first.
 */
package edu.sydario.myworld.util.gui;

import static org.junit.Assert.assertNull;

import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;

import java.awt.Component;
import java.awt.Container;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextStyleEditorPanelTest {

  @BeforeClass
  public static void initialize() {
    Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
  }

  /**
   * Returns the first editable JComboBox depth first, or null; combo boxes that are not editable
   * are searched inside but never returned.
   */
  private static JComboBox editableCombo(Container container) {
    for (int i = 0; i < container.getComponentCount(); i++) {
      Component child = container.getComponent(i);
      if (child instanceof JComboBox && ((JComboBox) child).isEditable())
        return (JComboBox) child;
      JComboBox found = (child instanceof Container) ? editableCombo((Container) child) : null;
      if (found != null)
        return found;
    }
    return null;
  }

  /** A size typed as text that is no number is read as no size, and the style still reads. */
  @Test
  public void typedTextSizeIsReadAsNoSize() {
    TextStyleEditorPanel panel = new TextStyleEditorPanel();
    // The combo's editor component is cast to JTextField, which is what the default Swing combo
    // editor uses.
    JTextField size = (JTextField) editableCombo(panel).getEditor().getEditorComponent();

    size.setText("12pt");
    // postActionEvent fires the field's action as Enter would, handing over the typed text.
    size.postActionEvent();

    // fontSize is an object reference, so null can stand for no size.
    assertNull(panel.getTextStyle().fontSize);
  }
}
