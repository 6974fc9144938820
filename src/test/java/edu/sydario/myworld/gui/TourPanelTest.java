/*
 * Checks tour files and the panel that pages through them. A temporary tour is written with a size
 * comment in its head and one break comment in its body. Tour must read this as two screens of 300
 * by 200. TourPanel then shows the tour, its buttons are found by their localized text, and
 * clicking next and previous changes the page text and the enabled state of each button.
 */
package edu.sydario.myworld.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.Tour;
import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.util.I18n;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JEditorPane;

import org.junit.BeforeClass;
import org.junit.Test;

public class TourPanelTest {

  /**
   * Starts the application once, before the tests run.
   */
  @BeforeClass
  public static void initialize() throws Exception {
    StartedSciViz.start();
  }

  /**
   * Depth-first search that adds every match in component order; a match that is itself a
   * container is searched as well.
   */
  private static void find(Container c, Class type, List found) {
    Component[] kids = c.getComponents();
    for (int i = 0; i < kids.length; i++) {
      if (type.isInstance(kids[i])) found.add(kids[i]);
      if (kids[i] instanceof Container) find((Container)kids[i], type, found);
    }
  }

  /** A tour file is split at its break comments, sized by its head, and paged with next/previous. */
  @Test
  public void tourPagesForwardAndBack() throws Exception {
    // Given the tour extension so that the file is taken as a tour.
    File file = File.createTempFile("trip", "." + Tour.TOUR_FILE_EXTENSION);
    file.deleteOnExit();
    // "size: 300 200" gives the preferred size of 300 by 200, and the single break splits the body
    // into two screens.
    Files.write(file.toPath(), ("<html><head><!--size: 300 200--></head><body>"
        + "<p>first stop</p><!--break--><p>second stop</p></body></html>").getBytes("UTF-8"));
    Tour tour = new Tour(file);
    assertEquals(2, tour.getScreenCount());
    assertEquals(new Dimension(300, 200), tour.getPreferredSize());

    TourPanel panel = new TourPanel();
    panel.displayTour(tour);
    List buttons = new ArrayList();
    find(panel, JButton.class, buttons);
    JButton previous = null, next = null;
    for (int i = 0; i < buttons.size(); i++) {
      JButton b = (JButton)buttons.get(i);
      // Buttons are told apart by their localized labels, not by their position; if a label
      // matches nothing, the variable stays null and the later call fails.
      if (I18n.getString("tour.button.previous").equals(b.getText())) previous = b;
      if (I18n.getString("tour.button.next").equals(b.getText())) next = b;
    }
    List panes = new ArrayList();
    find(panel, JEditorPane.class, panes);
    // The first editor pane found is taken as the one that shows the current screen.
    JEditorPane text = (JEditorPane)panes.get(0);
    assertTrue(text.getText().contains("first stop"));
    assertFalse(previous.isEnabled());

    next.doClick();
    assertTrue(text.getText().contains("second stop"));
    // On the last of the two screens, next is disabled.
    assertFalse(next.isEnabled());

    previous.doClick();
    assertTrue(text.getText().contains("first stop"));
    // Going back to the first screen makes next available again.
    assertTrue(next.isEnabled());
  }
}
