/*
 * Exercises the swatch colour chooser panel with a transparency control. A mouse press on the main
 * palette sets the chooser's colour and puts that colour first among the recent swatches, and the
 * transparency editor then alters the chosen colour in that same first cell. Widgets are found by
 * class, depth first through the panel.
 */
package edu.sydario.myworld.util.gui;

import static org.junit.Assert.assertEquals;

import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.JColorChooser;
import javax.swing.colorchooser.AbstractColorChooserPanel;

import org.junit.BeforeClass;
import org.junit.Test;

public class AlphaSwatchColorChooserPanelTest {

  @BeforeClass
  public static void initialize() {
    Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
  }

  /**
   * Returns the first component of the type in depth-first order, testing a child before its
   * children, or null.
   */
  private static Component find(Container container, Class type) {
    for (int i = 0; i < container.getComponentCount(); i++) {
      Component child = container.getComponent(i);
      if (type.isInstance(child))
        return child;
      if (child instanceof Container) {
        Component found = find((Container) child, type);
        if (found != null)
          return found;
      }
    }
    return null;
  }

  /**
   * A swatch picked from the palette becomes the chosen colour and the newest recent one; moving
   * the transparency slider then changes that recent colour instead of adding another.
   */
  @Test
  public void pickedSwatchIsChosenAndRemembered() {
    JColorChooser chooser = new JColorChooser(Color.white);
    AlphaSwatchColorChooserPanel panel = new AlphaSwatchColorChooserPanel();
    chooser.setChooserPanels(new AbstractColorChooserPanel[] {panel});
    SwatchPanel main = (SwatchPanel) find(panel, MainSwatchPanel.class);
    RecentSwatchPanel recent = (RecentSwatchPanel) find(panel, RecentSwatchPanel.class);
    // Remembers the colour of the recent swatch two pixels inside the right edge, before anything
    // is picked.
    Color oldest = recent.getColorForLocation(recent.getPreferredSize().width - 2, 1);
    // A point a third of the way across and halfway down the palette, away from its edges.
    int x = main.getPreferredSize().width / 3;
    int y = main.getPreferredSize().height / 2;
    Color swatch = main.getColorForLocation(x, y);

    // Only a MOUSE_PRESSED event is sent to the palette; no release or click follows.
    main.dispatchEvent(new MouseEvent(main, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));

    // Only the RGB bits are compared, with alpha masked off by 0xffffff.
    assertEquals(swatch.getRGB() & 0xffffff, chooser.getColor().getRGB() & 0xffffff);
    assertEquals(chooser.getColor(), recent.getColorForLocation(1, 1));

    ((IntegerValueEditorPanel) find(panel, IntegerValueEditorPanel.class)).setValue(50);

    // A transparency of 50% leaves about half of 255, checked as exactly 127.
    assertEquals(127, chooser.getColor().getAlpha());
    // The first recent cell follows the new alpha, so the change updates that entry instead of
    // adding another.
    assertEquals(chooser.getColor(), recent.getColorForLocation(1, 1));
    // The colour remembered before the pick is looked for at one fifth of the width plus two
    // pixels.
    assertEquals(oldest, recent.getColorForLocation(recent.getPreferredSize().width / 5 + 2, 1));
  }

  /** With the transparency left at 0%, a picked swatch is fully opaque. */
  @Test
  public void swatchAtNoTransparencyIsOpaque() {
    JColorChooser chooser = new JColorChooser(Color.white);
    AlphaSwatchColorChooserPanel panel = new AlphaSwatchColorChooserPanel();
    chooser.setChooserPanels(new AbstractColorChooserPanel[] {panel});
    SwatchPanel main = (SwatchPanel) find(panel, MainSwatchPanel.class);

    // The point (5, 5) picks a swatch near the palette's corner; with the transparency untouched,
    // alpha must stay 255.
    main.dispatchEvent(new MouseEvent(main, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));

    assertEquals(255, chooser.getColor().getAlpha());
  }
}
