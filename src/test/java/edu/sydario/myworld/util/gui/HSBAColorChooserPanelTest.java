/*
 * Checks that a one-degree step on the hue editor of the HSB-with-alpha chooser panel reaches the
 * chooser's colour.
 */
package edu.sydario.myworld.util.gui;

import static org.junit.Assert.assertEquals;

import edu.sydario.myworld.gui.MainMap;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;

import java.awt.Color;
import java.util.ResourceBundle;

import javax.swing.JColorChooser;
import javax.swing.colorchooser.AbstractColorChooserPanel;

import org.junit.BeforeClass;
import org.junit.Test;

public class HSBAColorChooserPanelTest {

  @BeforeClass
  public static void initialize() {
    Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
  }

  /** Raising the hue of pure red by one degree changes the chosen colour. */
  @Test
  public void oneDegreeHueStepChangesColour() {
    JColorChooser chooser = new JColorChooser(Color.red);
    HSBAColorChooserPanel panel = new HSBAColorChooserPanel();
    chooser.setChooserPanels(new AbstractColorChooserPanel[] {panel});
    // The first integer editor that MainMap.find returns is taken as the hue editor.
    IntegerValueEditorPanel hue = (IntegerValueEditorPanel) MainMap.find(panel, IntegerValueEditorPanel.class);

    hue.setValue(1);

    Color c = chooser.getColor();
    // RGBtoHSB gives hue as a fraction of a full turn, so multiplying by 360 gives degrees: pure
    // red is 0, and after the step 1/360 ≈ 0.00278 turns becomes 1.
    assertEquals(1, Math.round(Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null)[0] * 360));
  }
}
