/*
 * Toolbar container that lays out its children along the given BoxLayout axis, with a background
 * tinted halfway to white.
 */
package edu.sydario.myworld.gui;

import edu.sydario.myworld.util.ColorUtils;

import java.awt.Color;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class MyWorldToolbarPanel extends JPanel {
  
  public MyWorldToolbarPanel(int orientation) {
    super();
    setLayout(new BoxLayout(this, orientation));
  }
  
  /**
   * The tint is recomputed here, so it follows any look-and-feel change.
   */
  public void updateUI() {
    super.updateUI();
    setBackground(ColorUtils.interpolateColorsRGB(UIManager.getColor("control"), Color.white, 0.5));
  }
}
