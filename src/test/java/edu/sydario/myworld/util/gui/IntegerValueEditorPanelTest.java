package edu.sydario.myworld.util.gui;

import static org.junit.Assert.assertEquals;

import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;

import java.util.ResourceBundle;

import javax.swing.text.Document;

import org.junit.BeforeClass;
import org.junit.Test;

public class IntegerValueEditorPanelTest {

  @BeforeClass
  public static void initialize() {
    Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
  }

  /**
   * With a minimum of 10, a value can be typed digit by digit, and deleting a digit leaves the
   * text as the user edits it.
   */
  @Test
  public void valuesAboveAMinimumCanBeTyped() throws Exception {
    IntegerValueEditorPanel panel = new IntegerValueEditorPanel(15, 10, 100, true);
    Document text = panel.getField().getDocument();

    text.remove(1, 1);
    text.insertString(1, "2", null);
    assertEquals("12", panel.getField().getText());
    assertEquals(12, panel.getValue());

    text.remove(0, 2);
    text.insertString(0, "3", null);
    text.insertString(text.getLength(), "0", null);
    assertEquals(30, panel.getValue());
  }
}
