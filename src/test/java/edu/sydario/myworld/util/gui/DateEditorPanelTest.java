/*
 * Checks keyboard editing in the date editor panel: a digit key pressed on the label that shows
 * the month, where that digit makes no valid month, must leave the date unchanged. Labels are
 * found by their exact text, depth first through the panel.
 */
package edu.sydario.myworld.util.gui;

import static org.junit.Assert.assertEquals;

import edu.sydario.myworld.util.DateValue;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.Test;

public class DateEditorPanelTest {

  @BeforeClass
  public static void initialize() {
    Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
  }

  /**
   * Returns the first JLabel whose text equals the given text, depth first, or null.
   */
  private static JLabel label(Container container, String text) {
    for (int i = 0; i < container.getComponentCount(); i++) {
      Component child = container.getComponent(i);
      if (child instanceof JLabel && text.equals(((JLabel) child).getText()))
        return (JLabel) child;
      if (child instanceof Container) {
        JLabel found = label((Container) child, text);
        if (found != null)
          return found;
      }
    }
    return null;
  }

  /** Typing 0 into the month of 10/15/2020 leaves the date as it was. */
  @Test
  public void zeroTypedIntoMonthKeepsDate() {
    // The calendar uses DateValue's time zone, and clear() zeroes every field, so the expected
    // value is midnight of that day in that zone.
    Calendar calendar = new GregorianCalendar(DateValue.TIME_ZONE);
    calendar.clear();
    calendar.set(2020, Calendar.OCTOBER, 15);
    long october = calendar.getTimeInMillis();
    DateEditorPanel panel = new DateEditorPanel(new DateValue(calendar.getTime(), DateValue.DATE));
    // Calendar months count from 0, so OCTOBER is 9, but the label shows the month as "10".
    JLabel month = label(panel, "10");

    // The label's first key listener is called directly, so no window or keyboard focus is needed.
    month.getKeyListeners()[0].keyPressed(new KeyEvent(month, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_0, '0'));

    // Milliseconds are compared exactly, so any change to day or time of day fails too.
    assertEquals(october, panel.getTimeInMillis());
  }
}
